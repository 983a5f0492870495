/*
 * Shows the first step of the Wi-Fi add-device flow and lets the user go on only once the phone is
 * on a Wi-Fi network. onCreateView inflates the layout, finds the next button, asks the step
 * container tagged "STEP" in the activity's fragment manager to show step 1, and reads the
 * "picurl" and "caption" arguments. onViewCreated then wires the next button. A click checks Wi-Fi
 * and either replaces this child with the smart-config step, handing on the same arguments bundle,
 * or shows a toast.
 */
package com.mm.android.adddevicemodule.ui;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talberel.base.BaseFragment;
import com.mm.android.lc.adddevicemodule.R;

public class AddStep1TipByWlanFragment extends BaseFragment {
    private TextView mNextTv;
    private String mDeviceModelPic;
    private String mDeviceModelCaption;


    public AddStep1TipByWlanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_step1_tip_by_wlan, container, false);
        initView(view);
        // Runs before the view is returned, so it needs the activity attached; with no activity or
        // no "STEP" fragment it does nothing.
        setUIStep1();
        initUI();
        return view;
    }

    private void initView(View view) {
        mNextTv = view.findViewById(R.id.tv_next);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wired here rather than in onCreateView, which has already set mNextTv through initView
        // by this point.
        setListener();
    }

    private void initUI() {
        // The result of getArguments() is used without a null check, so a fragment created without
        // arguments throws here.
        mDeviceModelPic = getArguments().getString("picurl");
        mDeviceModelCaption = getArguments().getString("caption");
        if (TextUtils.isEmpty(mDeviceModelPic)) {
        }
        if (TextUtils.isEmpty(mDeviceModelCaption)) {
        }
    }

    private void setListener() {
        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检测wifi网络
                WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm == null) {
                    return;
                }
                WifiInfo wifiInfo = wm.getConnectionInfo();
                if (wifiInfo == null) {
                    return;
                }
                // Moves on only with Wi-Fi enabled and a known, non-empty SSID; the system reports
                // UNKNOWN_SSID when no network is joined or location access is missing. A null
                // manager or null connection info ends the click silently, with no toast.
                if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED && !TextUtils.isEmpty(wifiInfo.getSSID())
                        && !WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
                    goToStep2();
                } else {
                    toast(R.string.add_step1_con_wifi);
                }
            }
        });
    }

    private void setUIStep1() {
        if (getActivity() == null) {
            return;
        }
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f == null) {
            return;
        }
        // The "STEP" fragment is cast without a type check, so this screen must sit inside an
        // AddStepsByWlanFragment.
        AddStepsByWlanFragment fragmentParent = (AddStepsByWlanFragment) f;
        fragmentParent.setTitleUIRightByAbility();
        fragmentParent.setStep(1);
    }


    private void goToStep2() {
        if (getActivity() == null) {
            return;
        }
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (f == null) {
            return;
        }
        AddStepsByWlanFragment fragmentParent = (AddStepsByWlanFragment) f;
        AddStep2SmartConfigFragment smartConfigFragment = new AddStep2SmartConfigFragment();
        // Passing the same bundle on keeps "picurl", "caption" and any other keys available to the
        // smart-config step.
        smartConfigFragment.setArguments(getArguments());
        fragmentParent.replaceChildFragment(smartConfigFragment);
    }


}
