/*
 * Turns each device operation into a request object: a method copies its arguments into the
 * request's data fields, sends it through a singleton client and casts the reply to the matching
 * Response type. No argument is checked here, and a BusinessException from the client reaches the
 * caller unchanged. The single instance is made lazily by a holder class, and its constructor
 * initialises CivilClient from the host in the EnvironmentConfig held by Business.
 */
package com.talberel.businesslogic.civil;

import com.android.business.exception.BusinessException;
import com.talberel.businesslogic.base.Business;
import com.talberel.businesslogic.base.EnvironmentConfig;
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

public class CivilProtocolImpl implements ICivilProtocol {
    /**
     * Runs once, on the first getInstance call. If Business.build has not run,
     * getEnvironmentConfig returns null and this throws; because that happens inside a static
     * initializer, the holder class then fails and later calls throw NoClassDefFoundError.
     */
    private CivilProtocolImpl() {
        EnvironmentConfig environmentConfig = Business.getInstance().getEnvironmentConfig();
        CivilClient.instance().init(environmentConfig.getHost());
    }

    /**
     * The JVM initialises the holder class once, on first access, so creation is lazy and needs no
     * explicit locking.
     */
    public static ICivilProtocol getInstance() {
        return CivilProtocolImpl.Instance.instance;
    }

    /**
     * 检查设备是否在线
     * @param deviceId
     * @return
     * @throws BusinessException
     */
    @Override
    public DeviceOnline.Response checkDeviceOnline(String deviceId) throws BusinessException {
        // The reply is cast without a check, so a different type from the client surfaces as
        // ClassCastException here; the same holds for every method below.
        DeviceOnline request = new DeviceOnline();
        request.data.deviceId = deviceId;
        return (DeviceOnline.Response) CivilClient.instance().request(request);
    }

    /**
     * 检查设备是否为新设备
     * @param deviceId
     * @param timeOut
     * @return
     * @throws BusinessException
     */
    @Override
    public CheckDeviceBindOrNot.Response checkDeviceBindOrNot(String deviceId, int timeOut) throws BusinessException {
        // Same request as the one-argument overload, but sent through requestWithTimeOut with
        // timeOut passed on unchanged.
        CheckDeviceBindOrNot request = new CheckDeviceBindOrNot();
        request.data.deviceId = deviceId;
        return (CheckDeviceBindOrNot.Response) CivilClient.instance().requestWithTimeOut(request, timeOut);
    }

    /**
     * 检查设备是否为新设备
     * @param deviceId
     *@return
     * @throws BusinessException
     */
    @Override
    public CheckDeviceBindOrNot.Response checkDeviceBindOrNot(String deviceId) throws BusinessException {
        // Sent with the client's plain request method, with no explicit timeout.
        CheckDeviceBindOrNot request = new CheckDeviceBindOrNot();
        request.data.deviceId = deviceId;
        return (CheckDeviceBindOrNot.Response) CivilClient.instance().request(request);
    }

    /**
     * 家用设备绑定
     * @param storeId
     * @param deviceId
     * @param code
     * @param devPassword
     * @param type
     * @return
     * @throws BusinessException
     */
    @Override
    public BindDeviceLocal.Response bindDevice(String storeId, String deviceId, String code, String devPassword, int type) throws BusinessException{
        // All five arguments are copied into the request as given, including the device password;
        // type goes through as an int with no range check.
        BindDeviceLocal request = new BindDeviceLocal();
        request.data.storeId = storeId;
        request.data.deviceId = deviceId;
        request.data.code = code;
        request.data.devPassword = devPassword;
        request.data.type =type;
        return (BindDeviceLocal.Response) CivilClient.instance().request(request);
    }

    /**
     * 移除设备
     * @param deviceId
     * @return
     * @throws BusinessException
     */
    @Override
    public UnBindDevice.Response unbindDevice(String deviceId) throws BusinessException {
        // Sends only the device id with no token; unBindDeviceInfo is the token-based removal.
        UnBindDevice request = new UnBindDevice();
        request.data.deviceId = deviceId;
        return (UnBindDevice.Response) CivilClient.instance().request(request);
    }

    /**
     * getDeviceInfo and bindDeviceInfo build different request classes but both send just the
     * device id through CivilClient.
     */
    @Override
    public GetDeviceInfo.Response getDeviceInfo(String deviceId) throws BusinessException {

        GetDeviceInfo request = new GetDeviceInfo();
        request.data.deviceId = deviceId;
        return (GetDeviceInfo.Response) CivilClient.instance().request(request);
    }

    @Override
    public BindDeviceInfo.Response bindDeviceInfo(String deviceId) throws BusinessException {

        BindDeviceInfo request = new BindDeviceInfo();
        request.data.deviceId = deviceId;
        return (BindDeviceInfo.Response) CivilClient.instance().request(request);
    }

