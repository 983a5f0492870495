/*
 * Converts device-service and SDK response beans into the app's own DeviceInfo, ChannelInfo,
 * LocalRecordInfo and CloudRecordInfo entities. The device parsers copy scalar fields and turn raw
 * catalog strings and status codes into enums through the small get*State helpers. They build the
 * channel list by calling the matching parseChannelInfo overload for each element. The record
 * parsers walk a response's records list and convert each element in order. Every method is static
 * and keeps no state, and each single-object parser returns null for a null input.
 */
package com.talberel.businesslogic.utils;

import android.text.TextUtils;

import com.talberel.businesslogic.deviceservice.GetDeviceInfo;
import com.talberel.businesslogic.deviceservice.UnBindDeviceInfoLocal;
import com.talberel.entitydefine.ChannelInfo;
import com.talberel.entitydefine.CloudRecordInfo;
import com.talberel.entitydefine.DeviceInfo;
import com.talberel.entitydefine.LocalRecordInfo;
import com.hsview.client.api.device.lorreno.BindDeviceInfo;
import com.lorreno.opensdk.api.bean.QueryCloudRecords;
import com.lorreno.opensdk.api.bean.QueryLocalRecords;

import java.util.ArrayList;
import java.util.List;

public class RestApiUtil {
	public static final String TAG = "RestApiUtil";
	
	/**
	 * Builds a DeviceInfo from a device-info query. The multi-device flag is set only when more
	 * than one channel is parsed, so with exactly one channel it is left as DeviceInfo has it. A
	 * null or empty channel list leaves the channel list unset.
	 */
	public static DeviceInfo parseDeviceInfo(GetDeviceInfo.ResponseData responseData){
		if(responseData == null){
			return null;
		}
		
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setSnCode(responseData.deviceId);
		deviceInfo.setName(responseData.name);
		deviceInfo.setAbility(responseData.ability);
		deviceInfo.setBrand(responseData.brand);
		deviceInfo.setCanUpgrade(responseData.canBeUpgrade);
		deviceInfo.setCatalog(getDeviceCatalog(responseData.deviceCatalog));
		deviceInfo.setMode(responseData.deviceModel);
		deviceInfo.setState(getDeviceState(responseData.status));
		
		if(responseData.channels != null && responseData.channels.size() > 0){
			List<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>(); 
			// A null channel element comes back from parseChannelInfo as null and is still added,
			// so the list may hold null entries.
			for(GetDeviceInfo.ResponseData.ChannelsElement channelsElement:responseData.channels){
				ChannelInfo cInfo = parseChannelInfo(channelsElement);
				channelInfoList.add(cInfo);
			}
			
			if(channelInfoList.size() > 1){
				deviceInfo.setMultiDevice(true);
			}
			
			deviceInfo.setChannelList(channelInfoList);
		}
		
		return deviceInfo;
	}
	
	/**
	 * Same mapping as parseDeviceInfo, but for a bind response. Its channels go through the
	 * BindDeviceInfo overload, which also fills online and share state.
	 */
	public static DeviceInfo parseBindDeviceInfo(BindDeviceInfo.ResponseData responseData){
		if(responseData == null){
			return null;
		}
		
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setSnCode(responseData.deviceId);
		deviceInfo.setName(responseData.name);
		deviceInfo.setAbility(responseData.ability);
		deviceInfo.setBrand(responseData.brand);
		deviceInfo.setCanUpgrade(responseData.canBeUpgrade);
		deviceInfo.setCatalog(getDeviceCatalog(responseData.deviceCatalog));
		deviceInfo.setMode(responseData.deviceModel);
		deviceInfo.setState(getDeviceState(responseData.status));
		
		if(responseData.channels != null && responseData.channels.size() > 0){
			List<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>(); 
			for(BindDeviceInfo.ResponseData.ChannelsElement channelsElement:responseData.channels){
				ChannelInfo cInfo = parseChannelInfo(channelsElement);
				channelInfoList.add(cInfo);
			}
			
			if(channelInfoList.size() > 1){
				deviceInfo.setMultiDevice(true);
			}
			
			deviceInfo.setChannelList(channelInfoList);
		}
		
		return deviceInfo;
	}
	
	/**
	 * The serial number is taken from the caller's snCode, not from the response. Only ability and
	 * Wi-Fi config mode are copied from the response, so name, catalog and state stay unset.
	 */
	public static DeviceInfo parseUniDeviceInfo(UnBindDeviceInfoLocal.ResponseData unResponseData, String snCode){
		if(unResponseData == null){
			return null;
		}
		
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setSnCode(snCode);
		deviceInfo.setAbility(unResponseData.ability);
		deviceInfo.setWifiConfigMode(unResponseData.wifiConfigMode);
		
		return deviceInfo;
	}

