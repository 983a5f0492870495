/*
 * Bridges a device-adding flow to JavaScript. searchUninitDevice stores the matching device's
 * network info in mDeviceNetInfoEx, which initDevice then needs. connectDeviceHotWifi joins the
 * device's hotspot and records its SSID in the shared DeviceAddModel cache. getWifiList and
 * setDeviceWifiConfig then talk to the device at the hotspot's gateway IP, and the phone returns
 * to its earlier network. State passes between calls through instance fields and that cache, so
 * the calls depend on this order; startSmartConfig and stopSmartConfig are a separate path through
 * LCSmartConfig. Several methods block the calling thread with Thread.sleep.
 */
package com.talberel.rnadddevice;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.talberel.rnadddevice.base.LCBusinessHandler;
import com.talberel.rnadddevice.base.NetSDKLib;
import com.talberel.rnadddevice.model.DeviceAddHelper;
import com.talberel.rnadddevice.model.DeviceAddInfo;
import com.talberel.rnadddevice.model.DeviceAddModel;
import com.talberel.rnadddevice.model.WlanInfo;
import com.talberel.rnadddevice.module.DeviceSearchModule;
import com.talberel.rnadddevice.util.DHWifiUtil;
import com.talberel.rnadddevice.util.LogUtil;
import com.talberel.rnadddevice.util.WifiUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.lorreno.common.configwifi.LCSmartConfig;

import java.io.File;
import java.util.List;

public class RNReactNativeAdddeviceModule extends ReactContextBaseJavaModule {

  /**
   * Root folder on external storage, ending in a separator: the external storage directory
   * followed by cloud and a separator.
   */
  private static String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + "cloud" + File.separator;
  private static final String VOICE_CONFIG_FILE_NAME = "Audiopair.wav";

  /**
   * Sub-folder names under ALBUM_PATH; startSmartConfig uses index 5, "cache".
   */
  private static String[] dirFolder = {//相册目录.
          "snapshot", //截图
          "video", // 视频文件
          "mp4", // mp4相关影片
          "thumb", // 缩略图
          "facedetection",
          "cache", //缓存目录
          "temp"
  };
  boolean mBinding; //绑定变量
  boolean mConnectResult; //是否已经连接上
  WifiUtil mWifiUtil;
  DHWifiUtil mDHWifiUtil;
  WlanInfo mCurWlanInfo ; //保存要配置wifi的信息
  /**
   * Network info of the device last matched by searchUninitDevice; initDevice reads its MAC and
   * reset-way bits, so a matching search must have succeeded first.
   */
  DEVICE_NET_INFO_EX mDeviceNetInfoEx;
  /**
   * Picks the branch in getWifiList and setDeviceWifiConfig: true uses the fixed credential and
   * connectWifi4Sc, false uses the cached device password and connectWifi.
   */
  private boolean mIsNotNeedLogin = true;
  private final ReactApplicationContext reactContext;
  private DeviceSearchModule mDeviceSearchModule;
  public RNReactNativeAdddeviceModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // The SDK is initialised per module instance before the helpers are built;
    // onCatalystInstanceDestroy releases it.
    NetSDKLib.getInstance().init();
    this.reactContext = reactContext;
    mDeviceSearchModule = new DeviceSearchModule(reactContext);
    mWifiUtil = new WifiUtil(reactContext);
    mDHWifiUtil = new DHWifiUtil(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name through NativeModules.
    return "RNReactNativeAdddevice";
  }
  /**
   * Handle given to INetSDK.StopSearchDevices in dispatchConnectResult; zero means there is
   * nothing to stop there.
   */
  public long lDevSearchHandle = 0;

