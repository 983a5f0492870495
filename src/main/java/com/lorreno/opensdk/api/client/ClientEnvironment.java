/*
 * Holds process-wide SDK settings in static fields: app credentials, version strings, CA switch
 * and path, proxy settings, URL prefix and device data. Most members are plain setters and getters
 * read by other classes. init fills the device data (context, MAC, client version and
 * clientSafeCode) from the running Android application. Until init or a setter runs, getters
 * return the defaults declared here, such as the "/openapi/" prefix that Client.requestOnceEx
 * reads.
 */
package com.lorreno.opensdk.api.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Android SDK客户端运行时变量配置. 定义了客户端的Client ID，Client
 * Secret，AppSource,Client Mac地址，Client Version,Client Type .
 */
public abstract class ClientEnvironment {
    private static String appId = "";
    private static String appSecret = "";
    private static String apiVersion = "";
    private static String sdkVersion = "";
    private static String proVersion = "";
    private static String sCaPath = "";
    /**
     * Defaults to 1 until setCaInfo replaces it; this class only stores and returns it.
     */
    private static int iSwitch = 1;
    private static String clientType = "0";
    /**
     * Placeholder kept when init cannot read Wi-Fi connection info.
     */
    private static String clientMac = "ff:ff:ff:ff:ff:ff";
    private static String clientVersion = "";
    /**
     * Client passes this to the native HttpProxyRequest.setUrlPrefix before each native request.
     */
    private static String prefixUri = "/openapi/";
    /**
     * The proxy fields stay null, meaning not set, until setProxy or the individual setters run.
     */
    private static String proxyHost = null;
    private static Integer proxyPort = null;
    private static String proxyUser = null;
    private static String proxyPassword = null;
    /**
     * Package name joined with the signing-certificate digest and URL-encoded by init; empty until
     * then.
     */
    private static String clientSafeCode = "";
    private static String openUserId = "";
    private static String appSource = "";
    /**
     * Application context obtained by init; null before init or when that lookup fails.
     */
    private static Context context = null;

    @SuppressLint("MissingPermission")
    public static void init() {
        try{
            // 通过反射获取全局 Application Context
            Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
            Method method = ActivityThread.getMethod("currentApplication");
            // currentApplication is static, so the invoke receiver is null.
            context = (Context) method.invoke(null, (Object[])null);
            // 获取wifi管理服务
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            if(wi != null) {
                clientMac = wi.getMacAddress();
            }
            // A device model "X1" on release "12" gives "X1-12".
            clientVersion = Build.MODEL+"-"+Build.VERSION.RELEASE;

            clientSafeCode = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(clientSafeCode, PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is digested.
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // SHA-1 gives 20 bytes, which the loop below turns into 40 characters.
            byte[] publicKey = md.digest(cert);

            final char[] hexArray = new char[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};
            StringBuilder hexChars = new StringBuilder(publicKey.length * 2);
            for(int j = 0; j < publicKey.length; ++j) {
                // Masking to 0..255 handles negative bytes. v >> 4 picks the table entry for the
                // high nibble and v & 15 the one for the low nibble, so v = 0x3C uses indices 3
                // and 12.
                int v = publicKey[j] & 255;
                hexChars.append(hexArray[v >> 4]);
                hexChars.append(hexArray[v & 15]);
            }

            // UTF-8 URL encoding keeps letters, digits and '.', '-', '*', '_' as they are and
            // turns other characters into %XX sequences.
            clientSafeCode = URLEncoder.encode(clientSafeCode+hexChars, "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 设置应用配置信息.
     *
     * @param appId     开发者应用ID
     * @param appSecret 开发者应用密钥
     */
    public static void setSystem(String appId, String appSecret) {
        ClientEnvironment.appId = appId;
        ClientEnvironment.appSecret = appSecret;
    }

    /**
     * 设置版本信息.
     *
     * @param apiVersion API版本号
     * @param sdkVersion SDK版本号
     * @param proVersion 平台版本号
     */
    public static void setLCVersion(String apiVersion, String sdkVersion, String proVersion) {
        ClientEnvironment.apiVersion = apiVersion;
        ClientEnvironment.sdkVersion = sdkVersion;
        ClientEnvironment.proVersion = proVersion;
    }

    /**
     * SSL证书校验
     *
     * @param iSwitch 证书校验开关
     * @param sInfo  证书路径
     */
    public static void setCaInfo(int iSwitch, String sInfo) {
        ClientEnvironment.iSwitch = iSwitch;
        ClientEnvironment.sCaPath = sInfo;
    }

    /**
     * 设置代理服务器信息.
     *
     * @param proxyHost     服务器 IP或域名
     * @param proxyPort     服务器端口号
     * @param proxyUser     服务器登录名
     * @param proxyPassword 服务器登录密码
     */
    public static void setProxy(String proxyHost, Integer proxyPort, String proxyUser, String proxyPassword) {
        // Each argument, including null, replaces the stored value.
        ClientEnvironment.proxyHost = proxyHost;
        ClientEnvironment.proxyPort = proxyPort;
        ClientEnvironment.proxyUser = proxyUser;
        ClientEnvironment.proxyPassword = proxyPassword;
    }

    public static String getClientType() {
        return clientType;
    }

    public static String getClientMac() {
        return clientMac;
    }

    public static String getPrefixUri() {
        return prefixUri;
    }

    public static String getClientVersion() {
        return clientVersion;
    }

    public static void setPrefixUri(String preUri) {
        prefixUri = preUri;
    }

    public static String getproxyHost() {
        return proxyHost;
    }

    public static void setproxyHost(String host) {
        proxyHost = host;
    }

    public static Integer getProxyPort() {
        return proxyPort;
    }

    public static void setProxyPort(Integer port) {
        proxyPort = port;
    }

    public static String getProxyUser() {
        return proxyUser;
    }

    public static void setProxyUser(String user) {
        proxyUser = user;
    }

    public static String getProxyPassword() {
        return proxyPassword;
    }

    public static void setProxyPassword(String password) { proxyPassword = password; }

    public static String getClientSafeCode() {
        return clientSafeCode;
    }

    /**
     * Overrides the value computed by init, and a later init call overwrites it again.
     */
    public static void setClientSafeCode(String code) {
        clientSafeCode = code;
    }

    /**
     * 获取SDK API版本号.
     *
     * @return String SDK API版本号
     */
    public static String getApiVersion() {
        return apiVersion;
    }

    /**
     * 获取SDK版本号.
     *
     * @return String SDK版本号
     */
    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * 获取平台版本号.
     *
     * @return String 平台版本号
     */
    public static String getSysVersion() {
        return proVersion;
    }

    /**
     * 获取开发者应用ID.
     *
     * @return String 开发者应用ID
     */
    public static String getAppId() {
        return appId;
    }

    /**
     * 获取开发者应用密钥.
     *
     * @return String 开发者应用密钥
     */
    public static String getAppSecret() {
        return appSecret;
    }

    public static int getCaSwitch() {
        return iSwitch;
    }

    public static String getCaPath() {
        return sCaPath;
    }

    /**
     * 获取开发者OpenUserID.
     *
     * @return String 开发者OpenUserID
     */
    public static String getOpenUserId() {
        return openUserId;
    }

    public static void setOpenUserId(String id) {
        openUserId = id;
    }

    public static String getAppSource() {
        return appSource;
    }

    public static void setAppSource(String source) {
        appSource = source;
    }
}
