/*
 * Drives the add-device flow for one device serial, taken from the launching intent or typed into
 * AddDeviceScanCodeFragment, through server checks to AddDeviceConfigurationActivity. Each server
 * call goes through DeviceServiceProxy with an LCBusinessHandler kept in mAsynLcBusinessHandler,
 * plus a 10-second timeoutRunnable on mHandler. Replies become message codes that
 * handleMessageBySelf dispatches to the next step. A scanned serial is checked for being online:
 * online devices fetch unbound-device info and then bind or go to code entry, while offline ones
 * get a dialog to pick a network mode. A typed serial is checked for binding first. AddModeEvents
 * received over EventBus pick the network mode, update the title bar and restart scanning, and
 * most failure paths end in a toast plus restartScan.
 */
package com.mm.android.adddevicemodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talberel.base.BaseDialogFragment.BusinessErrorCode;
import com.talberel.base.BaseFragmentActivity;
import com.talberel.base.LCBusinessHandler;
import com.talberel.businesslogic.base.BusinessErrorTip;
import com.talberel.businesslogic.deviceservice.DeviceServiceProxy;
import com.talberel.entitydefine.DeviceInfo;
import com.talberel.event.AddModeEvent;
import com.example.dhcommonlib.log.LogHelper;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.mm.android.adddevicemodule.ui.dialog.AddDeviceDialog;
import com.mm.android.adddevicemodule.ui.dialog.LCAlertDialog;
import com.mm.android.adddevicemodule.ui.util.SendBroadcastActionUtil;
import com.mm.android.adddevicemodule.ui.util.Utils4AddDevice;
import com.mm.android.commonlib.scancode.ScanTwoDimensionFragment;
import com.mm.android.lc.adddevicemodule.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements UserInputSnCodeListener so the scan fragment can hand over a typed serial, and
 * FlashLightChangedListener so the title-bar torch icon follows the torch state.
 */
public class AddDeviceScanCodeActivity extends BaseFragmentActivity implements AddDeviceScanCodeFragment.UserInputSnCodeListener, ScanTwoDimensionFragment.FlashLightChangedListener {

    /**
     * Delay in milliseconds, 10 * 1000 = 10000, after which timeOutRunnable gives up on a pending
     * server request.
     */
    private static final int TIMER_TIMEOUT = 10 * 1000;
    /**
     * The int constants below are msg.what codes sent to mHandler and dispatched by
     * handleMessageBySelf, so each must stay distinct from the others.
     */
    private static final int SUCCESS_CHECK_DEVICE_BIND_OR_NOT = 1;
    private static final int START_ADD_CONFIG = 6;
    private static final int ADD_DEVICE_SUCCESS = 7;
    private static final int ADD_DEVICE_FAILED = 8;
    private static final int SUCCESS_ONLINE_ALLREADY = 9;
    private static final int ASYN_TIME_OUT = 16;
    private static final String TAG = "AddDeviceScanCode";
    private static final int RESTART_SCAN = 17;
    private static final int SUCCESS_GET_UNBINDDEVICEINFO_AUTH = 18;
    private static final int SUCCESS_GET_UNBINDDEVICEINFO = 19;
    private static final int SUCCESS_GET_UNBINDDEVICEINFO_REGCODE = 20;
    private static final int SUCCESS_OFFLINE_ALLREADY = 21;
    private static final int START_ADD_SOFTAP = 22;
    private boolean mIsFlashLightOn = false;
    /**
     * Sent as the wlan extra; the lan, wlan and softap events set this to true before the
     * configuration activity starts.
     */
    private boolean mIsSmartconfig = false;
    private boolean mIsSoftAp = false;
    /**
     * Request code for every AddDeviceConfigurationActivity launch; onActivityResult finishes this
     * screen when that activity returns RESULT_OK.
     */
    private static final int CONFIG_DEVICE = 1001;
    private boolean mIsLan = true;
    /**
     * True when the serial came from the launching intent through checkSnCode, and false after
     * userInputSnCode; the toggle methods turn a box model away only when it is true.
     */
    private boolean mIsScan = true;
    private String mDeviceSnCode;
    /**
     * Takes the registration code when the model is a box type, and is reset to empty on typed
     * input.
     */
    private String mDeviceKey = "";

