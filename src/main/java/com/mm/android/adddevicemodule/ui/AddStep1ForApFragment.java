/*
 * First step of AP-mode device setup: a guide page with a Next button. While the view is being
 * created it sets the host fragment tagged "STEP" to step 1, and once the view exists it scrolls
 * the guide to its bottom. Next needs any available network, not only Wi-Fi; then it asks the host
 * to swap in step 2 with this fragment's arguments.
 */
package com.mm.android.adddevicemodule.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talberel.base.BaseFragment;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.lc.adddevicemodule.R;

/**
 * 添加设备，ap配置第1步：配置指引页
 */
public class AddStep1ForApFragment extends BaseFragment {
    private TextView mNextTv;
    private ScrollView mScrollView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_app_step1, container, false);
        initView(view);
        // Runs during onCreateView; if no host tagged "STEP" is found yet, the step indicator is
        // left as it is.
        setUIStep1();
        return view;
    }

    private void initView(View view) {
        mNextTv = view.findViewById(R.id.tv_next);
        mScrollView = view.findViewById(R.id.sv_scroll_view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener();
        // fullScroll is posted so it runs after layout, once the ScrollView knows its content
        // height; called directly, it could scroll before the content is measured.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void setListener() {
        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any available network passes this check, mobile data included, unlike the Wi-Fi
                // checks in the LAN and WLAN first steps.
                if(!Utils4AddDevice.isNetworkAvailable(mNextTv.getContext())){
                    toast(R.string.add_step1_network_fail_tip_4ap);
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
        if (addStepsFragment == null) {
            return;
        }
        // The host is cast to AddStepsForApFragment; a different fragment under the "STEP" tag
        // would throw ClassCastException here.
        AddStepsForApFragment step = (AddStepsForApFragment) addStepsFragment;
        step.setStep(1);
    }

    /**
     * 跳转到第2步
     */
    private void goToStep2() {
        if (getActivity() == null) {
            return;
        }
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment == null) {
            return;
        }

        AddStepsForApFragment addStepsFragment = (AddStepsForApFragment) fragment;
        Fragment nextFragment = new AddStep2ForApFragment();
        // Step 2 receives this fragment's own argument Bundle object, so data given to the flow
        // carries forward unchanged.
        nextFragment.setArguments(getArguments());

        addStepsFragment.replaceChildFragment(nextFragment);
    }
}
