/*
 * Exposes a single command dispatcher to React Native JavaScript, plus image-cache and
 * notification helpers. addEvent switches on a command string; getConstants publishes the allowed
 * values under "Commands". Most branches copy keys from the params map into the Business singleton
 * or into PreferencesHelper. The P2P branches forward to LCOpenSDK_LoginManager and settle the
 * promise from its result. Permission requests run on the UI thread through PermissionUtil, and
 * the permission branch turns a short name such as "camera" into a permission group and a prompt
 * string through the two private switch helpers.
 */
package com.calvolor.reactmodule;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvara.permission.PermissionUtil;
import com.velvara.permission.constant.PermissionConstant;
import com.talberel.businesslogic.base.Business;
import com.talberel.entitydefine.DeviceInfo;
import com.example.dhcommonlib.util.PreferencesHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.lorreno.opensdk.LCOpenSDK_LoginManager;
import com.mm.android.adddevicemodule.ui.AddDeviceConfigurationActivity;
import com.calvolor.MainApplication;
import com.calvolor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class NativeBusinessModule extends ReactContextBaseJavaModule {

    /**
     * Each command string is both key and value in the map from getConstants, so JavaScript must
     * pass exactly one of these to addEvent; any other string matches no case and does nothing.
     */
    public static final String JUMP_TO_ADD_DEVICE_MODULE = "jumpToDeviceModule";
    public static final String UPDATE_USER_AUTH_INFO = "updateUserAuthInfo";
    public static final String UPDATE_HOST_INFO = "updateHostInfo";
    public static final String P2P_INIT_SERVER = "p2pInitServer";
    public static final String P2P_ADD_DEVICE = "p2pAddDevice";
    public static final String P2P_GET_P2PPORT = "p2pGetP2pPort";

    public static final String SET_ENABLE_NOTIFICATION = "setEnableRemoteNotifications";
    public static final String REQUEST_PERMISSIONS = "requestPermissions";
    public static final String SET_LECHANAGE_CONFIG = "setLorrenoConfig";

    /**
     * 权限列表
     */
    public static final String CALENDAR = "calendar";
    public static final String CAMERA = "camera";
    public static final String CONTACTS = "contacts";
    public static final String LOCATION = "location";
    public static final String MICROPHONE = "microphone";
    public static final String PHONE = "phone";
    public static final String SENSORS = "sensors";
    public static final String SMS = "sms";
    /**
     * These nine names are matched by both getRequestPermissions and getRequestPermissionsStr, so
     * a new name must be added to both switches or the request is rejected.
     */
    public static final String STORAGE = "storage";

    /**
     * Holds the React application context, used for string resources and by
     * areNotificationsEnabled; most addEvent branches use the current activity instead and skip
     * their writes when there is none.
     */
    public Context mContext;
    public NativeBusinessModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void addEvent(String command, final ReadableMap params, final Promise promise) {
        switch (command) {
            //配网 JUMP_TO_ADD_DEVICE_MODULE -> jumpToDeviceModule
            case JUMP_TO_ADD_DEVICE_MODULE:
                // storeId is saved and the stored device type reset before the permission flow
                // starts, so these writes happen even if the permission is later refused.
                if (params != null && params.hasKey("storeId") && getCurrentActivity() != null) {
                    PreferencesHelper.getInstance(getCurrentActivity()).set("ADD_DEVICE_DEVICE_TYPE", "");
                    PreferencesHelper.getInstance(getCurrentActivity()).set("store_id", params.getString("storeId"));
                }
                // addEvent runs on the React native-modules thread, while the permission prompt
                // and the activity launch below touch the UI, so both are posted to the UI thread.
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //先判断权限
                        PermissionUtil permissionUtil = new PermissionUtil(new PermissionUtil.OnPermissionRequestListener() {
                            @Override
                            public void onPermissionGranted() {
                                // The activity is checked again because the grant callback can
                                // arrive after it is gone. If params has no deviceInfo, a grant
                                // launches nothing.
                                if (getCurrentActivity() != null) {
                                    if (params != null && params.hasKey("deviceInfo")) {
                                        ReadableMap deviceInfo = params.getMap("deviceInfo");
                                        DeviceInfo device = new DeviceInfo();
                                        Intent intent = new Intent();
                                        intent.setClass(getCurrentActivity(), AddDeviceConfigurationActivity.class);
                                        intent.putExtra("lan", true);
                                        intent.putExtra("wlan", true);
                                        intent.putExtra("ADD_DEVICE_INIT", true);
                                        intent.putExtra("isgowifi", true);

                                        // A missing identifyingCode sends an empty REGCODE rather
                                        // than leaving the extra out.
                                        if (deviceInfo.hasKey("identifyingCode"))
                                            intent.putExtra("REGCODE", deviceInfo.getString("identifyingCode"));
                                        else
                                            intent.putExtra("REGCODE","");

                                        if (deviceInfo.hasKey("sn")) {
                                            intent.putExtra("SNCODE", deviceInfo.getString("sn"));
                                            device.setSnCode(deviceInfo.getString("sn"));
                                        }

                                        //设备类型字段
                                        if (deviceInfo.hasKey("deviceType")) {
                                            intent.putExtra("deviceType", deviceInfo.getString("deviceType"));
                                            intent.putExtra("TYPE", deviceInfo.getString("deviceType"));
                                            intent.putExtra("ADD_DEVICE_DEVICE_TYPE", deviceInfo.getString("deviceType"));
                                        } else {
                                            intent.putExtra("deviceType", "");
                                            intent.putExtra("TYPE", "");
                                            intent.putExtra("ADD_DEVICE_DEVICE_TYPE", "");
                                        }

                                        if (deviceInfo.hasKey("ability")) {
                                            device.setAbility(deviceInfo.getString("ability"));
                                        }
                                        //wifiConfigMode配网模式
                                        if (deviceInfo.hasKey("wifiConfigMode")) {
                                            device.setWifiConfigMode(deviceInfo.getString("wifiConfigMode"));
                                        }

                                        //在线设备直接进入输入码页面
                                        if (params.hasKey("isOnline") && params.getBoolean("isOnline")) {
                                            intent.putExtra("IS_GO_TO_CODE_INPUT", true);
                                            intent.putExtra("DEVICE_INFO", device);
                                        }

                                        // The result goes to the current activity's
                                        // onActivityResult with request code 1001, not to this
                                        // module or the promise.
                                        getCurrentActivity().startActivityForResult(intent, 1001);
                                    }
                                }
                            }

                            @Override
                            public void onPermissionDenied() {
                            }

                            @Override
                            public void onPermissionSetting(boolean userSelected) {
                            }
                        });

                            // CALL_PHONE is the only permission asked for before launching. The
                            // denied and settings callbacks above are empty, so a refusal ends the
                            // flow with no launch and no message. With no current activity,
                            // nothing is requested.
                            List<String> permissionList = new ArrayList<>();
                            permissionList.addAll(Arrays.asList(Manifest.permission.CALL_PHONE));
                            if (getCurrentActivity() != null) {
                                permissionUtil.requestPermissions(getCurrentActivity(), permissionList.toArray(new String[permissionList.size()]));
                            }
                    }
                });
                break;
            //更新accessToken、userId等信息 UPDATE_USER_AUTH_INFO -> updateUserAuthInfo
            case UPDATE_USER_AUTH_INFO:
                if (params != null) {

                    // Each credential is applied only when its key is present, so absent keys
                    // leave the earlier values in place.
                    boolean hasAccessToken = params.hasKey("accessToken");
                    String accessToken = hasAccessToken ? params.getString("accessToken") : null;

                    boolean hasLorrenoToken = params.hasKey("accesslechangeToken");
                    String accessLorrenoToken = hasLorrenoToken ? params.getString("accesslechangeToken") : null;

                    if (hasAccessToken) {
                        Business.getInstance().setAppToken(accessToken);
                    }

                    // The Lorreno token is persisted only when an activity exists. Otherwise it
                    // is dropped.
                    if (hasLorrenoToken && getCurrentActivity() != null) {
                        PreferencesHelper.getInstance(getCurrentActivity()).set("accesslechangeToken", accessLorrenoToken);
                    }

                    if (params.hasKey("userId")) {
                        // userId is read as a number and stored as a string, e.g. 42 becomes "42".
                        int userId = params.getInt("userId");
                        Business.getInstance().setUserId(String.valueOf(userId));
                    }
                }
                break;
            //更新host信息 UPDATE_HOST_INFO -> updateHostInfo
            case UPDATE_HOST_INFO:
                if (params != null) {
                    boolean hasHost = params.hasKey("host");
                    String host = hasHost ? params.getString("host") : null;
                    // The host is normalised to end with a slash ("h" becomes "h/", "h/" stays as
                    // is), so the preference and Business hold the same form. Business is updated
                    // even when there is no activity to write the preference.
                    if (host != null) {
                        if (!host.endsWith("/")) {
                            host += "/";
                        }
                        if (getCurrentActivity() != null) {
                            PreferencesHelper.getInstance(getCurrentActivity()).set("HOST_NAME", host);
                        }
                        Business.getInstance().setHost(host);
                    }
                }
                break;
            //初始化P2P服务器 P2P_INIT_SERVER -> p2pInitServer
            case P2P_INIT_SERVER:
                initP2pSvrWithHost(params, promise);
                break;
            //绑定设备 P2P_ADD_DEVICE -> p2pAddDevice
            case P2P_ADD_DEVICE:
                addDevices(params, promise);
                break;
            //获取P2P端口号 P2P_GET_P2PPORT -> p2pGetP2pPort
            case P2P_GET_P2PPORT:
                getP2pPort(params, promise);
                break;
            //设置通知是否开启 SET_ENABLE_NOTIFICATION -> setEnableRemoteNotifications
            case SET_ENABLE_NOTIFICATION:
                if (params != null) {
                    // enable defaults to true when the key is absent, the same default
                    // areNotificationsEnabled uses, so a value that was never set reads as
                    // enabled.
                    boolean enable = true;
                    if (params.hasKey("enable")) {
                        enable = params.getBoolean("enable");
                    }
                    if (getCurrentActivity() != null) {
                        PreferencesHelper.getInstance(getCurrentActivity()).set(MainApplication.NOTIFICATION_ENABLE, enable);
                    }
                }
                break;
                //授权 REQUEST_PERMISSIONS-> requestPermissions
            case REQUEST_PERMISSIONS:
                if (params != null) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // permission stays "" when the key is missing. That maps to no group,
                            // so the request below rejects.
                            boolean hasPermission = params.hasKey("permission");
                            Log.e("30847"+"permission", "permission");
                            String message = "";
                            String permission = "";
                            if(hasPermission){
                                permission = params.getString("permission");

                                Log.e("30847"+"permission:", permission);
                            }
                            if(params.hasKey("alertDes")){
                                message = params.getString("alertDes");
                                Log.e("30847"+"alertDes:", message);
                            }
                            String[] permissionstrs = getRequestPermissions(permission);
                            // An empty alertDes falls back to the localised text for the
                            // permission. For an unknown name that text is null, but
                            // requestAllPermissions rejects before using it.
                            if(message.length() <= 0){
                                message = getRequestPermissionsStr(permission);
                            }
                            requestAllPermissions(permissionstrs, message,
                             promise);
                        }
                    });
                }
                break;
            case SET_LECHANAGE_CONFIG:
                if (params != null) {
                    // androidCode goes to setClientSafeCode and realmName to setLCHost, each only
                    // when present; unlike updateHostInfo, realmName gets no trailing-slash
                    // normalisation and is not saved to preferences.
                    boolean hasAppKey = params.hasKey("androidCode");
                    boolean hasHost = params.hasKey("realmName");

                    if (hasAppKey) {

                        Business.getInstance().setClientSafeCode(params.getString("androidCode"));
                    }

                    if (hasHost) {
                        String host = params.getString("realmName");
                        Business.getInstance().setLCHost(host);
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // The commands are nested under "Commands", so JavaScript reads them as
        // NativeBusiness.Commands.<name>; every key equals its value.
        final Map<String, Object> constants = new HashMap<>();
        final Map<String, Object> commandFields = new HashMap<>();
        commandFields.put(JUMP_TO_ADD_DEVICE_MODULE, JUMP_TO_ADD_DEVICE_MODULE);
        commandFields.put(UPDATE_USER_AUTH_INFO, UPDATE_USER_AUTH_INFO);
        commandFields.put(UPDATE_HOST_INFO, UPDATE_HOST_INFO);
        commandFields.put(P2P_INIT_SERVER, P2P_INIT_SERVER);
        commandFields.put(P2P_ADD_DEVICE, P2P_ADD_DEVICE);
        commandFields.put(P2P_GET_P2PPORT, P2P_GET_P2PPORT);
        commandFields.put(SET_ENABLE_NOTIFICATION, SET_ENABLE_NOTIFICATION);
        commandFields.put(REQUEST_PERMISSIONS, REQUEST_PERMISSIONS);
        commandFields.put(SET_LECHANAGE_CONFIG, SET_LECHANAGE_CONFIG);
        constants.put("Commands", commandFields);
        return constants;
    }

    @ReactMethod
    public void clearImgCache(Callback success, Callback error) {
        try {
            // Memory and disk caches are cleared, then clearCaches clears both again. Any
            // exception reports through the error callback with a fixed message, so exactly one
            // callback fires.
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.clearMemoryCaches();
            imagePipeline.clearDiskCaches();
            imagePipeline.clearCaches();
            success.invoke("删除成功");
        }catch (Exception e){
            error.invoke("删除失败");
        }
    }


    @ReactMethod
    public void getImgCache(Callback success, Callback error) {
        try {
            // The disk cache is trimmed to its minimum before its size is read, so the reported
            // value is the size after trimming, sent as a decimal string, e.g. 2048 becomes
            // "2048".
            Fresco.getImagePipelineFactory().getMainFileCache().trimToMinimum();
            success.invoke("" + Fresco.getImagePipelineFactory().getMainFileCache().getSize());
        }catch (Exception e){
            e.printStackTrace();
            error.invoke("获取失败");
        }
    }

    @ReactMethod
    public void areNotificationsEnabled(Callback success, Callback error) {
        try {
            // The preference is read through mContext, so this works without a current activity;
            // if it was never set, it reads true. On exception, the error callback gets the same
            // text as clearImgCache's failure.
            success.invoke(PreferencesHelper.getInstance(mContext).getBoolean(MainApplication.NOTIFICATION_ENABLE, true));
        } catch (Exception e) {
            error.invoke("删除失败");
        }
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name, and its constants as
        // NativeBusiness.Commands.
        return "NativeBusiness";
    }

    /**
     * 使用服务器host名创建平台服务
     *
     * @param params
     */
    private void initP2pSvrWithHost(ReadableMap params, Promise promise) {
        if (params != null) {
            // Missing keys fall back to "", port 0 and relay false. An SDK result of 0 resolves
            // with null; any other value rejects with an empty code.
            String svrHost = params.hasKey("svrHost") ? params.getString("svrHost") : "";
            int svrPort = params.hasKey("svrPort") ? params.getInt("svrPort") : 0;
            String userName = params.hasKey("userName") ? params.getString("userName") : "";
            String passWord = params.hasKey("passWord") ? params.getString("passWord") : "";
            boolean isRelay = params.hasKey("isRelay") ? params.getBoolean("isRelay") : false;
            int result = LCOpenSDK_LoginManager.getInstance().initP2pSvrWithHost(svrHost, svrPort,
                    userName, passWord, isRelay);
            if (result == 0) {
                promise.resolve(null);
            }
            else {
                promise.reject("");
            }
        }
    }

    /**
     * 绑定设备
     *
     * @param params
     */
    private void addDevices(ReadableMap params, Promise promise) {
        if (params != null) {
            String token = params.hasKey("token") ? params.getString("token") : "";
            // devicesJsonStr is read as an array and passed in its string form; token defaults to
            // "". An SDK return of 0 resolves, anything else rejects.
            String devicesJsonStr = params.hasKey("devicesJsonStr") ? params.getArray("devicesJsonStr").toString() : "";
            if (LCOpenSDK_LoginManager.getInstance().addDevices(token, devicesJsonStr) == 0) {
                promise.resolve(null);
            }
            else {
                promise.reject("");
            }
        }
    }

    /**
     * 获取P2P端口号
     *
     * @param params
     */
    private void getP2pPort(ReadableMap params, Promise promise) {
        if (params != null) {
            String deviceJsonStr = params.hasKey("deviceJsonStr") ? params.getString("deviceJsonStr") : "";
            int timeout = params.hasKey("timeout") ? params.getInt("timeout") : 0;
            // timeout defaults to 0 and deviceJsonStr to "". The port is resolved exactly as the
            // SDK returns it, with no check that turns a value into a rejection.
            int p2pPort = LCOpenSDK_LoginManager.getInstance().getP2PPort(deviceJsonStr, timeout);
            promise.resolve(p2pPort);
        }
    }

    /**
     * 动态获取权限
     */

    private void requestAllPermissions(String[] requestPermissions, String message, final Promise promise) {
        // null means the permission name was not recognised, so nothing is requested and the
        // promise rejects. Otherwise it resolves true when granted, false when refused.
        if (requestPermissions == null) {
            promise.reject("");
            return;
        }

        // A grant resolves true and a refusal resolves false; the settings callback only logs.
        PermissionUtil permissionUtil = new PermissionUtil(new PermissionUtil.OnPermissionRequestListener() {
            @Override
            public void onPermissionGranted() {
                Log.e("30847", "onPermissionGranted");
                promise.resolve(true);
            }

            @Override
            public void onPermissionDenied() {
                Log.e("30847", "onPermissionDenied");
                promise.resolve(false);
            }

            @Override
            public void onPermissionSetting(boolean userSelected) {
                Log.e("30847", "onPermissionSetting");
            }
        });
        // The permission array, the app-name resource string and the prompt message are handed to
        // PermissionUtil together, with the current activity as host.
        List<String> permissionList = new ArrayList<>();
        permissionList.addAll(Arrays.asList(requestPermissions));
        permissionUtil.checkAndRequestPermissions(getCurrentActivity(),
                mContext.getResources().getString(R.string.retail_app_name),
                permissionList.toArray(new String[permissionList.size()]), message);
    }

    /**
     * Returns null for any name outside the nine constants, including the "" default;
     * requestAllPermissions treats null as the signal to reject.
     */
    private String[] getRequestPermissions(String permission) {

        switch (permission) {
            case CALENDAR:
                return PermissionConstant.CALENDAR;
            case CAMERA:
                return PermissionConstant.CAMERA;
            case CONTACTS:
                return PermissionConstant.CONTACTS;
            case LOCATION:
                return PermissionConstant.LOCATION;
            case MICROPHONE:
                return PermissionConstant.MICROPHONE;
            case PHONE:
                return PermissionConstant.PHONE;
            case SENSORS:
                return PermissionConstant.SENSORS;
            case SMS:
                return PermissionConstant.SMS;
            case STORAGE:
                return PermissionConstant.STORAGE;
        }
        return null;
    }

  /**
   * Matches the same names as getRequestPermissions and gives the localised prompt for each; an
   * unknown name gives null.
   */
  private String getRequestPermissionsStr(String permission) {

    switch (permission) {
    case CALENDAR:
      return mContext.getResources().getString(R.string.permissions_calendar);
    case CAMERA:
      return mContext.getResources().getString(R.string.permissions_camera);
    case CONTACTS:
      return mContext.getResources().getString(R.string.permissions_contact);
    case LOCATION:
      return mContext.getResources().getString(R.string.permissions_loaction);
    case MICROPHONE:
      return mContext.getResources().getString(R.string.permissions_microphone);
    case PHONE:
      return mContext.getResources().getString(R.string.permissions_phone);
    case SENSORS:
      return mContext.getResources().getString(R.string.permissions_sensors);
    case SMS:
      return mContext.getResources().getString(R.string.permissions_sms);
    case STORAGE:
      return mContext.getResources().getString(R.string.permissions_storage);
    }
    return null;
  }

}