	/**
	 * This overload sets index, name, picture URL, alarm state and cloud-storage state, but not
	 * the channel's online state or share state.
	 */
	public static ChannelInfo parseChannelInfo(GetDeviceInfo.ResponseData.ChannelsElement channelsElement){
		if(channelsElement == null){
			return null;
		}

		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.setIndex(channelsElement.channelId);
		channelInfo.setName(channelsElement.channelName);
		channelInfo.setBackgroudImgURL(channelsElement.channelPicUrl);
		channelInfo.setRemindStatus(getRemindState(channelsElement.alarmStatus));
		channelInfo.setCloudStorageState(getCloudStorageState(channelsElement.csStatus));

		return channelInfo;
	}
	
	/**
	 * Besides the fields the other overload sets, this one fills online state from the boolean
	 * channelOnline and share state from shareStatus.
	 */
	public static ChannelInfo parseChannelInfo(BindDeviceInfo.ResponseData.ChannelsElement channelsElement){
		if(channelsElement == null){
			return null;
		}
		
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.setIndex(channelsElement.channelId);
		channelInfo.setName(channelsElement.channelName);
		channelInfo.setState(getChannelState(channelsElement.channelOnline));
		channelInfo.setBackgroudImgURL(channelsElement.channelPicUrl);
		channelInfo.setRemindStatus(getRemindState(channelsElement.alarmStatus));
		channelInfo.setCloudStorageState(getCloudStorageState(channelsElement.csStatus));
		channelInfo.setShareState(getShareState(channelsElement.shareStatus));
		
		
		return channelInfo;
	}

	/**
	 * Matches the catalog string exactly and case-sensitively against seven known codes. Null,
	 * empty or unmatched values give UNKNOWN, so "ipc" or "IPC " with a trailing space both map to
	 * UNKNOWN.
	 */
	public static DeviceInfo.DeviceCatalog getDeviceCatalog(String catalog){
		DeviceInfo.DeviceCatalog deviceCatalog = DeviceInfo.DeviceCatalog.UNKNOWN;
		
		if(TextUtils.isEmpty(catalog)){
			return deviceCatalog;
		}
		
		if("ARC".equals(catalog)){
			deviceCatalog = DeviceInfo.DeviceCatalog.ARC;
		}else if("NVR".equals(catalog)){
			deviceCatalog = DeviceInfo.DeviceCatalog.NVR;
		}else if("DVR".equals(catalog)){
			deviceCatalog = DeviceInfo.DeviceCatalog.DVR;
		}else if("HCVR".equals(catalog)){
			deviceCatalog = DeviceInfo.DeviceCatalog.HCVR;
		}else if("IPC".equals(catalog)){
			deviceCatalog = DeviceInfo.DeviceCatalog.IPC;
		}else if("SD".equals(catalog)){
			deviceCatalog = DeviceInfo.DeviceCatalog.SD;
		}else if("IHG".equals(catalog)){
			deviceCatalog = DeviceInfo.DeviceCatalog.IHG;
		}
		
		return deviceCatalog;
	}

	/**
	 * Code 0 is Offline, 1 is Online and 2 is Upgrade; any other value, such as -1 or 3, falls
	 * back to Offline.
	 */
	public static DeviceInfo.DeviceState getDeviceState(int state){
		DeviceInfo.DeviceState deviceState = DeviceInfo.DeviceState.Offline;
		
		if(state == 0){
			deviceState = DeviceInfo.DeviceState.Offline;
		}else if(state == 1){
			deviceState = DeviceInfo.DeviceState.Online;
		}else if(state == 2){
			deviceState = DeviceInfo.DeviceState.Upgrade;
		}
		
		return deviceState;
	}

	/**
	 * true gives Online and false gives Offline.
	 */
	public static ChannelInfo.ChannelState getChannelState(boolean isOnline){
		ChannelInfo.ChannelState channelState = ChannelInfo.ChannelState.Offline;
		
		if(isOnline){
			channelState = ChannelInfo.ChannelState.Online;
		}
		
		return channelState;
	}
	