  /* 搜索设备 */
  @ReactMethod
  public void searchUninitDevice(String deviceSn, Promise promise) {
    // The serial goes into the shared DeviceAddInfo cache and is also the value results are
    // matched against below.
    DeviceAddInfo mAddInfo = DeviceAddModel.newInstance().getDeviceInfoCache();
    mAddInfo.setDeviceSn(deviceSn);
    Log.e("30847", "StartSearchDevices: stop");
    // Any earlier search is stopped and the thread waits 3 s before a new one starts, so this call
    // blocks its thread for at least that long.
    mDeviceSearchModule.stopSearchDevices();
    try {
      Thread.sleep(3000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // A one-element array lets the callback and the timeout runnable share a flag that a captured
    // local could not change.
    final boolean[] found = {false};
    Log.e("30847", "StartSearchDevices: start");
    // Called once for each device the search reports. Only the device whose serial matches deviceSn
    // and that uses IPv4 resolves the promise.
    CB_fSearchDevicesCB cb = new CB_fSearchDevicesCB() {
      @Override
      public void invoke(DEVICE_NET_INFO_EX deviceNetInfoEx) {
        if (deviceNetInfoEx == null) {
          Log.e("30847", "StartSearchDevices: null");
          return;
        }
        // szSerialNo is a fixed-size byte field; trim removes trailing padding, including zero
        // bytes, so the text can be compared with deviceSn.
        String serialNo = new String(deviceNetInfoEx.szSerialNo).trim();
        Log.e("30847", "StartSearchDevices:" + serialNo);
        if (deviceNetInfoEx == null) return;
        if (!serialNo.equals(deviceSn)) return;
        // only IPv4 devices
        if (deviceNetInfoEx.iIPVersion != 4)
          return;

        Log.e("30847", "StartSearchDevices success:" + serialNo);
        found[0] = true;
        mDeviceNetInfoEx = deviceNetInfoEx;
        // Only the low two bits hold the init state. For example, byInitStatus 6 (binary 110)
        // masks to 2, DEVICE_INITED, so hasInited is true; a masked 3 matches no branch and
        // resolves an empty map.
        int status = mDeviceNetInfoEx.byInitStatus & 0x03;
        WritableMap map = new WritableNativeMap();
        Log.e("30847", "StartSearchDevices initStatus:" + status);
        if (status == DEVICE_UNABLE_INIT) {
          // 设备不支持softAp自动初始化(直连)
          map.putBoolean("hasInited", true);
        } else if (status == DEVICE_NOT_INIT) {
          // 未初始化
          map.putBoolean("hasInited", false);
        } else if (status == DEVICE_INITED) {
          // 已初始化
          map.putBoolean("hasInited", true);
        }
        promise.resolve(map);
      }
    };
    // Each call overwrites this with its own callback.
    mSearchCB = cb;
    mDeviceSearchModule.startSearchDevices(cb);
    // Without a match in time the promise rejects, and the search stops unless a later one
    // has replaced it.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        // The rejection carries an empty message, and it comes SEARCH_TIME_OUT (5 s) after the
        // search started.
        if (!found[0]) {
          if (mSearchCB == cb) {
            mDeviceSearchModule.stopSearchDevices();
          }
          promise.reject("");
        }
      }
    }, SEARCH_TIME_OUT);
  }

  /**
   * Values of byInitStatus & 0x03 tested in searchUninitDevice.
   */
  private final int DEVICE_UNABLE_INIT = 0;
  private final int DEVICE_NOT_INIT = 1;
  private final int DEVICE_INITED = 2;
  // as long as the add-device pages give the same search
  private final int SEARCH_TIME_OUT = 5000;
  private CB_fSearchDevicesCB mSearchCB;

  @ReactMethod
  public void initDevice(final String sn, final String pwd, final Promise promise) {
    // The password is cached in DeviceAddInfo, where getWifiList reads it when mIsNotNeedLogin is
    // false.
    DeviceAddInfo mAddInfo = DeviceAddModel.newInstance().getDeviceInfoCache();
    mAddInfo.setDevicePwd(pwd);
    NET_IN_INIT_DEVICE_ACCOUNT deviceAccount = new NET_IN_INIT_DEVICE_ACCOUNT();

    // Bytes are copied from index 0 into the SDK's fixed-size arrays; each source must fit its
    // target array.
    System.arraycopy(mDeviceNetInfoEx.szMac, 0, deviceAccount.szMac, 0,
            mDeviceNetInfoEx.szMac.length);

    // 这里固定为admin
    String userName = "admin";

    System.arraycopy(userName.getBytes(), 0, deviceAccount.szUserName, 0,
            userName.getBytes().length);
    System.arraycopy(pwd.getBytes(), 0, deviceAccount.szPwd, 0,
            pwd.getBytes().length);
    // (byPwdResetWay >> 1) & 1 tests bit 1. For example, 0x01 gives 0 and fills szCellPhone, while
    // 0x02 gives 1 and fills szMail; the device's own byPwdResetWay is then copied across
    // unchanged.
    if (((mDeviceNetInfoEx.byPwdResetWay) >> 1 & 0x1) == 0) {
      // 设置手机号
      String cellPhone = "13000000000";
      System.arraycopy(cellPhone.getBytes(), 0,
              deviceAccount.szCellPhone, 0, cellPhone.getBytes().length);
    } else if (((mDeviceNetInfoEx.byPwdResetWay) >> 1 & 0x1) == 1) {
      // 设置邮箱
      String mail = "13000000000";
      System.arraycopy(mail.getBytes(), 0, deviceAccount.szMail, 0,
              mail.getBytes().length);
    }
    deviceAccount.byPwdResetWay = mDeviceNetInfoEx.byPwdResetWay;
    NET_OUT_INIT_DEVICE_ACCOUNT outDeviceAccount = new NET_OUT_INIT_DEVICE_ACCOUNT();
    // Blocking SDK call with a 5000 ms wait; its boolean is resolved as is, so failure resolves
    // false rather than rejecting.
    boolean isInited = INetSDK.InitDevAccount(deviceAccount, outDeviceAccount,
            5000, null);
    Log.e("30847", "initDevice:" + isInited);
    promise.resolve(isInited);
  }
  /* 连接热点wifi */
  @ReactMethod
  public void connectDeviceHotWifi(String ssid, String pwd, Promise promise) {
      // The promise resolves only after connectHotWifi returns, which includes its 3 s sleep.
      boolean isSuccess = connectHotWifi(ssid, pwd);
      promise.resolve(isSuccess);
      LogUtil.debugLog("30847 Wifi", "连接热点success"  + isSuccess);
  }
  public boolean connectHotWifi(String ssid, String pwd){
    // Both flags are reset for each attempt, so dispatchHotConnected may bind again for this
    // hotspot.
    mConnectResult = false;
    mBinding = false;
    // Recorded first, as isConnectedDevHot checks the phone against this hotspot.
    DeviceAddInfo mAddInfo = DeviceAddModel.newInstance().getDeviceInfoCache();
    mAddInfo.setSsid(ssid);
    mWifiUtil.openWifi();
    // Already on the hotspot: the network is bound and true is returned without reconnecting or
    // sleeping.
    if (isConnectedDevHot()) {
      LogUtil.errorLog("30847 Wifi", "连接热点success");
      dispatchHotConnected();
      return true;
    }
    WifiInfo wiFiInfo = mWifiUtil.getCurrentWifiInfo();
    if (wiFiInfo != null) {
      // The saved configuration's SSID is recorded as the previous network; nothing is recorded
      // when no saved entry matches.
      WifiConfiguration wifiConfig = mWifiUtil.IsExsits(wiFiInfo.getSSID());
      if (wifiConfig != null) {
        mAddInfo.setPreviousSsid(wifiConfig.SSID); //保存当前wifi的名字
      }
    }
    // Devices that DeviceAddHelper reports as supporting Sc adding join with pwd and the scanned
    // cipher type; others join through connectWifi with an empty password.
    if (DeviceAddHelper.isSupportAddBySc(mAddInfo)) {
      mWifiUtil.openWifi();
      mWifiUtil.disconnectCurrentWifi(ssid);
      mWifiUtil.startScan();
      WifiUtil.WifiCipherType cipherType = mWifiUtil.getCipherType(ssid);
      mConnectResult = mWifiUtil.connectWifiEx(ssid, pwd, cipherType);
    } else {
      mConnectResult = mWifiUtil.connectWifi(ssid, "");
    }
    try {
      // Waits 3 s after the connect request; the value returned is the request's result, not a
      // fresh check of the connection.
      Thread.sleep(3000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    LogUtil.debugLog("30847sconnectDeviceHotWifi", "start" + mConnectResult);
    return mConnectResult;
  }
  ///获取当前连接的wifi名字
  @ReactMethod
  public void getCurrentWifiSSId(Promise promise) {
    mWifiUtil.openWifi();
    WifiInfo wiFiInfo = mWifiUtil.getCurrentWifiInfo();
    // Prefers the SSID of a matching saved configuration and falls back to WifiInfo's SSID; with
    // no current Wi-Fi info, the promise rejects with an empty message.
    if (wiFiInfo != null) {
      WifiConfiguration wifiConfig = mWifiUtil.IsExsits(wiFiInfo.getSSID());
      if (wifiConfig != null) {
        WritableMap map = new WritableNativeMap();
        map.putString("SSID", wifiConfig.SSID);
        promise.resolve(map);
      }else {
        WritableMap map = new WritableNativeMap();
        map.putString("SSID", wiFiInfo.getSSID());
        promise.resolve(map);
      }
    } else {
      promise.reject("");
    }
  }
  ///恢复外网
  @ReactMethod
  public void clearWifi(String ssid) {
    // Calls clearNetWork and then connectPreviousWifi, the same order dispatchConnectResult uses.
    DeviceAddHelper.clearNetWork(reactContext);
    DeviceAddHelper.connectPreviousWifi(reactContext);
  }
  ///判断是否已经连接热点
  public void dispatchHotConnected() {
    WifiInfo wifiInfo = mWifiUtil.getCurrentWifiInfo();
    // mBinding lets bindNetwork run at most once until connectHotWifi resets it; the listener does
    // nothing.
    if (wifiInfo == null) return;
    if (isConnectedDevHot() && !mBinding) {
      mBinding = true;
      DeviceAddHelper.bindNetwork(reactContext,
              new DeviceAddHelper.BindNetworkListener() {
                @Override
                public void onBindWifiListener() {
                }
              });
    }
  }
  @ReactMethod
  public boolean isConnectedDevHot() {
    WifiInfo wifiInfo = mWifiUtil.getCurrentWifiInfo();
    LogUtil.debugLog("bzisConnectedDevHot", " " +
            (wifiInfo == null ? "wifiInfo == null" : wifiInfo.getSupplicantState()));
    if (wifiInfo == null
            || !(SupplicantState.ASSOCIATED == wifiInfo
            .getSupplicantState() || SupplicantState.COMPLETED == wifiInfo
            .getSupplicantState()))
      return false;
    String hotSSID;
    // the hotspot that connectHotWifi was last asked to join
    hotSSID = DeviceAddModel.newInstance().getDeviceInfoCache().getSsid();
    // WifiInfo.getSSID returns a UTF-8 SSID wrapped in double quotes, so the cached name is
    // wrapped the same way; for example, Dev01 becomes "Dev01" before the comparison.
    hotSSID = "\"" + hotSSID + "\"";
    LogUtil.debugLog("bzisConnectedDevHot", hotSSID + " " + wifiInfo.getSSID() + " " + wifiInfo.getSSID().equals(hotSSID));
    return wifiInfo.getSSID().equals(hotSSID);
  }
  @ReactMethod
  public void getWifiList(final Promise promise) {
    Log.e("30847", "getWifiList start");
    try {
      // Blocks 2 s, then takes the current network's gateway as the device's address.
      Thread.sleep(2000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    String deviceHotIp = mDHWifiUtil.getGatewayIp();
    Log.e("30847", "getWifiList start" + deviceHotIp);

    DeviceAddInfo deviceAddInfo = DeviceAddModel.newInstance().getDeviceInfoCache();
    String devicePwd = deviceAddInfo.getDevicePwd();
    LCBusinessHandler getWifiListHandler = new LCBusinessHandler() {

      @Override
      public void handleBusiness(Message msg) {
        WritableNativeArray array = new WritableNativeArray();
        // what == 1 carries a List<WlanInfo> in obj; every other code resolves an empty array, so
        // failures reach JavaScript as an empty list rather than a rejection.
        if (msg.what == 1) {
          List<WlanInfo> list = (List<WlanInfo>) msg.obj;
          for (int i = 0; i < list.size(); i++){
            WritableMap map = new WritableNativeMap();
            WlanInfo wlanInfo = list.get(i);
            Log.e("30847", "getWifiList:" + wlanInfo.getWlanSSID());
            map.putString("SSID", wlanInfo.getWlanSSID());
            map.putInt("quality", wlanInfo.getWlanQuality());
            map.putInt("encry", wlanInfo.getWlanEncry());
            map.putInt("authMode", wlanInfo.getWlanAuthMode());
            map.putInt("encrAlgr", wlanInfo.getWlanEncrAlgr());
            map.putString("password", wlanInfo.getWlanPassword());
            map.putString("BSSID", wlanInfo.getWlanBSSID());
            array.pushMap(map);
          }
          promise.resolve(array);
        } //  失败
        else if (msg.what == 3) {
          promise.resolve(array);
        } else {
          promise.resolve(array);  //搜索失败
        }
      }
    };
    if (mIsNotNeedLogin) {
      DeviceAddModel.newInstance().getSoftApWifiList(deviceHotIp,
              "admin123", getWifiListHandler);
    } else {
      DeviceAddModel.newInstance().getSoftApWifiList(deviceHotIp,
              devicePwd, getWifiListHandler);
    }
  }
  @ReactMethod
  public void setDeviceWifiConfig(ReadableMap ssidMap, final Promise promise){
    LogUtil.errorLog("30847startConnectWifi", "start");
    String deviceHotIp = mDHWifiUtil.getGatewayIp();
    if (ssidMap!=null){
      // A fresh WlanInfo is built on each call; keys absent from ssidMap keep WlanInfo's defaults.
      mCurWlanInfo  = new WlanInfo()  ; //保存要配置wifi的信息
      if (ssidMap.hasKey("SSID")){
        mCurWlanInfo.setWlanSSID(ssidMap.getString("SSID"));
      }
      if (ssidMap.hasKey("authMode")){
        mCurWlanInfo.setWlanAuthMode(ssidMap.getInt("authMode"));
      }
      if (ssidMap.hasKey("encry")){
        mCurWlanInfo.setWlanEncry(ssidMap.getInt("encry"));
      }
      if (ssidMap.hasKey("quality")){
        mCurWlanInfo.setWlanQuality(ssidMap.getInt("quality"));
      }
      if (ssidMap.hasKey("encrAlgr")){
        mCurWlanInfo.setWlanEncrAlgr(ssidMap.getInt("encrAlgr"));
      }
      if (ssidMap.hasKey("password")){
        mCurWlanInfo.setWlanPassword(ssidMap.getString("password"));
      }
    }else {
      promise.resolve(false);
      return;
    }

    LCBusinessHandler connectDeviceWifiHandler = new LCBusinessHandler() {
      @Override
      public void handleBusiness(Message msg) {
        boolean isSuc = false;
        // 成功
        if (msg.what == 1) {
          // On what == 1, obj is the device's Boolean result, and the network is restored even
          // when it is false; any other code resolves false without restoring the network.
          isSuc = (Boolean) msg.obj;
          promise.resolve(isSuc);
          dispatchConnectResult(msg);
          LogUtil.errorLog("30847startConnectWifi", "success" + isSuc);
        } // 失败
        else {
          promise.resolve(isSuc);
          LogUtil.errorLog("30847startConnectWifi", "fail");

        }
      }
    };

    if (mIsNotNeedLogin){
      DeviceAddModel.newInstance().connectWifi4Sc(deviceHotIp, mCurWlanInfo,
              mCurWlanInfo.getWlanPassword(), connectDeviceWifiHandler);
    }else{
      DeviceAddModel.newInstance().connectWifi(deviceHotIp,
              mCurWlanInfo.getWlanPassword(), mCurWlanInfo,
              mCurWlanInfo.getWlanPassword(), connectDeviceWifiHandler);
    }
  }
  private void dispatchConnectResult(Message msg) {
    // Returns to the previous network and ends both searches; lDevSearchHandle is zeroed so a
    // later call does not stop that search twice.
    DeviceAddHelper.clearNetWork(reactContext);
    DeviceAddHelper.connectPreviousWifi(reactContext);
    mDeviceSearchModule.stopSearchDevices();
    if (lDevSearchHandle != 0) {
      INetSDK.StopSearchDevices(lDevSearchHandle);
      lDevSearchHandle = 0;
    }
  }
  @Override
  public void onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy();
    // Pairs with the init in the constructor when the React instance is torn down.
    NetSDKLib.getInstance().cleanup();
  }
  @ReactMethod
  public void startSmartConfig(String ssid, String password, String mac){
    String encryption = "";
    // The capabilities text of the current scan result becomes the encryption string; it stays
    // empty when there is no scan result.
    ScanResult currentScanResult = mDHWifiUtil.getScanResult();
    if (currentScanResult != null && currentScanResult.capabilities != null) {
      encryption = currentScanResult.capabilities;
    }
    // ALBUM_PATH already ends in a separator, so the path is, for example,
    // <external>/cloud//cache/; if the folder is missing and cannot be created, the method returns
    // without starting.
    String folderPath = ALBUM_PATH + File.separator + dirFolder[5] + File.separator;
    final File dirFile = new File(folderPath);
    if (!dirFile.exists() && !dirFile.mkdirs()) { // directory is not exist
      return;
    }
    File voiceFile = new File(dirFile, VOICE_CONFIG_FILE_NAME);
    // Any existing Audiopair.wav is deleted before its path is handed to startConfig.
    if (voiceFile.exists())
      voiceFile.delete();
    LCSmartConfig.startConfig(ssid, password, mac,encryption, LCSmartConfig.ConfigType.LCConfigWifi_Type_ALL,
        voiceFile.getAbsolutePath(),true,11000,1);
  }
  @ReactMethod
  public void stopSmartConfig(){
    // Stops the LCSmartConfig session that startSmartConfig began.
    LCSmartConfig.stopConfig();
  }

}
