/*
 * First step of LAN-based device setup: one Next button that moves the flow on once the phone is
 * on Wi-Fi. After the view exists, it finds the host steps fragment in the activity by the tag
 * "STEP" and sets it to step 1. Next shows an alert dialog while the phone is off Wi-Fi; otherwise
 * it asks that same host to swap in step 2.
 */
package com.mm.android.adddevicemodule.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talberel.base.BaseFragment;
import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;

/**
 * 添加设备界面，通过局域网配置模块中，第一步：提示用户打开手机的Wifi，已经连接和添加设备同一个局域网下的路由器
 */
public class AddStep1ByLanFragment extends BaseFragment {
    private TextView mNextTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice_step1_by_lan, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {
        mNextTv = view.findViewById(R.id.tv_next);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUIStep1();
        setListener();
    }

    private void setListener() {
        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the fragment has no activity, the Wi-Fi check is skipped and the click goes
                // straight on to goToStep2.
                if(getActivity() != null && !Utils4AddDevice.isWifi(getActivity())){
                    new LCAlertDialog.Builder(getActivity())
                            .setTitle(R.string.add_device_by_lan_no_wifi_title)
                            .setConfirmButton(R.string.add_device_by_lan_no_wifi_tip, null)
                            .create()
                            .show(getFragmentManager(), AddStep1ByLanFragment.class.getSimpleName());
                    return;
                }

                goToStep2();
            }
        });
    }

    /**
     * 设置UI步骤
     */
    private void setUIStep1() {
        if (getActivity() == null) {
            return;
        }
        Fragment addStepsFragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (addStepsFragment != null) {
            // The fragment tagged "STEP" is cast to AddStepsByLanFragment, so a host of any other
            // type there would throw ClassCastException.
            AddStepsByLanFragment step = (AddStepsByLanFragment) addStepsFragment;
            step.setTitleUIRightByAbility();
            step.setStep(1);
        }
    }

    /**
     * 跳转到第2步
     */
    private void goToStep2() {
        // Without a host tagged "STEP" the click does nothing, because the step swap is delegated
        // to that host.
        AddStepsByLanFragment fragment = (AddStepsByLanFragment) getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment == null) {
            return;
        }

        Fragment nextFragment = new AddStep2ByLanFragment();
        // Step 2 receives this fragment's own argument Bundle object, so values given to the flow
        // carry forward.
        nextFragment.setArguments(getArguments());

        fragment.replaceChildFragment(nextFragment);
    }
}