    @Override
    public ModifyDeviceName.Response modifyDeviceName(String deviceId, String channelId, String name) throws BusinessException {
        // Device id, channel id and new name are copied unchanged and sent through CivilClient
        // without a token.
        ModifyDeviceName request = new ModifyDeviceName();

        request.data.deviceId = deviceId;
        request.data.channelId = channelId;
        request.data.name = name;
        return (ModifyDeviceName.Response) CivilClient.instance().request(request);
    }

    @Override
    public UpgradeProcessDevice.Response UpgradeProcessDevice(String deviceId, String token) throws BusinessException {
        UpgradeProcessDevice request = new UpgradeProcessDevice();

        request.data.deviceId = deviceId;
        request.data.token = token;
        // Methods that take a token go through CivilClientLorreNo. The others use CivilClient,
        // which was initialised with the configured host.
        return (UpgradeProcessDevice.Response) CivilClientLorreNo.instance().request(request);
    }

    @Override
    public UnBindDeviceInfoLocal.Response unBindDeviceInfo(String deviceId, String token) throws BusinessException {
        // Takes the same two values as UpgradeProcessDevice, device id and token, and sends them
        // the same way.
        UnBindDeviceInfoLocal request = new UnBindDeviceInfoLocal();

        request.data.deviceId = deviceId;
        request.data.token = token;
        return (UnBindDeviceInfoLocal.Response) CivilClientLorreNo.instance().request(request);
    }

    @Override
    public QueryLocalRecords.Response queryLocalRecords(String deviceId, String channelId, String beginTime, String endTime, String token, String queryRange) throws BusinessException {
        // beginTime, endTime and queryRange are not parsed here, so the caller must supply them in
        // whatever format the request expects.
        QueryLocalRecords request = new QueryLocalRecords();

        request.data.deviceId = deviceId;
        request.data.channelId = channelId;
        request.data.beginTime = beginTime;
        request.data.endTime = endTime;
        request.data.token = token;
        request.data.queryRange = queryRange;
        return (QueryLocalRecords.Response) CivilClientLorreNo.instance().request(request);
    }

    @Override
    public QueryLocalRecordBitmap.Response queryLocalRecordBitmap(String deviceId, String channelId, String token, int year, int month) throws BusinessException {
        // year and month go through as plain ints with no range check.
        QueryLocalRecordBitmap request = new QueryLocalRecordBitmap();
        request.data.deviceId = deviceId;
        request.data.channelId = channelId;
        request.data.token = token;
        request.data.year = year;
        request.data.month = month;
        return (QueryLocalRecordBitmap.Response) CivilClientLorreNo.instance().request(request);
    }

    @Override
    public QueryCloudRecords.Response queryCloudRecords(String deviceId, String channelId, String beginTime, String endTime, String token, String queryRange) throws BusinessException {
        // Mirrors queryLocalRecords field for field; only the request class differs.
        QueryCloudRecords request = new QueryCloudRecords();

        request.data.deviceId = deviceId;
        request.data.channelId = channelId;
        request.data.beginTime = beginTime;
        request.data.endTime = endTime;
        request.data.token = token;
        request.data.queryRange = queryRange;
        return (QueryCloudRecords.Response) CivilClientLorreNo.instance().request(request);
    }

    @Override
    public QueryCloudRecordBitmap.Response queryCloudRecordBitmap(String deviceId, String channelId, String token, int year, int month) throws BusinessException {
        // Mirrors queryLocalRecordBitmap with the cloud request class.
        QueryCloudRecordBitmap request = new QueryCloudRecordBitmap();
        request.data.deviceId = deviceId;
        request.data.channelId = channelId;
        request.data.token = token;
        request.data.year = year;
        request.data.month = month;
        return (QueryCloudRecordBitmap.Response) CivilClientLorreNo.instance().request(request);
    }

    /**
     * The interface calls the three doubles param1, param2 and param3; they map by position to h,
     * z and v. duration is a String here but a long in controlMovePTZ.
     */
    @Override
    public ControlPTZ.Response controlPTZ(String devId, String channelId, String operation, String token, double h, double z, double v, String duration) throws BusinessException {
        ControlPTZ request = new ControlPTZ();
        request.data.deviceId = devId;
        request.data.channelId = channelId;
        request.data.operation = operation;
        request.data.duration = duration;
        request.data.token = token;

        request.data.h = h;
        request.data.z = z;
        request.data.v = v;
        return (ControlPTZ.Response) CivilClientLorreNo.instance().request(request);
    }

    @Override
    public ControlMovePTZ.Response controlMovePTZ(String devId, String channelId, String operation, String token,
                                                  long duration) throws BusinessException {
        // Like controlPTZ but without the three position values; duration is copied as a long.
        ControlMovePTZ request = new ControlMovePTZ();
        request.data.deviceId = devId;
        request.data.channelId = channelId;
        request.data.duration = duration;
        request.data.operation = operation;
        request.data.token = token;
        return (ControlMovePTZ.Response) CivilClientLorreNo.instance().request(request);
    }

    /**
     * Loaded only when getInstance first reads it, which defers the constructor and its config
     * lookup until then.
     */
    private static class Instance {
        static CivilProtocolImpl instance = new CivilProtocolImpl();
    }
}