	/**
	 * Only 1 turns reminders On; 0 and every other value give Off.
	 */
	public static ChannelInfo.RemindStatus getRemindState(int remindState){
		ChannelInfo.RemindStatus remindStatus = ChannelInfo.RemindStatus.Off;
		
		if(remindState == 0){
			remindStatus = ChannelInfo.RemindStatus.Off;
		}else if(remindState == 1){
			remindStatus = ChannelInfo.RemindStatus.On;
		}
		
		return remindStatus;
	}
	
	/**
	 * true gives Shared and false gives Owner.
	 */
	public static ChannelInfo.ShareState getShareState(boolean isShareState){
		ChannelInfo.ShareState shareState = ChannelInfo.ShareState.Owner;
		
		if(isShareState){
			shareState = ChannelInfo.ShareState.Shared;
		}
		
		return shareState;
	}

	/**
	 * Maps -1 to NoneOpen, 0 to Fail, 1 to Useing and 2 to Stop; unlisted codes such as 3 also
	 * fall back to NoneOpen.
	 */
	public static ChannelInfo.CloudStorageState getCloudStorageState(int cloudState){
		ChannelInfo.CloudStorageState cloudStorageState = ChannelInfo.CloudStorageState.NoneOpen;
		
		if(cloudState == -1){
			cloudStorageState = ChannelInfo.CloudStorageState.NoneOpen;
		}else if(cloudState == 0){
			cloudStorageState = ChannelInfo.CloudStorageState.Fail;
		}else if(cloudState == 1){
			cloudStorageState = ChannelInfo.CloudStorageState.Useing;
		}else if(cloudState == 2){
			cloudStorageState = ChannelInfo.CloudStorageState.Stop;
		}
		
		return cloudStorageState;
	}
	
	/**
	 * Each converted record is stamped with the caller's deviceId instead of a value read from the
	 * element. The output order follows rData.records.
	 */
	public static List<LocalRecordInfo> parseLocalRecordInfos(QueryLocalRecords.ResponseData rData, String deviceId){
		List<LocalRecordInfo> localRecordInfoList = new ArrayList<LocalRecordInfo>();
		for(QueryLocalRecords.ResponseData.RecordsElement re:rData.records){
			localRecordInfoList.add(parseLocalRecordInfo(re, deviceId));
		}
		return localRecordInfoList;
	}
	

	/**
	 * Cloud records take their device id from each element, so no id parameter is needed here. The
	 * output order follows rData.records.
	 */
	public static List<CloudRecordInfo> parseCloudRecordInfos(QueryCloudRecords.ResponseData rData){
		List<CloudRecordInfo> clountRecordInfolList = new ArrayList<CloudRecordInfo>();
		for(com.lorreno.opensdk.api.bean.QueryCloudRecords.ResponseData.RecordsElement re:rData.records){
			clountRecordInfolList.add(parseCloudRecordInfo(re));
		}
		return clountRecordInfolList;
	}

	/**
	 * fileLength is narrowed to int with a plain cast before it is stored.
	 */
	public static LocalRecordInfo parseLocalRecordInfo(QueryLocalRecords.ResponseData.RecordsElement re, String deviceId){
		if(re == null){
			return null;
		}
		
		LocalRecordInfo localRecordInfo = new LocalRecordInfo();
		localRecordInfo.setDeviceId(deviceId);
		localRecordInfo.setChannelId(re.channelID);
		localRecordInfo.setBeginTime(re.beginTime);
		localRecordInfo.setEndTime(re.endTime);
		localRecordInfo.setRecordId(re.recordId);
		localRecordInfo.setFileLength((int) re.fileLength);
		localRecordInfo.setType(re.type);
		
		return localRecordInfo;
	}
	
	/**
	 * Copies each field one to one, including encryptMode and thumbUrl, with no conversion.
	 */
	public static CloudRecordInfo parseCloudRecordInfo(com.lorreno.opensdk.api.bean.QueryCloudRecords.ResponseData.RecordsElement re){
		if(re == null){
			return null;
		}
		
		CloudRecordInfo cloudRecordInfo = new CloudRecordInfo();
		cloudRecordInfo.setDeviceId(re.deviceId);
		cloudRecordInfo.setChannelId(re.channelId);
		cloudRecordInfo.setBeginTime(re.beginTime);
		cloudRecordInfo.setEndTime(re.endTime);
		cloudRecordInfo.setRecordId(re.recordId);
		cloudRecordInfo.setEncryptMode(re.encryptMode);
		cloudRecordInfo.setSize(re.size);
		cloudRecordInfo.setThumbUrl(re.thumbUrl);
		
		return cloudRecordInfo;
	}
}
