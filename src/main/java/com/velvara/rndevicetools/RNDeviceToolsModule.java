/*
 * Exposes device record queries, thumbnail lookups and PTZ movement to React Native as the module
 * RNDeviceTools. Each @ReactMethod passes its arguments to a QueryRecordsProxy or
 * DeviceServiceProxy singleton together with a BusinessHandler, and that handler settles the
 * JavaScript Promise when the result message arrives, treating msg.what == 1 as success. The two
 * record queries turn a 1-based page number into an inclusive "from-to" index string. They map
 * each returned record into a WritableNativeMap, turning date strings into epoch seconds with
 * dateToStamp, and cloud records also get a type from getRecordType. An exception thrown while
 * starting a request rejects the promise with a fixed message.
 */
package com.velvara.rndevicetools;

import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;

import com.talberel.businesslogic.base.BusinessHandler;
import com.talberel.businesslogic.deviceservice.DeviceServiceProxy;
import com.talberel.businesslogic.records.QueryRecordsProxy;
import com.talberel.entitydefine.CloudRecordInfo;
import com.talberel.entitydefine.LocalRecordInfo;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RNDeviceToolsModule extends ReactContextBaseJavaModule {


    /**
     * The usual local page size; pageVideotapeRecords asks for records to - pageSize + 1 to to,
     * both ends counted.
     */
    public int localPageSize = 30;
    /**
     * Likewise the usual cloud page size.
     */
    public int cloudPageSize = 100;

    /**
     * The marker getRecordType looks for in a cloud thumbnail URL; it is public and not final, so
     * changing it changes how records are classified.
     */
    public String RECORD_TYPE="drs_record";
    public Context mContext;

    public RNDeviceToolsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    @NonNull
    public String getName() {
        // JavaScript reaches these methods through NativeModules under this name.
        return "RNDeviceTools";
    }
    @ReactMethod
    public void pageVideotapeRecords(String deviceId, String channelId, String startTime, String endTime, int current, int pageSize, String eventType,Promise promise) {
        // The page end is current * pageSize and the page is pageSize wide. With current 2 and
        // pageSize 30 the range sent is "31-60".
        current=current*pageSize;
        // from is 1-based: current 1 with pageSize 30 gives "1-30", and current 0 gives "-29-0".
        int from=current-pageSize+1;
        int to=current;
        try {
            final StringBuilder builder = new StringBuilder();
            builder.append(from).append("-").append(to);
            // The query is asynchronous: this method returns at once and the promise is settled
            // later in handleBusiness.
            QueryRecordsProxy.getInstance().asynQueryLocalRecords(deviceId, channelId, startTime, endTime, eventType, builder.toString(), new BusinessHandler() {
                @Override
                public void handleBusiness(Message msg) {
                    // On success msg.obj is cast to a list of LocalRecordInfo and passed on in the
                    // order received; any other what rejects with an empty message.
                    if (msg.what == 1) {
                        WritableNativeArray resultlist=new WritableNativeArray();
                        List<LocalRecordInfo> records = (List<LocalRecordInfo>) msg.obj;
                        for (int i=0;i<records.size();i++){
                            WritableMap item = new WritableNativeMap();
                            LocalRecordInfo localRecordInfo = records.get(i);
                            // Times leave as whole epoch seconds in an int, parsed in the device's
                            // default time zone by dateToStamp.
                            item.putInt("beginTime",dateToStamp(localRecordInfo.getBeginTime()));
                            item.putInt("endTime",dateToStamp(localRecordInfo.getEndTime()));
                            item.putString("channelID",localRecordInfo.getChannelId());
                            item.putInt("fileLength",localRecordInfo.getFileLength());
                            item.putString("recordId",localRecordInfo.getRecordId());
                            item.putString("type",localRecordInfo.getType());
                            resultlist.pushMap(item);
                        }

                        promise.resolve(resultlist);
                    }else{
                        promise.reject("");
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("获取失败");
        }
    }

    @ReactMethod
    public void cloudVideoRecords(String deviceId,String channelId,String startDate,String endDate,int current,int pageSize,String eventType,Promise promise) {
        // Same page arithmetic as pageVideotapeRecords: current 3 with pageSize 100 sends
        // "201-300".
        current=current*pageSize;
        int from=current-pageSize+1;
        int to=current;
        try {
            final StringBuilder builder = new StringBuilder();
            builder.append(from).append("-").append(to);
            QueryRecordsProxy.getInstance().asynQueryCloudRecords(deviceId, channelId, startDate, endDate, eventType, builder.toString(), new BusinessHandler() {
                @Override
                public void handleBusiness(Message msg) {
                    if (msg.what == 1) {
                        WritableNativeArray resultlist=new WritableNativeArray();
                        List<CloudRecordInfo> records = (List<CloudRecordInfo>) msg.obj;
                        for (int i=0;i<records.size();i++){
                            WritableMap item = new WritableNativeMap();
                            CloudRecordInfo cloudRecordInfo = records.get(i);
                            item.putInt("beginTime",dateToStamp(cloudRecordInfo.getBeginTime()));
                            item.putInt("endTime",dateToStamp(cloudRecordInfo.getEndTime()));
                            item.putString("deviceId",cloudRecordInfo.getDeviceId());
                            item.putString("channelId",cloudRecordInfo.getChannelId());
                            item.putString("thumbUrl",cloudRecordInfo.getThumbUrl());
                            // size is passed on as the string the record holds, not as a number.
                            item.putString("size",cloudRecordInfo.getSize());
                            item.putInt("encryptMode",cloudRecordInfo.getEncryptMode());
                            item.putString("recordId",cloudRecordInfo.getRecordId());
                            // 2000 when the thumbnail URL contains RECORD_TYPE, otherwise 1000.
                            item.putInt("recordType",getRecordType(cloudRecordInfo.getThumbUrl()));
                            resultlist.pushMap(item);
                        }

                        promise.resolve(resultlist);
                    }else{
                        promise.reject("");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("获取失败");
        }

    }

    @ReactMethod
    public void controlMovePTZ(String deviceId,String channelId,String command,String pstep,String callback,Promise promise) {

        try {
            // A null or non-numeric pstep rejects the promise.
            long lpstep=Long.parseLong(pstep);
            DeviceServiceProxy.getInstance().asyncControlMovePTZ(deviceId, channelId, command, callback, lpstep, new BusinessHandler() {
                @Override
                public void handleBusiness(Message msg) {
                    if (msg.what == 1) {
                        // msg.obj carries the device's Boolean outcome. Unlike the record queries,
                        // a failed message still resolves with success false, so callers must read
                        // the flag rather than rely on rejection; errMsg is always empty.
                        boolean isSuccess = (Boolean) msg.obj;
                        WritableMap result=new WritableNativeMap();
                        result.putString("errMsg","");
                        result.putBoolean("success",isSuccess);
                        promise.resolve(result);
                    }else{
                        WritableMap result=new WritableNativeMap();
                        result.putString("errMsg","");
                        result.putBoolean("success",false);
                        promise.resolve(result);
                    }


                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("获取失败");
        }
    }

    public int dateToStamp(String s){
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // A new formatter on each call, because SimpleDateFormat keeps parse state and is not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Milliseconds are truncated toward zero, so an instant 1,000,500 ms after the epoch gives
        // 1000.
        return (int) (date.getTime()/1000);
    }

    public int getRecordType(String thumUrl){
        int recordType = 1000;//未知
        // Only whether the marker appears matters, anywhere in the URL.
        int indexRecord = thumUrl.indexOf(RECORD_TYPE);
        if(indexRecord == -1){
            recordType = 1000;//未知
        }else{
            recordType = 2000;//录像文件
        }

        return recordType;
    }
    @ReactMethod
    public void queryLocalRecordBitmap(String deviceId,String channelId,int fromSecond,int toSecond,String fileName,Promise promise) {
        try {
            // The proxy takes fileName before the second bounds, a different order from this
            // method's own parameters.
            QueryRecordsProxy.getInstance().asynQueryLocalRecordBitmap(deviceId, channelId, fileName, fromSecond, toSecond, new BusinessHandler() {
                @Override
                public void handleBusiness(Message msg) {
                    // Success resolves with the String in msg.obj, and failure resolves with an
                    // empty string instead of rejecting, so "" means no thumbnail was returned.
                    if (msg.what == 1) {
                        String bitmap = (String) msg.obj;
                        promise.resolve(bitmap);
                    }else{
                        promise.resolve("");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("获取失败");
        }


    }

    @ReactMethod
    public void queryCloudRecordBitmap(String deviceId,String channelId,int fromSecond,int toSecond,String fileName,Promise promise) {
        try {
            // Same contract as queryLocalRecordBitmap, sent to the cloud query with the same
            // argument order.
            QueryRecordsProxy.getInstance().asynQueryCloudRecordBitmap(deviceId, channelId, fileName, fromSecond, toSecond, new BusinessHandler() {
                @Override
                public void handleBusiness(Message msg) {
                    if (msg.what == 1) {
                        String bitmap = (String) msg.obj;
                        promise.resolve(bitmap);

                    }else{
                        promise.resolve("");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("获取失败");
        }


    }


}
