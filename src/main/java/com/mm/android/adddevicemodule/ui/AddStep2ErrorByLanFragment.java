/*
 * Shows the failure screen of the LAN add-device step and offers a retry or a way home.
 * onCreateView binds the views and the two click listeners. onViewCreated posts a HeaderEvent that
 * enables the header's right title with "lan" set to true, and builds the help link. It also marks
 * the connection as failed with a timeout message, picks the retry label from the ADD_DEVICE_INIT
 * argument and loads the device logo. "Back home" posts a HeaderEvent that carries this fragment.
 * The retry button replaces this child in the LAN step container with a new AddStep2ByLanFragment
 * that gets the same arguments.
 */
package com.mm.android.adddevicemodule.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talberel.base.BaseFragment;
import com.talberel.event.HeaderEvent;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class AddStep2ErrorByLanFragment extends BaseFragment {
    private ImageView mAdddeviceIconRouterIv;
    private ImageView mAdddeviceIconDeviceTypeIv;
    private ImageView mConnectedOrFailedIv;
    private TextView mFaidHelpTipTv;
    private TextView mFaidTipTv;
    private TextView mAgainTv;
    private boolean mIsNeedInit;
    private String mDeviceModelLogo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_step2_error_by_lan, container, false);
        mAdddeviceIconRouterIv = view.findViewById(R.id.iv_adddevice_icon_router);
        mAdddeviceIconDeviceTypeIv = view.findViewById(R.id.iv_adddevice_icon_device_type);
        mConnectedOrFailedIv = view.findViewById(R.id.iv_connected_or_failed);
        mFaidTipTv = view.findViewById(R.id.tv_faid_tip);
        mFaidHelpTipTv = view.findViewById(R.id.tv_faid_help_tip);
        mAgainTv = view.findViewById(R.id.tv_again);
        setListener(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted on the default EventBus for whatever handles header events. The "lan" extra tells
        // this screen apart from the Wi-Fi error screen, which posts false.
        HeaderEvent addDeviceHearedEvent = new HeaderEvent(R.id.add_device_right_title_enable_true);
        addDeviceHearedEvent.putExtra("lan", true);
        EventBus.getDefault().post(addDeviceHearedEvent);
        Utils4AddDevice.setSpannableString(
                0,
                R.string.add_step2_error_by_wlan_help,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click can come after the fragment has left its activity, so the help
                        // page opens only while an activity is attached.
                        if (getActivity() == null) {
                            return;
                        }
                        Utils4AddDevice.gotoAddDeviceHelpPage(getActivity());
                    }
                },
                mFaidHelpTipTv);
        // The tip is made visible and the fail icon is set here, so the failed state does not
        // depend on how the layout starts.
        mFaidTipTv.setVisibility(View.VISIBLE);
        mFaidTipTv.setText(R.string.add_step2_by_lan_connecting_timeout);
        mConnectedOrFailedIv.setImageResource(R.drawable.adddevice_icon_fail);

        //登录设备时添加，初始化后添加尝试重新添加，初始化成功后添加等待设备启动
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDeviceModelLogo = bundle.getString("logourl");
            // getBoolean gives false for a missing key. With no bundle the field keeps its default
            // of false, so the label becomes the "waiting" text.
            mIsNeedInit = getArguments().getBoolean("ADD_DEVICE_INIT");
        }
        if (mIsNeedInit){
            mAgainTv.setText(R.string.add_step2_error_by_wlan_try_again);
        }else {
            mAgainTv.setText(R.string.add_step2_error_by_wlan_waiting);
        }
        mAdddeviceIconRouterIv.setVisibility(View.VISIBLE);
        mAdddeviceIconDeviceTypeIv.setVisibility(View.VISIBLE);
        // mDeviceModelLogo stays null when there are no arguments or no "logourl" key.
        ImageLoader.getInstance().displayImage(mDeviceModelLogo, mAdddeviceIconDeviceTypeIv, Utils4AddDevice.getDeviceModeOptions());//加载设备图片
    }

    private void setListener(View view) {
        view.findViewById(R.id.tv_step2_error_by_wlan_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeaderEvent event = new HeaderEvent(R.id.add_device_back_home);
                // The event carries this fragment as its object, so its receiver can tell which
                // screen asked to go home.
                event.setObject(AddStep2ErrorByLanFragment.this);
                EventBus.getDefault().post(event);
            }
        });
        view.findViewById(R.id.tv_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStep2ByLanAgain();
            }
        });
    }

    private void goToStep2ByLanAgain() {
        // The "STEP" fragment is looked up from the activity each time, and nothing happens if it
        // is not there.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f == null){
            return;
        }
        AddStep2ByLanFragment step2ByLanFragment = new AddStep2ByLanFragment();
        step2ByLanFragment.setArguments(getArguments());
        // The cast needs the "STEP" fragment to be the LAN container. The new step gets this
        // screen's own arguments, so "logourl" and ADD_DEVICE_INIT carry over into the retry.
        AddStepsByLanFragment fragmentParent = (AddStepsByLanFragment) f;
        fragmentParent.replaceChildFragment(step2ByLanFragment);
    }
}
