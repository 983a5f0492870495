/*
 * First step of Wi-Fi based device setup: it shows the phone's current SSID and collects the Wi-Fi
 * password for the device. After the view is created it marks step 1 on the host fragment tagged
 * "STEP", fills the UI, wires the password watcher and Next button, and requests fine location
 * permission. initUI reads the connected network, looks up its scan entry to derive an encryption
 * code in mEncryption, then refreshes the Next button and SSID label. initUI runs again when
 * permission is granted with location on, and on each connectivity broadcast. Next writes the SSID
 * and password into the argument Bundle and swaps in the tip step.
 */
package com.mm.android.adddevicemodule.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvara.permission.PermissionUtil;
import com.talberel.base.BaseFragment;
import com.example.dhcommonlib.util.UIHelper;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.commonlib.widget.ClearPasswordEditText;
import com.mm.android.lc.adddevicemodule.R;

import java.util.List;
import java.util.Locale;

public class AddStep1ByWlanFragment extends BaseFragment{

    private TextView mNextTv;
    private TextView mWifiSsidTv;
    private ClearPasswordEditText mWifiPwdEt;

    /**
     * Connection info for the phone's current network, refreshed by each initUI; setSSIDTextView
     * and goToStep1Tip read the SSID from it.
     */
    private WifiInfo mWifiInfo = null;
    private WifiManager mWifiManager = null;

