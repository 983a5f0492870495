/*
 * Lets the user pick an online device to pair with an alarm host while adding devices. onCreate
 * copies the host serial, type, logo URL and model name out of the arguments. onCreateView then
 * builds the views and listeners, and onViewCreated binds the device list when one is present and
 * switches between the list and an empty tip. Clicking a row records the adapter's selection and
 * enables Next unless that device needs an upgrade. Next may check cascade support for the WR1
 * host type, then replaces this screen with AddStepsForApFragment, passing along the same argument
 * bundle.
 */
package com.mm.android.adddevicemodule.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talberel.base.BaseFragment;
import com.talberel.entitydefine.DeviceInfo;
import com.talberel.event.HeaderEvent;
import com.example.dhcommonlib.util.UIHelper;
import com.mm.android.adddevicemodule.ui.adapter.OnLineG1ListAdapter;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AddAlarmPIRFragment extends BaseFragment {
    private String mDeviceSnCode; // 选中设备的snCode
    private String mApSnCode; //报警主机sn码
    private String mApType;  //报警类型
    private String mApModelName; //报警主机型号名称
    private String mDeviceModelLogo; //模型图标
    private ListView mOnlineG1Lv;
    private TextView mEmptyG1Iv;
    private ImageView mG1ImgIv;
    private Button mNextBtn;
    private ArrayList<DeviceInfo> mDeviceList;
    private OnLineG1ListAdapter mOnLineG1ListAdapter; // 在线设备的adapter

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // Assumes arguments were set. Each missing key falls back to an empty string, so later
        // setText, equals and image-loading calls receive a non-null value.
        Bundle bundle = getArguments();
        mApSnCode = bundle.getString("SNCODE");
        mApSnCode = (null == mApSnCode) ? "" : mApSnCode;

        mApType = bundle.getString("TYPE");
        mApType = (null == mApType) ? "" : mApType;

        mDeviceModelLogo = bundle.getString("logourl");
        mDeviceModelLogo = (null == mDeviceModelLogo) ? "" : mDeviceModelLogo;

        mApModelName = bundle.getString("MODEL_NAME");
        mApModelName = (null == mApModelName) ? "" : mApModelName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already run by this point, so initView can show mApModelName.
        View view = inflater.inflate(R.layout.fragment_add_alarm_p, container, false);
        initView(view);
        setListener();
        return view;
    }

    private void initView(View view) {
        mOnlineG1Lv = view.findViewById(R.id.lv_online_g1_list);
        mEmptyG1Iv = view.findViewById(R.id.tv_empty_g1_tip);
        mG1ImgIv = view.findViewById(R.id.iv_ap_img);

        TextView apTypeTv = view.findViewById(R.id.tv_ap_type);
        apTypeTv.setText(mApModelName);

        mNextBtn = view.findViewById(R.id.btn_next);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a null list skips creating the adapter; an empty list still gets one. noG1 treats
        // null and empty alike, so either case shows the empty tip instead of the list.
        if (mDeviceList != null) {
            mOnLineG1ListAdapter = new OnLineG1ListAdapter(R.layout.add_alarm_online_g1_list_item, mDeviceList, getActivity().getApplicationContext());
            mOnlineG1Lv.setAdapter(mOnLineG1ListAdapter);
        }

        boolean noG1 = (mDeviceList == null || mDeviceList.size() == 0);
        initViewState(noG1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posts through the EventBus a header event aimed at the right-title visibility id, with
        // the extra set to false, so the header hides its right-side action.
        HeaderEvent event = new HeaderEvent(R.id.add_device_right_title_visibilty);
        event.putExtra("right_action_visibility", false);
        EventBus.getDefault().post(event);
    }

    private void initViewState(final boolean noG1) {
        mOnlineG1Lv.setVisibility(noG1 ? View.GONE : View.VISIBLE);
        mEmptyG1Iv.setVisibility(noG1 ? View.VISIBLE : View.GONE);
        // Next is enabled here only if the ListView itself reports checked rows. Selection is
        // otherwise tracked by the adapter, and the row click handler below sets the button state
        // again.
        UIHelper.setEnabledEX(mOnlineG1Lv.getCheckedItemCount() > 0, mNextBtn);
        ImageLoader.getInstance().displayImage(mDeviceModelLogo, mG1ImgIv, Utils4AddDevice.getDeviceModeOptions());
    }

    private void setListener() {
        //下一步....
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a host whose type equals the WR1 string has its selected device checked.
                // Other types go straight to goToAddAp, which returns without action when nothing
                // is selected.
                if (getResources().getString(R.string.add_device_type_wr1).equals(mApType)) {
                    if (!isSupportAddWR1(mOnLineG1ListAdapter.getSelectedItem())) { // 检测设备是否支持无线级联
                        toast(R.string.add_ap_not_support_the_arc);
                        return;
                    }
                }

                goToAddAp(mOnLineG1ListAdapter.getSelectedItem());
            }
        });

        //选中G1：
        mOnlineG1Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored in the adapter and the list redrawn so the chosen row is
                // marked. A null selection leaves the Next button's state unchanged.
                mOnLineG1ListAdapter.setSelectedItemPosition(position);
                mOnLineG1ListAdapter.notifyDataSetChanged();
                DeviceInfo selectDeviceInfo = mOnLineG1ListAdapter.getSelectedItem();
                if (null != selectDeviceInfo) {
                    mDeviceSnCode = selectDeviceInfo.getSnCode();
                    UIHelper.setEnabledEX(!mOnLineG1ListAdapter.isNeedUpgrade(selectDeviceInfo), mNextBtn);
                }
            }
        });
    }

    private void goToAddAp(final DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        AddStepsForApFragment addStepsForApFragment = new AddStepsForApFragment();
        // This reuses this fragment's own argument Bundle, so the next screen gets the original
        // keys with SNCODE overwritten. For example, a host serial A and a chosen device serial B
        // become SNCODE=B and ap_id=A.
        Bundle bundle = getArguments();
        bundle.putString("SNCODE", deviceInfo.getSnCode());
        bundle.putString("DEVICE_UUID", deviceInfo.getUuid());
        bundle.putString("TYPE", mApType);
        bundle.putString("ap_id", mApSnCode);
        addStepsForApFragment.setArguments(bundle);

        // The top back-stack entry is popped before the container is replaced.
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.comment, addStepsForApFragment, "STEP").commitAllowingStateLoss();
    }

    /**
     * A G1 device passes whatever its abilities; any other type passes only with the SLAlarm
     * ability, and null fails. For example, a non-G1 device without SLAlarm returns false and Next
     * shows the not-supported toast.
     */
    private boolean isSupportAddWR1(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        if (deviceInfo.getType() == DeviceInfo.DeviceType.G1) {
            return true;
        } else if (deviceInfo.hasAbility(DeviceInfo.Abilitys.SLAlarm)) {
            return true;
        }
        return false;
    }
}