    private LinearLayout mTitleCenterLl;
    private LinearLayout mTitleLeftLl;
    private LinearLayout mTitleRightLl;
    /**
     * Registration code from the intent; when it is empty or null, an online device with the
     * RegCode ability goes to the code-entry page instead of binding at once.
     */
    private String mRegCode = "";
    /**
     * Set to 1 when isXiaoFang matches the model and to 0 otherwise; it chooses between reading
     * the bind result and binding directly, and changes how bind errors are shown.
     */
    private int mDeviceModelType = 0;//新老设备
    /**
     * Text after the last IMEI marker in a type-1 model string; it is sent with the bind request
     * and stays empty otherwise.
     */
    private String IMEI = "";

    /**
     * LCBusinessHandler of the request in flight; each new request runs cancelTheHandler on the
     * old one before replacing it.
     */
    private LCBusinessHandler mAsynLcBusinessHandler = null;

    /**
     * Carries the message codes and the timeout runnable; it is created in initHandler.
     */
    private Handler mHandler;
    /**
     * The one alert this screen tracks, so that showing a new alert can dismiss the old one first.
     */
    private LCAlertDialog mLCAlertDialog;
    private DeviceInfo mDeviceInfo;
    private String mDeviceModel;

    /**
     * Closes the progress dialog and any visible alert, then shows a dialog tagged
     * ErrorScanResultDialog whose confirm button resumes scanning.
     */
    private void showErrorScanResultDialog() {
        dissmissProgressDialog();
        dismissLCAlertDialog();
        if (mLCAlertDialog != null && mLCAlertDialog.isVisible()
                && "ErrorScanResultDialog".equals(mLCAlertDialog.getTag())) {
            return;
        }
        mLCAlertDialog = new LCAlertDialog.Builder(mContext)
                .setTitle(R.string.common_title)
                .setMessage(R.string.add_device_scan_result_error)
                .setConfirmButton(R.string.add_device_i_know, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean checked) {
                        restartScan();
                    }
                }).create();
        mLCAlertDialog.show(getSupportFragmentManager(), "ErrorScanResultDialog");
    }

    /**
     * The scan fragment calls this; mIsFlashLightOn keeps the state so openLight can flip it, and
     * the title icon is redrawn to match.
     */
    @Override
    public void changeFlashLightState(boolean on) {
        mIsFlashLightOn = on;
        changeFlashLightUI(on);
    }

    /**
     * A typed serial clears every value left by an earlier scan, so model, key, code, type and
     * IMEI are empty or zero when the bind check runs; unlike checkSnCode, the serial is not
     * upper-cased.
     */
    @Override
    public void userInputSnCode(String deviceSnCode) {
        showProgressDialog(R.layout.common_progressdialog_layout);
        mIsScan = false;
        mDeviceSnCode = deviceSnCode;
        mDeviceModel = "";
        mDeviceKey = "";
        mRegCode = "";
        mDeviceModelType = 0;//新老设备
        IMEI = "";
        checkDeviceBindOrNot(deviceSnCode);
    }

    /**
     * Registers for AddModeEvents and creates mHandler before checkSnCode starts a request,
     * because that request needs mHandler for its timeout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        EventBus.getDefault().register(this);
        initTitleView();
        initHandler();
        // On recreation the serial is not checked again.
        if (savedInstanceState != null) {
            return;
        }
        // Reads deviceSnCode, regCode and deviceType from the launch extras and starts the check
        // at once.
        Bundle extras = getIntent().getExtras();
        String snCode = extras.getString("deviceSnCode");
        String regCode = extras.getString("regCode");
        String deviceType = extras.getString("deviceType");
        checkSnCode(snCode, regCode, deviceType);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONFIG_DEVICE && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBackHome();
    }

    /**
     * Cancels the pending request and drops the timeout and any queued codes, so no reply or
     * timeout reaches a destroyed screen; the typed-serial preference is cleared last.
     */
    @Override
    protected void onDestroy() {
        cancelTheHandler();
        dismissLCAlertDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        PreferencesHelper.getInstance(this).set("userinputsncode", "");
    }



    /**
     * The left title area works as back and shares goBackHome with the system back key.
     */
    private void initTitleView() {
        mTitleCenterLl = findViewById(R.id.ll_title_center);
        mTitleLeftLl = findViewById(R.id.ll_title_left);
        mTitleRightLl = findViewById(R.id.ll_title_right);
        mTitleLeftLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackHome();
            }
        });
    }

    /**
     * Setting background resource 0 removes any background, so only the given string shows.
     */
    private void setTitleTextCenter(int centerTitleRes){
        if(mTitleCenterLl != null){
            mTitleCenterLl.findViewById(R.id.tv_title_center).setBackgroundResource(0);
            ((TextView)mTitleCenterLl.findViewById(R.id.tv_title_center)).setText(centerTitleRes);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the view's space in the layout.
     */
    private void setTitleRightVisibility(boolean visibility){
        if(mTitleRightLl != null){
            mTitleRightLl.findViewById(R.id.tv_title_right).setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * Runs on the main thread. When the event is posted from the main thread, as goBackHome and
     * the toggle methods do, EventBus delivers it before post returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddModeEvent event) {
        if (event == null) {
            return;
        }
        // The lan, wlan and softap events all launch the configuration activity; only the lan
        // choice passes isgowifi as false.
        if (event.getEventId() == R.id.add_device_go_to_lan) {
            mIsLan = true;
            mIsSmartconfig = true;
            addDeviceByCodeDialogByWifi(false);
        } else if (event.getEventId() == R.id.add_device_go_to_wlan) {
            mIsLan = true;
            mIsSmartconfig = true;
            addDeviceByCodeDialogByWifi(true);
        }else if (event.getEventId() == R.id.add_device_go_to_softap) {
            mIsLan = true;
            mIsSoftAp = true;
            addDeviceByCodeDialogByWifi(true);
        } else if (event.getEventId() == R.id.add_device_set_scan_call_back){
            restartScan();
        } else if (event.getEventId() == R.id.add_device_get_device_type){
            if(!event.containsKey("ADD_DEVICE_DEVICE_TYPE")){
                return;
            }
            showProgressDialog(R.layout.common_progressdialog_layout);
            mDeviceModel = event.getString("ADD_DEVICE_DEVICE_TYPE");
            addDeviceByCodeDialogByWifi(true);
        }else if(event.getEventId() == R.id.add_device_type_choose_right_title_visibilty){
            if(!event.containsKey("ADD_DEVICE_TYPE_CHOOSE_RIGHT_TITLE_VISIBILTY")){
                return;
            }
            setTitleRightVisibility(event.getBoolean("ADD_DEVICE_TYPE_CHOOSE_RIGHT_TITLE_VISIBILTY"));
        }else if(event.getEventId() == R.id.add_device_type_choose_set_center_title){
            if(!event.containsKey("ADD_DEVICE_TYPE_CHOOSE_SET_CENTER_TITLE")){
                return;
            }
            setTitleTextCenter(event.getInt("ADD_DEVICE_TYPE_CHOOSE_SET_CENTER_TITLE"));
        }
        else if(event.getEventId() == R.id.add_device_restart_scan){
            // The type-choose fragment is removed by its class-name tag only when the back stack
            // holds more than one entry; state loss is allowed so the removal also works after
            // onSaveInstanceState.
            if(getSupportFragmentManager().getBackStackEntryCount() > 1){
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(AddDeviceTypeChooseFragment.class.getSimpleName());
                if(fragment != null && fragment instanceof AddDeviceTypeChooseFragment){
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that creates it, here the main
        // thread from onCreate, so every step of the flow runs on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMessageBySelf(msg);
            }
        };
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    /**
     * Each code names the outcome of a request, and its case picks the next step.
     */
    private void handleMessageBySelf(Message msg) {
        switch (msg.what) {
            case SUCCESS_CHECK_DEVICE_BIND_OR_NOT:// 检查绑定成功
                // Type 0 reads the bind result; type 1 skips straight to binding.
                if(mDeviceModelType == 0){
                    checkDeviceBindOrNotSuccess(msg);
                } else {
                    addDevice();
                }
                break;
            case START_ADD_CONFIG:
                toggleAddDeviceFLow();
                break;
            case START_ADD_SOFTAP:
                toggleSoftAddDevice();
                break;
            case ADD_DEVICE_SUCCESS:// 绑定成功
                addDeviceSuccess(msg);
                break;
            case ADD_DEVICE_FAILED:// 绑定失败
                addDeiceFailed();
                break;
            case ASYN_TIME_OUT:// 网络超时
                asynTimeOut();
                break;
            case RESTART_SCAN:
                restartScan();
                break;
            case SUCCESS_ONLINE_ALLREADY:
                getUnBindDeviceInfo();
                break;
            case SUCCESS_GET_UNBINDDEVICEINFO_AUTH:
                goToStep2InputValidCode();
                break;
            case SUCCESS_GET_UNBINDDEVICEINFO_REGCODE:
                // A device that needs a registration code binds at once when one came with the
                // scan; otherwise the user is sent to enter it.
                if(TextUtils.isEmpty(mRegCode)){
                    goToStep2InputValidCode();
                }else {
                    addDevice();
                }
                break;
            case SUCCESS_GET_UNBINDDEVICEINFO:
                addDevice();
                break;
            case SUCCESS_OFFLINE_ALLREADY:
                showDialog4ChooseWlanOrLan();
                break;

            default:
                break;
        }

    }

    /**
     * null means the device is not bound, so the flow goes on to the online check. Both true (bound
     * to this account, as on the pairing pages) and false end in a toast and a new scan.
     */
    private void checkDeviceBindOrNotSuccess(Message msg) {
        Boolean isMine = (Boolean) msg.obj;
        if(isMine == null){
            checkDeviceOnline();
        } else if (!isMine) {
            toastAndRestartScan(R.string.add_device_bind_by_other_tip);
        }else {
            toastAndRestartScan(R.string.add_device_in_self);
        }
    }

    /**
     * For a scanned model where isDeviceTypeBox is true, this stops with an offline toast.
     * Otherwise it posts the wlan event, which onEvent turns into a configuration launch with
     * isgowifi true.
     */
    private void toggleAddDeviceFLow() {
        if(mIsScan && Utils4AddDevice.isDeviceTypeBox(mDeviceModel)){
            toastAndRestartScan(R.string.add_device_box_is_offline);
            return;
        }
        AddModeEvent event = new AddModeEvent(R.id.add_device_go_to_wlan);
        EventBus.getDefault().post(event);
    }

    /**
     * Same guard as toggleAddDeviceFLow, but it posts the softap event, which also sets mIsSoftAp.
     */
    private void toggleSoftAddDevice() {
        if(mIsScan && Utils4AddDevice.isDeviceTypeBox(mDeviceModel)){
            toastAndRestartScan(R.string.add_device_box_is_offline);
            return;
        }
        AddModeEvent event = new AddModeEvent(R.id.add_device_go_to_softap);
        EventBus.getDefault().post(event);
    }

    /**
     * Setting mIsFlashLightOn to true makes openLight call light(false), so the torch goes off and
     * the icon shows off before the type-choose fragment slides over the scanner; back pops that
     * fragment because it is on the back stack.
     */
    private void goToDeviceTypeChoose() {
        mIsFlashLightOn = true;
        openLight();
        changeFlashLightUI(false);
        dissmissProgressDialog();
        AddDeviceTypeChooseFragment fragment = new AddDeviceTypeChooseFragment();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_left_back_in, R.anim.slide_right_back_out
        ).add(R.id.comment, fragment, AddDeviceTypeChooseFragment.class.getSimpleName()).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Stores the returned DeviceInfo and its model, then broadcasts success and opens the rename
     * page.
     */
    private void addDeviceSuccess(Message msg) {
        getDeviceInfoSusscessAndSetData(msg);
        goToRename();
    }

    /**
     * Reached after an unhandled bind error has already shown its toast and restarted scanning;
     * for type 0, it then moves on to the network-configuration flow.
     */
    private void addDeiceFailed() {
        if(mDeviceModelType == 0){
            toggleAddDeviceFLow();
        }
    }

    private void asynTimeOut() {
        toastAndRestartScan(R.string.common_network_overtime);
    }

    /**
     * Posted with each request and removed by its reply. If it is still pending after
     * TIMER_TIMEOUT, it runs cancelTheHandler on the request's handler and queues ASYN_TIME_OUT,
     * which shows the network-overtime toast and rescans.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelTheHandler();
            mHandler.sendEmptyMessage(ASYN_TIME_OUT);
        }
    };

    /**
     * Asks the ScanTwoDimensionFragment inside the AddDeviceScanCodeFragment at R.id.comment for
     * the opposite of the recorded torch state. Nothing happens when another fragment is on top
     * there, and an exception from light is only printed.
     */
    private void openLight() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            toastInCenter(R.string.add_device_light_not_support);
        } else {
            Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.comment);
            if (fragmentById instanceof AddDeviceScanCodeFragment) {
                Fragment fragment = fragmentById.getChildFragmentManager().findFragmentById(R.id.scanFrameId);
                if (fragment instanceof ScanTwoDimensionFragment) {
                    ScanTwoDimensionFragment scanFragment = (ScanTwoDimensionFragment) fragment;
                    try {
                        scanFragment.light(!mIsFlashLightOn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The lightning icon is the background of the right title text.
     */
    private void changeFlashLightUI(boolean flashLightOn) {
        if(mTitleRightLl != null){
            mTitleRightLl.findViewById(R.id.tv_title_right).setBackgroundResource(flashLightOn ? R.drawable.adddevice_icon_lightning_on : R.drawable.adddevice_icon_lightning_off);
        }
    }


    private void checkSnCode(String snCode, String regCode, String deviceModel) {
        LogHelper.d(TAG, "\n" +
                "sn = " + snCode + " \n" +
                "rc = " + (TextUtils.isEmpty(regCode) ? regCode : "***") + " \n" +
                "dt = " + deviceModel
        );
        mIsScan = true;
        // Only the serial is upper-cased; the model and registration code keep their case.
        mDeviceSnCode = snCode != null ? snCode.toUpperCase() : snCode;
        mDeviceModel = deviceModel;
        mDeviceModelType = isXiaoFang(deviceModel) ? 1 : 0;//新老设备
        mRegCode = regCode;
        PreferencesHelper.getInstance(this).set("ADD_DEVICE_DEVICE_TYPE", "");
        // Example: deviceType "SA3NA-BIMEI0042" has IMEI at index 7, so IMEI becomes "0042" (from
        // index 11) and mDeviceModel becomes "SA3NA-B".
        if (mDeviceModelType == 1 && deviceModel.contains("IMEI")) {
            int imeiIndex = deviceModel.lastIndexOf("IMEI");
            IMEI = deviceModel.substring(imeiIndex + 4, deviceModel.length());
            mDeviceModel = deviceModel.substring(0, deviceModel.lastIndexOf("IMEI"));
        }
        // The box test runs on the trimmed model, so a trailing IMEI part does not change it.
        if(Utils4AddDevice.isDeviceTypeBox(mDeviceModel)){
            mDeviceKey = regCode;
        }
        // A scanned serial goes straight to the online check and never through
        // checkDeviceBindOrNot; an empty or null serial gets a toast and a new scan.
        if (!TextUtils.isEmpty(mDeviceSnCode)) {
            showProgressDialog(R.layout.common_progressdialog_layout);
            checkDeviceOnline();
        } else {
            toastAndRestartScan(R.string.add_device_not_lorreno);
        }
    }

    /**
     * True when the model contains any of four model substrings; the result sets mDeviceModelType.
     */
    public boolean isXiaoFang(String model) {
        return model.contains("SA3NA-B") || model.contains("GA3NA-S") || model.contains("WT3NA-S") || model.contains("CMS3NB-S");
    }

    /**
     * Asks the server whether the typed serial is bound. On success, msg.obj is passed on as
     * SUCCESS_CHECK_DEVICE_BIND_OR_NOT, and checkDeviceBindOrNotSuccess reads it as a Boolean or
     * null.
     */
    private void checkDeviceBindOrNot(final String snCode) {
        cancelTheHandler();
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(timeOutRunnable);
                }
                if (msg.what == 1) {
                    if (mHandler != null) {
                        mHandler.obtainMessage(SUCCESS_CHECK_DEVICE_BIND_OR_NOT, msg.obj).sendToTarget();
                    }
                } else {
                    // A serial conflict opens the hotline dialog instead of a toast, and the
                    // scanner stays paused until that dialog's cancel button restarts it.
                    if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_SN_CODE_CONFLICT) {
                        showErrorCallDialog();
                    } else {
                        //序列号过长时提示序列号输入有误
                        if (snCode != null && snCode.length() > 20) {
                            // Example: a 21-character serial gets the wrong-serial toast whatever
                            // the server error was, while a serial of 20 characters or fewer gets
                            // the server's error tip.
                            toastAndRestartScan(R.string.add_device_input_sn_wrong);
                        } else {
                            toastAndRestartScan(BusinessErrorTip.getErrorTip(AddDeviceScanCodeActivity.this, msg.arg1, (String) msg.obj));
                        }
                    }
                }
            }
        };
        // Each request arms its own 10-second timeout, and the reply handler removes it.
        if (mHandler != null) {
            mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        }
        DeviceServiceProxy.getInstance().asynCheckDeviceBind(snCode, mAsynLcBusinessHandler);
    }

    /**
     * Binds mDeviceSnCode under the store id saved in preferences, together with the registration
     * code, IMEI and mDeviceModelType. Only replies with what 1 or 2 are handled, so any other
     * reply leaves the timeout to fire.
     */
    private void addDevice() {
        cancelTheHandler();
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {

                if (msg.what == 1) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(timeOutRunnable);
                        mHandler.obtainMessage(ADD_DEVICE_SUCCESS, msg.obj).sendToTarget();
                    }
                } else if (msg.what == 2) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(timeOutRunnable);
                    }
                    // A wrong registration code or a serial conflict opens the hotline dialog for
                    // type 0 but only shows a toast for type 1.
                    if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_RC_CODE_ERROR
                            || msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_SN_CODE_CONFLICT) {
                        if (mDeviceModelType == 0) {
                            showErrorCallDialog();
                        } else {
                            toastAndRestartScan(BusinessErrorTip.getErrorTip(AddDeviceScanCodeActivity.this, msg.arg1, (String) msg.obj));
                        }
                    } else if (msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN
                            || msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_BIND_MROE_THAN_TEN_TWICE
                            || msg.arg1 == BusinessErrorCode.BEC_ADD_DEVICE_IP_ERROR) {
                        // Bind-limit and IP errors pass the error text and code to the
                        // configuration activity for type 0.
                        if(mDeviceModelType == 0){
                            goToErrorFragment(msg.obj, msg.arg1);
                        } else {
                            toastAndRestartScan(BusinessErrorTip.getErrorTip(AddDeviceScanCodeActivity.this, msg.arg1, (String) msg.obj));
                        }
                    } else {
                        // Any other error shows a toast and restarts the scan, then also queues
                        // ADD_DEVICE_FAILED.
                        toastAndRestartScan(BusinessErrorTip.getErrorTip(AddDeviceScanCodeActivity.this, msg.arg1, (String) msg.obj));
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(ADD_DEVICE_FAILED);
                        }
                    }
                }
            }
        };
        if (mHandler != null) {
            mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        }
        String storeId = PreferencesHelper.getInstance(this).getString("store_id");
        DeviceServiceProxy.getInstance().asynBindDevice(storeId, mDeviceSnCode, mRegCode, IMEI, "", mDeviceModelType, mAsynLcBusinessHandler);
    }

    /**
     * Opens AddDeviceConfigurationActivity with the server's error text and code; the cast needs
     * errorDesObj to be a String or null.
     */
    private void goToErrorFragment(Object errorDesObj, int errorCode) {
        String errorDes = (String) errorDesObj;
        dissmissProgressDialog();
        Intent intent = new Intent();
        intent.setClass(this, AddDeviceConfigurationActivity.class);
        intent.putExtra("error_des", errorDes);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("deviceType", mDeviceModelType);
        intent.putExtra("ADD_DEVICE_DEVICE_TYPE", mDeviceModel);
        startActivityForResult(intent, CONFIG_DEVICE);

    }


    /**
     * 检查设备是否在线
     */
    private void checkDeviceOnline() {
        // A true reply means the device is online and leads to getUnBindDeviceInfo; false leads to
        // the network-mode choice dialog.
        cancelTheHandler();
        mAsynLcBusinessHandler = new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                mHandler.removeCallbacks(timeOutRunnable);
                if (msg.what == 1) {
                    // On success, msg.obj is unboxed as a Boolean, so the reply must carry a
                    // non-null Boolean.
                    if (((Boolean) msg.obj)) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(SUCCESS_ONLINE_ALLREADY);
                        }
                    } else {
                        mHandler.sendEmptyMessage(SUCCESS_OFFLINE_ALLREADY);
                    }
                } else {
                    toastAndRestartScan(BusinessErrorTip.getErrorTip(AddDeviceScanCodeActivity.this, msg.arg1, (String) msg.obj));
                }

            }
        };
        if (mHandler != null) {
            mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        }
        DeviceServiceProxy.getInstance().asynCheckDeviceOnline(mDeviceSnCode, mAsynLcBusinessHandler);
    }

    private void getUnBindDeviceInfo() {
        cancelTheHandler();
        // The lookup uses the access token saved in preferences under accesslechangeToken.
        String token = PreferencesHelper.getInstance(this).getString("accesslechangeToken");
        // A failed reply or one without a DeviceInfo ends in a toast and a new scan. The timeout
        // is posted after the request starts.
        DeviceServiceProxy.getInstance().asynUnBindDeviceInfo(mDeviceSnCode, token, new LCBusinessHandler() {
            @Override
            public void handleBusiness(Message msg) {
                mHandler.removeCallbacks(timeOutRunnable);
                if (msg.what == 1) {
                    mDeviceInfo = ((DeviceInfo) msg.obj);
                    if (mDeviceInfo != null) {
                        // Auth is tested before RegCode, so a device that reports both goes to
                        // code entry without looking at mRegCode.
                        if(mDeviceInfo.hasAbility(DeviceInfo.Abilitys.Auth)){
                            mHandler.sendEmptyMessage(SUCCESS_GET_UNBINDDEVICEINFO_AUTH);
                        } else if (mDeviceInfo.hasAbility(DeviceInfo.Abilitys.RegCode)) {
                            mHandler.sendEmptyMessage(SUCCESS_GET_UNBINDDEVICEINFO_REGCODE);
                        } else {
                            mHandler.sendEmptyMessage(SUCCESS_GET_UNBINDDEVICEINFO);
                        }
                    } else {
                        toastAndRestartScan(BusinessErrorTip.getErrorTip(AddDeviceScanCodeActivity.this, msg.arg1, null));
                    }
                } else {
                    toastAndRestartScan(BusinessErrorTip.getErrorTip(AddDeviceScanCodeActivity.this, msg.arg1, (String) msg.obj));
                }
            }
        });
        if (mHandler != null) {
            mHandler.postDelayed(timeOutRunnable, TIMER_TIMEOUT);
        }
    }

    private void getDeviceInfoSusscessAndSetData(Message msg) {
        // A null obj keeps the earlier mDeviceModel; otherwise the model reported after binding
        // replaces the scanned one.
        mDeviceInfo = (DeviceInfo) msg.obj;
        if(mDeviceInfo != null){
            mDeviceModel = mDeviceInfo.getMode();
        }
    }

    /**
     * Shows AddDeviceDialog for the offline device, tagged with this activity's class name.
     */
    private void showDialog4ChooseWlanOrLan() {
        dissmissProgressDialog();
        AddDeviceDialog myFragment = new AddDeviceDialog();
        myFragment.show(getSupportFragmentManager(), getClass().getName());
    }

    /**
     * Passes the whole state to AddDeviceConfigurationActivity: the model goes under both TYPE and
     * ADD_DEVICE_DEVICE_TYPE, and mDeviceModelType goes under deviceType.
     */
    private void addDeviceByCodeDialogByWifi(boolean isWifiGO) {
        dissmissProgressDialog();
        Intent intent = new Intent();
        intent.setClass(this, AddDeviceConfigurationActivity.class);
        intent.putExtra("lan", mIsLan);
        intent.putExtra("wlan", mIsSmartconfig);
        intent.putExtra("ADD_DEVICE_INIT", true);
        intent.putExtra("isgowifi", isWifiGO);
        intent.putExtra("REGCODE", mRegCode);
        intent.putExtra("SNCODE", mDeviceSnCode);
        intent.putExtra("deviceType", mDeviceModelType);
        intent.putExtra("TYPE", mDeviceModel);
        intent.putExtra("ADD_DEVICE_DEVICE_TYPE", mDeviceModel);
        startActivityForResult(intent, CONFIG_DEVICE);

        // Unlike the other launches, this one finishes the screen right after starting the
        // activity, so the screen leaves the stack.
        finish();
    }

    /**
     * 进入验证码输入界面
     */
    private void goToStep2InputValidCode() {
        // Passes the DeviceInfo fetched by getUnBindDeviceInfo along with the serial and any
        // registration code; putExtra accepts it only as a Parcelable or Serializable.
        dissmissProgressDialog();
        Intent intent = new Intent();
        intent.setClass(this, AddDeviceConfigurationActivity.class);
        intent.putExtra("IS_GO_TO_CODE_INPUT", true);
        intent.putExtra("REGCODE", mRegCode);
        intent.putExtra("DEVICE_INFO", mDeviceInfo);
        intent.putExtra("SNCODE", mDeviceSnCode);
        intent.putExtra("deviceType", mDeviceModelType);
        intent.putExtra("ADD_DEVICE_DEVICE_TYPE", mDeviceModel);
        startActivityForResult(intent, CONFIG_DEVICE);
    }

    private void goToRename() {
        // The add-success broadcast goes out before the rename page opens, carrying the serial and
        // model.
        SendBroadcastActionUtil.sendAddSuccessBoardcast(this);
        dissmissProgressDialog();
        Intent intent = new Intent();
        intent.setClass(this, AddDeviceConfigurationActivity.class);
        intent.putExtra("IS_GO_TO_RENAME", true);
        intent.putExtra("SNCODE", mDeviceSnCode);
        intent.putExtra("deviceType", mDeviceModelType);
        intent.putExtra("ADD_DEVICE_DEVICE_TYPE", mDeviceModel);
        startActivityForResult(intent, CONFIG_DEVICE);

    }

    private void showErrorCallDialog() {
        // The dialog is built with the application context. Cancel restarts scanning, while the
        // call button leaves the scanner paused.
        dissmissProgressDialog();
        dismissLCAlertDialog();
        // The tel URI is built from two string resources. ACTION_CALL needs the CALL_PHONE
        // permission to start the call; without it the dialer opens with the number instead.
        mLCAlertDialog = new LCAlertDialog.Builder(getApplicationContext())
                .setTitle(R.string.common_title)
                .setMessage(Utils4AddDevice.setSpannableString(getApplicationContext(),R.string.add_device_error_tip,R.string.add_device_error_help_number))
                .setConfirmButton(R.string.add_device_error_help_call, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean checked) {
                        String phone = getString(R.string.about_custom_service_phone1);
                        Intent intent = new Intent(Utils4AddDevice.callAction(AddDeviceScanCodeActivity.this), Uri.parse(getString(R.string.string_piece_tel) + phone));
                        startActivity(intent);
                    }
                }).setCancelButton(R.string.common_cancel, new LCAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LCAlertDialog dialog, int which, boolean checked) {
                        restartScan();
                    }
                }).create();
        // Shown with a null tag, unlike the scan-result dialog.
        mLCAlertDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Cancels and clears the handler only when canRun() reports true; otherwise the reference
     * stays until the next request replaces it.
     */
    private void cancelTheHandler() {
        if (mAsynLcBusinessHandler != null) {
            if (mAsynLcBusinessHandler.canRun()) {
                mAsynLcBusinessHandler.cancle();
                mAsynLcBusinessHandler = null;
            }
        }
    }

    /**
     * Only a visible dialog is dismissed and forgotten; state loss is allowed so this also works
     * from onDestroy.
     */
    private void dismissLCAlertDialog() {
        if (mLCAlertDialog != null) {
            if (mLCAlertDialog.isVisible()) {
                mLCAlertDialog.dismissAllowingStateLoss();
                mLCAlertDialog = null;
            }
        }
    }

    /**
     * With fragments pushed, this pops one and posts three events to itself through one reused
     * AddModeEvent: show the torch button, restore the add-devices title, then restart scanning.
     * Because delivery is synchronous on the main thread, each change of id is handled before the
     * next.
     */
    private void goBackHome() {
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            //通知右上角视图显示
            AddModeEvent event = new AddModeEvent(R.id.add_device_type_choose_right_title_visibilty);
            event.putExtra("ADD_DEVICE_TYPE_CHOOSE_RIGHT_TITLE_VISIBILTY", true);
            EventBus.getDefault().post(event);
            //顶部文字置为添加设备
            event.setEventId(R.id.add_device_type_choose_set_center_title);
            event.putExtra("ADD_DEVICE_TYPE_CHOOSE_SET_CENTER_TITLE", R.string.add_devices);
            EventBus.getDefault().post(event);
            //重新开始扫描二维码
            event.setEventId(R.id.add_device_set_scan_call_back);
            EventBus.getDefault().post(event);
        } else {
            finish();
        }
    }


    /**
     * Error messages go through here, so each toast is followed by resumed decoding.
     */
    private void toastAndRestartScan(String message) {
        toastInCenter(message);
        restartScan();
    }

    private void toastAndRestartScan(int stringId) {
        toastAndRestartScan(getString(stringId));
    }

    /**
     * Closes the progress dialog and resumes preview and decoding in the nested scanner; if the
     * fragment at R.id.comment is not the scan fragment, only the dialog closes.
     */
    private void restartScan() {
        dissmissProgressDialog();
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.comment);
        if (fragmentById instanceof AddDeviceScanCodeFragment) {
            Fragment fragment = fragmentById.getChildFragmentManager().findFragmentById(R.id.scanFrameId);
            if (fragment instanceof ScanTwoDimensionFragment) {
                ((ScanTwoDimensionFragment) fragment).restartPreviewAndDecode();
            }
        }
    }

}