    // 255 表示加密方式未知
    private int mEncryption = 255;
    /**
     * This is set when the user is sent to the location settings page or the permission settings,
     * so that onResume checks again when the user comes back.
     */
    private boolean isLocSetting = false;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_add_step1_by_wlan,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mNextTv = view.findViewById(R.id.next);
        mWifiSsidTv = view.findViewById(R.id.ssid);
        mWifiPwdEt = view.findViewById(R.id.wifi_pwd);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUIStep1();
        initUI();
        setListenr();
        requestLocPermissions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before leaving for system settings, so coming back triggers one more
        // permission and location check.
        if (isLocSetting) {
            isLocSetting = false;
            requestLocPermissions();
        }
    }

    /**
     * Scan results, which the encryption lookup reads, need location permission on recent Android
     * versions. When permission is granted but location services are off, a dialog offers the
     * location settings page. On denial nothing changes and the UI keeps its current state.
     */
    public void requestLocPermissions() {
        PermissionUtil permissionUtil = new PermissionUtil(new PermissionUtil.OnPermissionRequestListener() {
            @Override
            public void onPermissionGranted() {
                if (Utils4AddDevice.isLocationServiceEnabled(getActivity())) {
                    initUI();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.need_open_location_service_prompt)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isLocSetting = true;
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.common_cancel, null)
                            .create()
                            .show();
                }
            }

            @Override
            public void onPermissionSetting(boolean setted) {
                isLocSetting = true;
            }

            @Override
            public void onPermissionDenied() {
            }
        });
        permissionUtil.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    private void initUI(){
        getWifiEncryptionInfo();
        setConnectButtonState();
        setSSIDTextView();
    }

    /**
     * 获取 Wifi 加密方式信息
     */
    private int getWifiEncryptionInfo() {
        // Each early return keeps the last known mEncryption, initially 255; when no scan entry
        // matches the connected SSID, the value is also left unchanged.
        if(getActivity() == null) return mEncryption;
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null){
            return mEncryption;
        }
        mWifiInfo = mWifiManager.getConnectionInfo();
        if(mWifiInfo == null) return mEncryption;
        ScanResult scanResult = getScanResult(mWifiInfo, null);
        if(scanResult != null){
            mEncryption = getWifiEncryption(scanResult.capabilities);
        }
        return mEncryption;
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher removes itself before setText, because setText would otherwise call
            // onTextChanged again from inside this call.
            mWifiPwdEt.removeTextChangedListener(mTextWatcher);
            String wifiPwd = Utils4AddDevice.wifiPwdFilter(s.toString());
            // Only when wifiPwdFilter changed the text is it written back, with the caret moved to
            // the end of the filtered password.
            if(!wifiPwd.equals(s.toString())){
                mWifiPwdEt.setText(wifiPwd);
                mWifiPwdEt.setSelection(wifiPwd.length());
            }
            mWifiPwdEt.addTextChangedListener(mTextWatcher);
            setConnectButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /***
     * 设置监听
     */
    private void setListenr() {
        mWifiPwdEt.addTextChangedListener(mTextWatcher);
        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null && !Utils4AddDevice.isWifi(getActivity())){
                    toast(R.string.add_step1_con_wifi);
                    return;
                }
                // The keyboard is hidden before the step swap so it does not stay open over the
                // next page.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mWifiPwdEt.getWindowToken(), 0);
                goToStep1Tip();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the password field still has a window token, before the base
        // class tears the view down.
        if(getActivity() != null && mWifiPwdEt != null){
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mWifiPwdEt.getWindowToken(), 0);
        }
        super.onDestroyView();
    }


    /**
     * 设置下一步按钮状态
     */
    private void setConnectButtonState() {
        // Next is disabled only while the phone is off Wi-Fi; with Wi-Fi, both encryption branches
        // below enable it.
        if(getActivity() != null && !Utils4AddDevice.isWifi(getActivity())) {
            UIHelper.setEnabledEX(false, mNextTv);
        }else{
            if (mEncryption == 2 || mEncryption == 255) {
                UIHelper.setEnabledEX(true, mNextTv);
            } else {
                UIHelper.setEnabledEX(true, mNextTv);
            }
        }
    }

    /**
     * 设置 SSID TextView 信息
     */
    private void setSSIDTextView(){
        if(getActivity() != null && !Utils4AddDevice.isWifi(getActivity())) {
            mWifiSsidTv.setText(getString(R.string.add_step1_ssid_wifi_not_connected));
            Toast.makeText(getActivity(), R.string.add_step1_ssid_wifi_not_connected_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        // WifiInfo.getSSID wraps UTF-8 names in double quotes, so all quotes are removed before
        // display. Example: "\"Home\"" shows as Home.
        mWifiSsidTv.setText(mWifiInfo.getSSID().replaceAll("\"", ""));
    }

    /***
     * 设置UI步骤
     */
    private void setUIStep1() {
        if(getActivity() == null){
            return;
        }
        Fragment addStepsFragment = getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (addStepsFragment != null) {
            // Casts the "STEP" host to AddStepsByWlanFragment, then updates its right title and
            // step number.
            AddStepsByWlanFragment step = (AddStepsByWlanFragment) addStepsFragment;
            step.setTitleUIRightByAbility();
            step.setStep(1);
        }
    }

    private void goToStep1Tip() {
        // Without a host tagged "STEP" the click does nothing, since that host performs the
        // fragment swap.
        AddStepsByWlanFragment fragment = (AddStepsByWlanFragment) getActivity().getSupportFragmentManager().findFragmentByTag("STEP");
        if (fragment == null) {
            return;
        }

        Fragment nextFragment =new AddStep1TipByWlanFragment();
        // The host's argument Bundle is modified in place with the SSID and password, and the same
        // object is handed to the next step. A retry's CONTINUE_WAIT_TIME is dropped, so that the
        // pairing page sends this password.
        Bundle bundle = getArguments();
        bundle.remove("CONTINUE_WAIT_TIME");
        bundle.putString("SSID", mWifiInfo.getSSID().replaceAll("\"", ""));
        // The password is the field's text, which the watcher has already passed through
        // wifiPwdFilter.
        bundle.putString("SSID_PWD", mWifiPwdEt.getText().toString());
        nextFragment.setArguments(bundle);

        fragment.replaceChildFragment(nextFragment);
    }

    @Override
    protected IntentFilter createBroadCast() {
        // Connectivity broadcasts selected here reach onReceive, which reruns initUI so the SSID,
        // encryption code and button follow Wi-Fi changes.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络
        return myIntentFilter;
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            initUI();
        }
    }

    /**
     *  通过 mWifiInfo 获取ScanResult
     */
    private ScanResult getScanResult(WifiInfo wifiInfo, ScanResult result) {

        if(mWifiManager == null) {
            return null;
        }

        // Without an SSID, the scan list is not read and the passed-in result (null from the only
        // caller) is returned.
        if (wifiInfo.getSSID() != null) {
            try {
                List<ScanResult> scanResults = mWifiManager.getScanResults();
                // When no scan list exists yet, one scan is requested and the list is read once
                // more. startScan works asynchronously, so the second read can still be null.
                if (scanResults == null) {
                    mWifiManager.startScan();
                    scanResults = mWifiManager.getScanResults();
                }
                if (scanResults == null) {
                    return null;
                }
                for (ScanResult scan : scanResults) {
                    // Both names are compared with quotes stripped, since scan SSIDs are plain
                    // while WifiInfo may quote them; the first match in list order wins.
                    if (scan.SSID.replaceAll("\"", "").equals(wifiInfo.getSSID().replaceAll("\"", ""))) {
                        return scan;
                    }
                }
            } catch (Exception ex) {
                return null;
            }
        }
        return result;
    }

    /**
     * 获取 Wifi 加密方式
     */
    private int getWifiEncryption(String capabilities) {

        int encryptionType = 255;
        // Matching is case-insensitive via uppercasing. Example: "[wpa2-psk-ccmp][ess]" becomes
        // "[WPA2-PSK-CCMP][ESS]", which contains "WPA2" but none of the first four WPA2 patterns,
        // so the result is 12.
        capabilities = capabilities.toUpperCase(Locale.US);
        int index = capabilities.indexOf("WPA2");
        // Any "WPA2" mention selects this branch even when WPA entries are also listed, and if
        // none of its five patterns match the result is 255 without trying the WPA checks. Order
        // matters: "WPA2-PSK-TKIP" is tested before "WPA2-PSK-CCMP".
        if (index != -1) {
            index = capabilities.indexOf("WPA2-PSK-TKIP");
            if (index != -1) {
                encryptionType = 6;
                return encryptionType;
            }
            index = capabilities.indexOf("WPA2-PSK-AES");
            if (index != -1) {
                encryptionType = 7;
                return encryptionType;
            }
            index = capabilities.indexOf("WPA2-TKIP");
            if (index != -1) {
                encryptionType = 10;
                return encryptionType;
            }

            index = capabilities.indexOf("WPA2-AES");
            if (index != -1) {
                encryptionType = 11;
                return encryptionType;
            }

            index = capabilities.indexOf("WPA2-PSK-CCMP");
            if (index != -1) {
                encryptionType = 12;
                return encryptionType;
            }

        } else {
            // This branch is reached only without "WPA2". "[WPA-PSK-TKIP]" gives 4, and a WPA
            // string without any of the four patterns falls through to 255.
            index = capabilities.indexOf("WPA");
            if (index != -1) {
                index = capabilities.indexOf("WPA-PSK-TKIP");
                if (index != -1) {
                    encryptionType = 4;
                    return encryptionType;
                }
                index = capabilities.indexOf("WPA-PSK-CCMP");
                if (index != -1) {
                    encryptionType = 5;
                    return encryptionType;
                }
                index = capabilities.indexOf("WPA-TKIP");
                if (index != -1) {
                    encryptionType = 8;
                    return encryptionType;
                }
                index = capabilities.indexOf("WPA-CCMP");
                if (index != -1) {
                    encryptionType = 9;
                    return encryptionType;
                }
            } else {
                // WEP gives 2 or 3 only with the "WEP_OPEN" or "WEP_SHARED" suffix; plain "WEP"
                // and open networks such as "[ESS]" end at 255.
                index = capabilities.indexOf("WEP");
                if (index != -1) {
                    index = capabilities.indexOf("WEP_OPEN");
                    if (index != -1) {
                        encryptionType = 2;
                        return encryptionType;
                    }
                    index = capabilities.indexOf("WEP_SHARED");
                    if (index != -1) {
                        encryptionType = 3;
                        return encryptionType;
                    }
                }
            }
        }
        return 255;
    }
}
