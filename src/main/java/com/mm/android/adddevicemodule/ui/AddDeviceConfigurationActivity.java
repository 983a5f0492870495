/*
 * Hosts the add-device flow as a title bar over one fragment container, choosing the first step
 * from intent extras and then swapping step fragments as the user goes on. Each step is placed
 * with replace under the tag "STEP", so one step at a time fills the container. Fragments drive
 * the title bar indirectly by posting HeaderEvent objects, which onEvent turns into changes to the
 * right-hand label that switches between wired and wireless setup. The flags read in initData
 * decide whether that switch is offered, and the back button is routed to the visible step before
 * the activity finishes with a result.
 */
package com.mm.android.adddevicemodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talberel.base.BaseFragmentActivity;
import com.talberel.entitydefine.DeviceInfo;
import com.talberel.entitydefine.DeviceModelInfo;
import com.talberel.event.HeaderEvent;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.example.dhcommonlib.util.UIHelper;
import com.mm.android.lc.adddevicemodule.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddDeviceConfigurationActivity extends BaseFragmentActivity {
    /**
     * Filled by initTitleView; until then they are null, which is why the title setters check for
     * null before use.
     */
    private LinearLayout mTitleLeftLl,mTitleCenterLl,mTitleRightLl;
    /**
     * Whether a switch to the wireless (AddStepsByWlanFragment) step is allowed; read from the
     * "wlan" extra and forced to true by goToWifiConfig.
     */
    private boolean mIsSmartconfig = false;
    /**
     * Whether a switch to the wired (AddStepsByLanFragment) step is allowed; read from the "lan"
     * extra and forced to false by goToWifiConfig.
     */
    private boolean mIsLan = false;
    /**
     * Device type handed back to the caller and stored in preferences on success; stays "" when
     * the extra is absent.
     */
    private String mDeviceModel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // Registration happens before initTitleView, so an event delivered in between would find
        // null title views; the setters' null checks cover that window.
        EventBus.getDefault().register(this);
        initData();
        initTitleView();
        // On recreation the fragment manager restores the current step, so adding a new step here
        // would put a second one over it. The method returns before choosing a step.
        if(savedInstanceState != null){
            return;
        }
        // The checks run in a fixed priority: offline Wi-Fi reconfiguration, AP device, code
        // input, rename, error, then normal configuration. Only the first true flag counts, so an
        // intent carrying both "IS_GO_TO_RENAME" and "error_des" opens the rename step.
        if(isWifiConfigForOffLineDevice()){
            // Extras are known to be non-null here because isWifiConfigForOffLineDevice returned
            // true; if "deviceinfo" is missing no step is added and the container stays empty.
            DeviceInfo deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("deviceinfo");
            if(deviceInfo != null){
                // No model info is passed, so the wireless step receives only "wifi_config",
                // "SNCODE" and "TYPE".
                goToWifiConfig(deviceInfo,null);
            }
        }else if(isAddApDevice()){
            goToAddAlarmPIR();
        }else if(isGoToRegCodeInput()){
            goToStep2InputValidCode();
        }else if(isGoToRename()){
            goToStep3Rename();
        }else if(isGoToErrorFragment()){
            goToErrorFragment();
        }else{
            goToConfiguration();
        }
    }

    /**
     * Runs on the main thread, as all title views must be touched there. Ids with no matching
     * branch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeaderEvent event) {
        if (null == event) {
            return;
        }

        if (event.getEventId() == R.id.add_device_init_right_title) {// 初次展示Title右侧文字
            initRightTitle(event);
        } else if (event.getEventId() == R.id.add_device_init_right_title_enable) {// 刷新右侧文字展示和Enable状态
            initRightTitleEnable();
        } else if (event.getEventId() == R.id.add_device_right_title_visibilty) {
            setTitleRightVisibility(false);
        }  else if (event.getEventId() == R.id.add_device_right_title_enable_true) {
            setRightTitleEnable(event);
        } else if (event.getEventId() == R.id.add_device_right_title_text_change) {// Title右侧文字修改
            setTitleTextRight(event.getInt("right_title_resid"));
        } else if (event.getEventId() == R.id.add_device_config_right_title_enable_false) {
            setTitleRightEnable(false);
        } else if( event.getEventId() == R.id.add_device_back_home){ // 退回主页
            // The event's object is expected to be the fragment whose arguments supply the result
            // data.
            addSuccessFragmentBackPress((Fragment)event.getObject());
        }else if (event.getEventId() == R.id.add_device_init_title_center) {
            initTitleCenter(event);
        }
    }

    private void initData(){
        if (getIntent()==null||getIntent().getExtras()==null){
            return;
        }
        // Missing booleans read as false, so a caller that omits "lan" or "wlan" gets no mode
        // switch in the title bar.
        mIsLan =  getIntent().getExtras().getBoolean("lan");
        mIsSmartconfig = getIntent().getExtras().getBoolean("wlan");
        mDeviceModel = getIntent().getExtras().getString("ADD_DEVICE_DEVICE_TYPE","");
    }

    private void initTitleCenter(HeaderEvent event) {
        int id = event.getInt("HEADER_CENTER_TEXT_CHANGE");
        // A zero id is skipped, so an event without "HEADER_CENTER_TEXT_CHANGE" leaves the current
        // title in place.
        if(id != 0){
            setTitleTextCenter(id);
        }
    }

    /**
     * The event's "lan" flag names the step now shown, and the right label offers the other mode.
     * It is made visible only when that other mode is supported: on the wireless step the wired
     * flag decides, and on the wired step the wireless flag decides.
     */
    private void initRightTitle(HeaderEvent event) {
        // Offline reconfiguration is wireless only, so the switch is hidden and the title names
        // Wi-Fi.
        if(isWifiConfigForOffLineDevice()){
            setTitleTextCenter(R.string.dev_manager_detail_wifi);
            setTitleRightVisibility(false);
            return;
        }

        setTitleTextCenter(R.string.add_devices);
        if(!event.getBoolean("lan")){
            if(isLanSupported()){
                setTitleRightVisibility(true);
            }else {
                setTitleRightVisibility(false);
            }
        }else {
            if(isSmartconfigSupported()){
                setTitleRightVisibility(true);
            }else {
                setTitleRightVisibility(false);
            }
        }
    }

    /**
     * Can only disable the switch, never enable it. The step is found by the "STEP" tag that every
     * transaction in this class uses.
     */
    private void initRightTitleEnable() {
        Fragment configFragment = getSupportFragmentManager().findFragmentByTag("STEP");
        if(configFragment != null && configFragment instanceof AddStepsByWlanFragment){
            if(!isLanSupported()){
                setTitleRightEnable(false);
            }
        }else if(configFragment != null && configFragment instanceof AddStepsByLanFragment){
            if(!isSmartconfigSupported()){
                setTitleRightEnable(false);
            }
        }
    }

    /**
     * Mirror of initRightTitleEnable: it only enables, and only when the mode opposite to the
     * current step is supported.
     */
    private void setRightTitleEnable(HeaderEvent event){
        if(!event.getBoolean("lan")){
            if(isLanSupported()){
                setTitleRightEnable(true);
            }
        }else{
            if(isSmartconfigSupported()){
                setTitleRightEnable(true);
            }
        }
    }
    /**
     * 是否为配置离线设备
     */
    private boolean isWifiConfigForOffLineDevice(){
        if (getIntent() == null || getIntent().getExtras() == null) return false;
        return getIntent().getExtras().getBoolean("wifi_config");
    }

    /**
     * 是否添加AP设备
     */
    private boolean isAddApDevice(){
        if (getIntent() == null || getIntent().getExtras() == null) return false;
        return getIntent().getExtras().getBoolean("IS_ADD_AP_DEVICE");
    }

    private boolean isGoToRegCodeInput(){
        if (getIntent() == null || getIntent().getExtras() == null) return false;
        return getIntent().getExtras().getBoolean("IS_GO_TO_CODE_INPUT");
    }

    private boolean isGoToRename(){
        if (getIntent() == null || getIntent().getExtras() == null) return false;
        return getIntent().getExtras().getBoolean("IS_GO_TO_RENAME");
    }

    private boolean isGoToErrorFragment(){
        if (getIntent() == null || getIntent().getExtras() == null) return false;
        // Uses presence of the key rather than its value, so even an empty description routes to
        // the error step.
        return getIntent().getExtras().containsKey("error_des");
    }
    /**
     * 标题栏处理动作
     */
    private void initTitleView(){
        mTitleLeftLl = findViewById(R.id.ll_title_left);
        mTitleCenterLl = findViewById(R.id.ll_title_center);
        mTitleRightLl = findViewById(R.id.ll_title_right);
        mTitleLeftLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackHome();
            }
        });
        mTitleRightLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The step in the container decides the direction. The wireless step and both help
                // pages switch to wired, and the wired step switches to wireless; any other step
                // ignores the tap. The current arguments are passed on so the new step keeps the
                // same device data.
                Fragment configFragment = getSupportFragmentManager().findFragmentById(R.id.comment);
                if(configFragment == null) return;
                if (configFragment instanceof AddStepsByWlanFragment
                        || configFragment instanceof AddStep2HelpFragment
                        || configFragment instanceof AddStep2HelpSolutionFragment) {
                    goToLanFragment(configFragment.getArguments());
                } else if (configFragment instanceof AddStepsByLanFragment) {
                    goToWlanFragment(configFragment.getArguments());
                }
            }
        });
    }

    /**
     * 是否支持Wi-Fi配置，此参数决定标题栏文案设置
     */
    private boolean isSmartconfigSupported(){
     
        return mIsSmartconfig;
    }

    /**
     * 是否支持有线配置，此参数决定标题栏文案展示
     */
    private boolean isLanSupported(){
        return mIsLan;
     
    }
    /**
     * 设置标题栏右侧可用状态
     */
    private void setTitleRightEnable(boolean enable){
        if(mTitleRightLl != null){
            UIHelper.setEnabledEX(enable,mTitleRightLl);
        }
    }

    /**
     * 设置标题栏右侧文字显示状态
     */
    private void setTitleRightVisibility(boolean visible){
        if(mTitleRightLl != null){
            // INVISIBLE rather than GONE keeps the label's space, so the title layout does not
            // shift when the switch is hidden.
            mTitleRightLl.findViewById(R.id.tv_title_right).setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * 设置标题栏右侧文案
     */
    private void setTitleTextRight(int res_id){
        if(mTitleRightLl != null){
            ((TextView)mTitleRightLl.findViewById(R.id.tv_title_right)).setText(res_id);
            // Clearing the background with 0 lets plain text show where an image background might
            // otherwise sit; the same is done for the centre title.
            mTitleRightLl.findViewById(R.id.tv_title_right).setBackgroundResource(0);
        }
    }

    /**
     * 设置标题栏中间文案
     */
    private void setTitleTextCenter(int res_id){
        if(mTitleCenterLl != null){
            mTitleCenterLl.findViewById(R.id.tv_title_center).setBackgroundResource(0);
            ((TextView)mTitleCenterLl.findViewById(R.id.tv_title_center)).setText(res_id);
        }
    }

    @Override
    public void onBackPressed() {
        goBackHome();
    }

    /**
     * Pushed entries are popped first. With an empty back stack, back is passed to the visible
     * step: for an AddStepsBaseFragment the inner child container is checked, and step-two screens
     * handle back themselves. Success screens return a result, and anything else, including an
     * empty container, finishes the activity.
     */
    private void goBackHome(){
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.comment);
            if(currentFragment instanceof AddStepsBaseFragment){
                Fragment fragment = ((AddStepsBaseFragment)currentFragment).getChildFragmentManager().findFragmentById(R.id.fragment_comment);
                if(fragment instanceof AddStep2SmartConfigFragment){
                    ((AddStep2SmartConfigFragment)fragment).onBackPressed();
                }else if(fragment instanceof AddStep2ByLanFragment){
                    ((AddStep2ByLanFragment)fragment).onBackPressed();
                }else if(fragment instanceof AddStep2ForApFragment){
                    ((AddStep2ForApFragment)fragment).onBackPressed();
                } else if(fragment instanceof AddStep3EndFragment){
                    addSuccessFragmentBackPress(fragment);
                }
                else{
                    finish();
                }
            }else if(currentFragment instanceof AddStep3EndFragment){
                addSuccessFragmentBackPress(currentFragment);
            }
            else{
                finish();
            }
        }
    }

    /**
     * 添加设备成功返回
     */
    private void addSuccessFragmentBackPress(Fragment fragment){
        // For offline reconfiguration the Wi-Fi name and type are returned only when the
        // fragment's arguments hold a non-empty "SSID"; otherwise the result intent carries no
        // extras. Either path stores the device type in preferences, clears it here or sets it to
        // mDeviceModel below, and ends with RESULT_OK.
        if(isWifiConfigForOffLineDevice()){
            Intent intent = new Intent();
            Bundle bundle = fragment.getArguments();
            if(bundle != null && !TextUtils.isEmpty(bundle.getString("SSID"))) {
                intent.putExtra("wifiName",bundle.getString("SSID"));
                intent.putExtra("deviceType",bundle.getString("TYPE"));
            }
            PreferencesHelper.getInstance(this).set("ADD_DEVICE_DEVICE_TYPE","");
            setResult(RESULT_OK,intent);
        }else{
            Intent intent = new Intent();
            intent.putExtra("ADD_DEVICE_DEVICE_TYPE",mDeviceModel);
            PreferencesHelper.getInstance(this).set("ADD_DEVICE_DEVICE_TYPE",mDeviceModel);
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    /**
     * 开始配网
     */
    private void goToConfiguration() {
        AddStepsBaseFragment fragment;
        // Without extras the empty bundle stands for them, so the wired step opens with no data.
        if (getIntent().getExtras() == null) getIntent().putExtras(new Bundle());
        // "isgowifi" picks the wireless step; when it is absent, getBoolean yields false and the
        // wired step opens.
        if (getIntent().getExtras().getBoolean("isgowifi")) {
            fragment = new AddStepsByWlanFragment();
        } else {
            fragment = new AddStepsByLanFragment();
        }

        // Keys missing from the intent are copied as null strings, or false for "ADD_DEVICE_INIT",
        // so the step must cope with absent values.
        Bundle bundle = new Bundle();
        bundle.putString("REGCODE", getIntent().getExtras().getString("REGCODE"));
        bundle.putString("SNCODE", getIntent().getExtras().getString("SNCODE"));
        bundle.putString("TYPE", getIntent().getExtras().getString("TYPE"));
        bundle.putString("MODEL_NAME", getIntent().getExtras().getString("MODEL_NAME"));
        bundle.putBoolean("ADD_DEVICE_INIT", getIntent().getExtras().getBoolean("ADD_DEVICE_INIT"));
        bundle.putString("picurl", getIntent().getExtras().getString("picurl"));
        bundle.putString("caption", getIntent().getExtras().getString("caption"));
        bundle.putString("furtherHelp", getIntent().getExtras().getString("furtherHelp"));
        bundle.putString("logourl", getIntent().getExtras().getString("logourl"));
        bundle.putString("reset_caption",getIntent().getExtras().getString("reset_caption"));
        bundle.putString("reset_picurl",getIntent().getExtras().getString("reset_picurl"));
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the step be shown even after state was saved, at the cost
        // that such a commit may not survive recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment, "STEP").commitAllowingStateLoss();
    }

    private void goToLanFragment(Bundle bundle) {
        // When wired setup is not supported the tap does nothing, even if the label happened to be
        // visible.
        if(mIsLan){
            changeConfigDeviceWifiToWireless(false,bundle);
        }
    }

    private void goToWlanFragment(Bundle bundle) {
        if(mIsSmartconfig){
            changeConfigDeviceWifiToWireless(true,bundle);
        }
    }

    private void changeConfigDeviceWifiToWireless(boolean isGoToWlan, Bundle bundle){
        AddStepsBaseFragment fragment;
        if (isGoToWlan) {
            fragment = new AddStepsByWlanFragment();
        } else {
            fragment = new AddStepsByLanFragment();
        }
        fragment.setArguments(bundle);
        // Drops the top back-stack entry, if any, before the replace, so the switched-to step is
        // not left under a stale pushed page.
        getSupportFragmentManager().popBackStack();
        // Reusing the "STEP" tag keeps initRightTitleEnable able to find the new step.
        getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment, "STEP").commitAllowingStateLoss();
    }

    private void goToStep2InputValidCode(){
        AddStep2InputValidCodeFragment fragment = new AddStep2InputValidCodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString("SNCODE", getIntent().getExtras().getString("SNCODE"));
        bundle.putString("REGCODE", getIntent().getExtras().getString("REGCODE"));
        bundle.putSerializable("DEVICE_INFO", getIntent().getExtras().getSerializable("DEVICE_INFO"));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment, "STEP").commitAllowingStateLoss();
    }

    private void goToStep3Rename(){
        AddStep3EndFragment fragment = new AddStep3EndFragment();

        Bundle bundle = new Bundle();
        bundle.putString("SNCODE", getIntent().getExtras().getString("SNCODE"));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment, "STEP").commitAllowingStateLoss();
    }


    private void goToErrorFragment(){
        AddStepsSecurityErrorFragment fragment = new AddStepsSecurityErrorFragment();

        Bundle bundle = new Bundle();
        // A missing "error_code" reads as 0.
        bundle.putString("error_des", getIntent().getExtras().getString("error_des"));
        bundle.putInt("error_code",getIntent().getExtras().getInt("error_code"));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment, "STEP").commitAllowingStateLoss();
    }

    private void goToWifiConfig(DeviceInfo deviceInfo,DeviceModelInfo deviceModelInfo){
        // Forcing wired off and wireless on means a later tap on the right label cannot leave the
        // wireless step, because goToLanFragment requires mIsLan.
        mIsLan = false;
        mIsSmartconfig = true;
        AddStepsByWlanFragment fragment = new AddStepsByWlanFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wifi_config",true);
        bundle.putString("SNCODE",deviceInfo.getSnCode());
        bundle.putString("TYPE",deviceInfo.getMode());
        if(deviceModelInfo != null){
            ArrayList<DeviceModelInfo.PicUrlAndCaption> mPicturesList = (ArrayList<DeviceModelInfo.PicUrlAndCaption>) deviceModelInfo.getPicUrlAndCaption();
            bundle.putString("MODEL_NAME",deviceModelInfo.getModelName());
            bundle.putBoolean("ADD_DEVICE_INIT",true);
            // The first picture supplies the image, caption and help text, and a second picture,
            // when present, supplies the logo. With a one-item list, for example, "logourl" is
            // never set.
            if (mPicturesList.size()>0 && mPicturesList.get(0) != null) {
                bundle.putString("picurl", mPicturesList.get(0).getPicUrl());
                bundle.putString("caption", mPicturesList.get(0).getCaption());
                bundle.putString("furtherHelp",mPicturesList.get(0).getFurtherHelp());
                if(mPicturesList.size()>1 && mPicturesList.get(1) != null) {
                    bundle.putString("logourl", mPicturesList.get(1).getPicUrl());
                }
            }

            List<DeviceModelInfo.PicUrlAndCaption> moreDescList = deviceModelInfo.getMoreDesc();
            // Only the first extra description is used, as the reset instructions.
            if(moreDescList.size()>0 && moreDescList.get(0) != null){
                bundle.putString("reset_caption",moreDescList.get(0).getCaption());
                bundle.putString("reset_picurl",moreDescList.get(0).getPicUrl());
            }
        }
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment, "STEP").commitAllowingStateLoss();
    }

    private void goToAddAlarmPIR(){
        AddAlarmPIRFragment fragment = new AddAlarmPIRFragment();

        Bundle bundle = new Bundle();
        bundle.putString("SNCODE", getIntent().getExtras().getString("SNCODE"));
        bundle.putString("TYPE", getIntent().getExtras().getString("TYPE"));
        bundle.putString("logourl", getIntent().getExtras().getString("logourl"));
        // Unlike the configuration steps, this step also receives a "coverurl" image.
        bundle.putString("coverurl", getIntent().getExtras().getString("coverurl"));
        bundle.putString("MODEL_NAME",getIntent().getExtras().getString("MODEL_NAME"));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment, "STEP").commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reaching an activity that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
