/*
 * Builds and parses string ids whose fields are joined by '$': a device id is sncode$index, and
 * channel and alarm-peripheral ids are sncode$index$id. The parsers cut at the first or last '$',
 * or split into fields. They return a fallback ("", -1 or 4) for null, empty, '$'-less or
 * non-digit input instead of throwing.
 */
package com.talberel.entitydefine;

import android.text.TextUtils;

public class EntityUtil {
    public static final String TAG = "EntityUtil";

    /**
     * 创建DeviceUuid
     * @param sncode
     * @param index
     * @return
     */
    public static String createDeviceUuid(String sncode, String index){
        // The device id is the two-field prefix that getDeviceUuidByChannelUuid and
        // getDeviceUuidByApUuid rebuild from the first two fields.
        return sncode + "$" + index;
    }

    /**
     * 创建ChannelUuid
     * @param sncode
     * @param apId
     * @return
     */
    public static String createChannelUuid(String sncode, String apId, int index){
        // The index comes before apId, so "SN1", "ap7", 2 gives "SN1$2$ap7"; parsers read the
        // index as the second field and apId as the last.
        return sncode + "$" + index + "$" + apId;
    }

    /**
     * 创建外部设备布防uuid
     * @param sncode
     * @param index
     * @param alarmPeripheralId
     * @return
     */
    public static String createAlarmPeripheralUuid(String sncode, String alarmPeripheralId, int index){
        return sncode + "$" + index + "$" + alarmPeripheralId;
    }

    /**
     * 根据uuid获取sncode
     * @param dsuuid
     * @return
     */
    public static String getSnCodeByUuid(String dsuuid){
        // Returns the text before the first '$': "SN1$2$ap7" gives "SN1", and "$2" gives "".
        return !TextUtils.isEmpty(dsuuid) && dsuuid.contains("$") ?
                dsuuid.substring(0, dsuuid.indexOf('$')) :
                "";
    }

    /**
     * 根据channelUuid获取通道号
     * @param channelUuid
     * @return
     */
    public static int getIndexByChannelUuid(String channelUuid){
        if(TextUtils.isEmpty(channelUuid) || !channelUuid.contains("$")) return -1;
        // Reads the last field, not the second: "SN1$2$7" yields 7. An empty or non-digit last
        // field yields -1, and a digit string too large for int makes parseInt throw.
        String indexStr = channelUuid.substring(channelUuid.lastIndexOf('$')+1, channelUuid.length());
        return TextUtils.isEmpty(indexStr) || !indexStr.matches("\\d+") ? -1 : Integer.parseInt(indexStr);
    }

    /**
     * 根据apUuid获取apId
     * @param channelUuid
     * @return
     */
    public static String getApIdByApUuid(String channelUuid){
        return !TextUtils.isEmpty(channelUuid) && channelUuid.contains("$") ?
                channelUuid.substring(channelUuid.lastIndexOf('$')+1, channelUuid.length()) :
                "";
    }

    /**
     * 根据channelUuid获取加入状态
     * @param channelUuid
     * @return
     */
    public static int getShareStateByChannelUuid(String channelUuid){
        if(TextUtils.isEmpty(channelUuid) || !channelUuid.contains("$"))
            return 4;

        String[] array = channelUuid.split("\\$");
        // split drops trailing empty fields, so "SN1$" gives one element and the fallback 4, while
        // "SN1$2$ap7" gives 2.
        return array == null || array.length < 2 || TextUtils.isEmpty(array[1]) || !array[1].matches("\\d+") ?
                4 :
                Integer.parseInt(array[1]);
    }

    /**
     * 根据channeluuid获取deviceUuid
     * @param channelUuid
     * @return
     */
    public static String getDeviceUuidByChannelUuid(String channelUuid){
        if(TextUtils.isEmpty(channelUuid) || !channelUuid.contains("$"))
            return "";
        String[] array = channelUuid.split("\\$");
        // "SN1$2$ap7" becomes "SN1$2"; "SN1$" splits to one element and yields "". The second
        // field is not checked for digits here.
        return array == null || array.length < 2 ? "" : createDeviceUuid(array[0], array[1]);
    }

    /**
     * 根据apUuid获取deviceUuid
     * @param apUuid
     * @return
     */
    public static String getDeviceUuidByApUuid(String apUuid){
        if(TextUtils.isEmpty(apUuid) || !apUuid.contains("$"))
            return "";
        String[] array = apUuid.split("\\$");
        return array == null || array.length < 2 ? "" : createDeviceUuid(array[0], array[1]);
    }

    /**
     * 根据deviceUuid和index获取channelUuid
     * @param deviceUuid
     * @param index
     * @return
     */
    public static String createChannelUuidByDeviceUuidAndIndex(String deviceUuid, String index){
        // Device "SN1$2" plus index "7" gives "SN1$2$7", the same three-field shape that
        // createChannelUuid builds.
        return deviceUuid + "$" + index;
    }
}
