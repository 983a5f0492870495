/*
 * Shows the failure screen of the Wi-Fi smart-config step and offers three ways out: retry smart
 * config, go back to step 1, or go home. onCreate reads the timeout and init flags from the
 * arguments, and onCreateView uses them to pick the failure tip and the retry label. onViewCreated
 * posts a HeaderEvent with "lan" set to false, loads the device logo and builds the clickable
 * back-to-step-1 text. Both navigation paths look up the container tagged "STEP" and replace its
 * child with a new fragment. Each new fragment receives this fragment's own arguments bundle.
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

/**
 * 添加步骤2
 */
public class AddStep2ErrorByWlanFragment extends BaseFragment {
    private TextView mAlreadyTv;
    private TextView mFaidHelpTipTv;
    private TextView mFaidTipTv;
    private TextView mAgainTv;
    private ImageView mAdddeviceIconRouterIv;
    private ImageView mAdddeviceIconDeviceTypeIv;
    private boolean mIsNeedInit;
    /**
     * Written under CONTINUE_WAIT_TIME into the arguments when smart config is retried.
     */
    private int WAIT_TIME = 20;
    private String mDeviceModelLogo;
    /**
     * Taken from IS_CONNECT_NET_TIMEOUT. True selects the network-connect timeout text, and false
     * selects the generic failure tip.
     */
    private boolean mIsConnectNetTimeOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so both flags are set before onCreateView reads them. The arguments
        // bundle must exist, or the getBoolean calls throw.
        initData();
    }

    private void initData() {
        mIsConnectNetTimeOut = getArguments().getBoolean("IS_CONNECT_NET_TIMEOUT");
        mIsNeedInit = getArguments().getBoolean("ADD_DEVICE_INIT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_step2_error_by_wlan, container, false);
        mFaidHelpTipTv = view.findViewById(R.id.tv_faid_help_tip);
        mFaidTipTv = view.findViewById(R.id.tv_faid_tip);
        if (mIsConnectNetTimeOut) {
            mFaidTipTv.setText(R.string.add_step2_error_by_wlan_net_connect_time_out);
        } else {
            mFaidTipTv.setText(R.string.add_step2_error_by_wlan_tip);
        }
        mAgainTv = view.findViewById(R.id.tv_again);
        //登录设备时添加，初始化后添加尝试重新添加，初始化成功后添加等待设备启动
        if (mIsNeedInit) {
            mAgainTv.setText(R.string.add_step2_error_by_wlan_try_again);
        } else {
            mAgainTv.setText(R.string.add_step2_error_by_wlan_waiting);
        }
        mAdddeviceIconRouterIv = view.findViewById(R.id.iv_adddevice_icon_router);
        mAdddeviceIconDeviceTypeIv = view.findViewById(R.id.iv_adddevice_icon_device_type);
        // The help link guards against a detached fragment because the click can come after the
        // activity is gone.
        Utils4AddDevice.setSpannableString(
                0,
                R.string.add_step2_error_by_wlan_help,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) {
                            return;
                        }
                        Utils4AddDevice.gotoAddDeviceHelpPage(getActivity());
                    }
                },
                mFaidHelpTipTv);
        mAlreadyTv = view.findViewById(R.id.tv_return_back_to_pwd_input);
        // Runs after mAgainTv has been assigned above, which setListener needs because it calls
        // mAgainTv directly.
        setListener(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HeaderEvent addDeviceHearedEvent = new HeaderEvent(R.id.add_device_right_title_enable_true);
        // false marks this as the Wi-Fi error screen. The LAN error screen posts true with the
        // same event id.
        addDeviceHearedEvent.putExtra("lan", false);
        EventBus.getDefault().post(addDeviceHearedEvent);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDeviceModelLogo = bundle.getString("logourl");
        }
        mAdddeviceIconRouterIv.setVisibility(View.VISIBLE);
        mAdddeviceIconDeviceTypeIv.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(mDeviceModelLogo, mAdddeviceIconDeviceTypeIv, Utils4AddDevice.getDeviceModeOptions());//加载设备图片
        // Built with the same helper as the help link, but from two string resources. A click on
        // it leads back to step 1 through goToFirstStep.
        Utils4AddDevice.setSpannableString(R.string.add_step1_by_wlan_back_to_pwd_input1, R.string.add_step1_by_wlan_back_to_pwd_input2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFirstStep();
            }
        }, mAlreadyTv);
    }

    private void setListener(View view) {
        view.findViewById(R.id.tv_step2_error_by_wlan_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeaderEvent event = new HeaderEvent(R.id.add_device_back_home);
                event.setObject(AddStep2ErrorByWlanFragment.this);
                EventBus.getDefault().post(event);
            }
        });

        mAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
                // Retry goes ahead only when the container is the Wi-Fi one. goToSmartConfigAgain
                // casts without its own check, so on this path this test is what keeps the cast
                // valid.
                if (f == null || !(f instanceof AddStepsByWlanFragment)) {
                    return;
                }
                goToSmartConfigAgain();
            }
        });
    }

    private void goToSmartConfigAgain() {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f == null) {
            return;
        }
        AddStep2SmartConfigFragment smartConfigFragment = new AddStep2SmartConfigFragment();
        // The key is written into this fragment's arguments before they are handed on. For
        // example, the smart-config step then gets CONTINUE_WAIT_TIME=20 together with "logourl"
        // and both flags.
        getArguments().putInt("CONTINUE_WAIT_TIME", WAIT_TIME);
        smartConfigFragment.setArguments(getArguments());
        AddStepsByWlanFragment fragmentParent = (AddStepsByWlanFragment) f;
        fragmentParent.replaceChildFragment(smartConfigFragment);
    }

    private void goToFirstStep() {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f == null) {
            return;
        }
        // Step 1 gets the same arguments, so the device data and flags carry back to the start of
        // the flow.
        AddStep1ByWlanFragment step1ByWlanFragment = new AddStep1ByWlanFragment();//跳转到重新再来
        step1ByWlanFragment.setArguments(getArguments());
        // If the container is not an AddStepsByWlanFragment, the link click leaves the screen as
        // it is.
        if (f != null && f instanceof AddStepsByWlanFragment) {
            AddStepsByWlanFragment fragmentParent = (AddStepsByWlanFragment) f;
            fragmentParent.replaceChildFragment(step1ByWlanFragment);
        }
    }

}
