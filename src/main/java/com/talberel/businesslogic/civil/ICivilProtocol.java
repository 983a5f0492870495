/*
 * Declares the device operations that CivilProtocolImpl provides: online and bind-status checks,
 * binding and unbinding, device info, renaming, upgrade, local and cloud recording queries and
 * bitmaps, and camera control. Every method returns its Response object as the return value rather
 * than through a callback, and every one declares BusinessException for failures, so callers wait
 * on the call and must handle that exception.
 */
package com.talberel.businesslogic.civil;

import com.android.business.exception.BusinessException;
import com.talberel.businesslogic.deviceservice.BindDeviceLocal;
import com.talberel.businesslogic.deviceservice.ControlMovePTZ;
import com.talberel.businesslogic.deviceservice.GetDeviceInfo;
import com.talberel.businesslogic.deviceservice.UnBindDeviceInfoLocal;
import com.hsview.client.api.device.lorreno.BindDeviceInfo;
import com.hsview.client.api.device.lorreno.CheckDeviceBindOrNot;
import com.hsview.client.api.device.lorreno.DeviceOnline;
import com.hsview.client.api.device.lorreno.ModifyDeviceName;
import com.hsview.client.api.device.lorreno.UnBindDevice;
import com.lorreno.opensdk.api.bean.ControlPTZ;
import com.lorreno.opensdk.api.bean.QueryCloudRecordBitmap;
import com.lorreno.opensdk.api.bean.QueryCloudRecords;
import com.lorreno.opensdk.api.bean.QueryLocalRecordBitmap;
import com.lorreno.opensdk.api.bean.QueryLocalRecords;
import com.lorreno.opensdk.api.bean.UpgradeProcessDevice;

/**
 * Callers get this type from CivilProtocolImpl.getInstance(), whose first call needs
 * Business.build to have run beforehand. Methods that take a token receive it on each call rather
 * than from stored state, so the caller must pass a current one every time.
 */
public interface ICivilProtocol {

    //检查设备是否在线
    public DeviceOnline.Response checkDeviceOnline(String deviceId) throws BusinessException;
    //检测设备是否可以绑定
    public CheckDeviceBindOrNot.Response checkDeviceBindOrNot(String deviceId, int timeOut)  throws BusinessException;
    /**
     * Same check without an explicit timeout; the implementation sends it with the client's plain
     * request method.
     */
    public CheckDeviceBindOrNot.Response checkDeviceBindOrNot(String deviceId)  throws BusinessException;
    //乐橙设备绑定
    public BindDeviceLocal.Response bindDevice(String storeId, String deviceId, String code, String devPassword,int type) throws BusinessException;
    //移除设备
    public UnBindDevice.Response unbindDevice(String deviceId)  throws BusinessException;
    //获取设备信息
    public GetDeviceInfo.Response getDeviceInfo(String deviceId)  throws BusinessException;
    /**
     * Sends only a device id and is a separate request from bindDevice, which also carries store
     * id, code, password and type.
     */
    public BindDeviceInfo.Response bindDeviceInfo(String deviceId)  throws BusinessException;
    /**
     * Takes a token and goes through the LorreNo client, like the other token-based calls below.
     */
    public UnBindDeviceInfoLocal.Response unBindDeviceInfo(String deviceId, String token)  throws BusinessException;

    //修改设备名称
    public ModifyDeviceName.Response modifyDeviceName(String deviceId, String channelId, String name) throws BusinessException;
    //升级操作
    public UpgradeProcessDevice.Response UpgradeProcessDevice(String deviceId, String token) throws BusinessException;

    //回看
    public QueryLocalRecords.Response queryLocalRecords(String deviceId, String channelId, String beginTime, String endTime, String token, String queryRange)throws BusinessException;
    //设备本地录像位图
    public QueryLocalRecordBitmap.Response queryLocalRecordBitmap(String deviceId, String channelId, String token, int year, int month)throws BusinessException;
    //查询云录像记录
    public QueryCloudRecords.Response queryCloudRecords(String deviceId, String channelId, String beginTime, String endTime, String token, String queryRange)throws BusinessException;
    //设备云录像位图 位图信息包括每天去各个时间段是否有录像
    public QueryCloudRecordBitmap.Response queryCloudRecordBitmap(String deviceId, String channelId, String token, int year, int month)throws BusinessException;
    //摄像头控制 单方向控制
    public ControlPTZ.Response controlPTZ(String devId, String channelId, String operation, String token,
                                          double param1, double param2, double param3, String duration)throws BusinessException;
    //摄像头控制 单指定位置控制
    public ControlMovePTZ.Response controlMovePTZ(String devId, String channelId, String operation, String token,
                                                  long duration)throws BusinessException;

}
