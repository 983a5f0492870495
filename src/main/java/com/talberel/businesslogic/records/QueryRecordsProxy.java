/*
 * Singleton that runs record queries for a device channel on the business thread pool through
 * BusinessTask. Each method returns at once, and the outcome arrives later at the caller's
 * handler: what 1 with the parsed result, or what 2 with an error code and description. Two
 * methods list recordings, from the device's storage or from the cloud, for a time window and
 * page. The other two return a month's day-by-day availability string.
 */
package com.talberel.businesslogic.records;

import android.os.Handler;

import com.talberel.businesslogic.base.BusinessTask;
import com.talberel.businesslogic.civil.CivilProtocolImpl;
import com.talberel.businesslogic.utils.RestApiUtil;

/**
 * Record queries off the main thread; results are posted to the caller's handler.
 */
public class QueryRecordsProxy {
    private static final QueryRecordsProxy sInstance = new QueryRecordsProxy();

    private QueryRecordsProxy() {
    }

    public static QueryRecordsProxy getInstance() {
        return sInstance;
    }

    /**
     * Posts List<LocalRecordInfo>: the device's recordings between the times ("yyyy-MM-dd HH:mm:ss")
     * in the page queryRange ("from-to", counted from 1).
     */
    public void asynQueryLocalRecords(final String deviceId, final String channelId, final String beginTime, final String endTime,
                                      final String token, final String queryRange, Handler handler) {
        // BusinessTask turns exceptions from the protocol call or the parser into a what 2
        // message, so they never reach the caller.
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                // The local parser also receives deviceId, which the cloud parser below is not
                // given.
                return RestApiUtil.parseLocalRecordInfos(CivilProtocolImpl.getInstance()
                        .queryLocalRecords(deviceId, channelId, beginTime, endTime, token, queryRange).data, deviceId);
            }
        });
    }

    /**
     * Posts List<CloudRecordInfo>, paged like asynQueryLocalRecords.
     */
    public void asynQueryCloudRecords(final String deviceId, final String channelId, final String beginTime, final String endTime,
                                      final String token, final String queryRange, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return RestApiUtil.parseCloudRecordInfos(CivilProtocolImpl.getInstance()
                        .queryCloudRecords(deviceId, channelId, beginTime, endTime, token, queryRange).data);
            }
        });
    }

    /**
     * Posts String: one character per day of the month, '1' where there are recordings.
     */
    public void asynQueryLocalRecordBitmap(final String deviceId, final String channelId, final String token, final int year,
                                           final int month, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                // Only the bitmap string is posted; the other fields of the response are dropped.
                return CivilProtocolImpl.getInstance().queryLocalRecordBitmap(deviceId, channelId, token, year, month).data.bitmap;
            }
        });
    }

    /**
     * Cloud counterpart of asynQueryLocalRecordBitmap; it posts the bitmap field of the cloud
     * response in the same way.
     */
    public void asynQueryCloudRecordBitmap(final String deviceId, final String channelId, final String token, final int year,
                                           final int month, Handler handler) {
        BusinessTask.post(handler, new BusinessTask.Call() {
            @Override
            public Object run() throws Exception {
                return CivilProtocolImpl.getInstance().queryCloudRecordBitmap(deviceId, channelId, token, year, month).data.bitmap;
            }
        });
    }
}
