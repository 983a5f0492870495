/*
 * Groups Android runtime permission names by topic as String arrays that can be passed straight to
 * a permission request. For example, CAMERA holds only Manifest.permission.CAMERA, while LOCATION
 * holds the fine and coarse pair, so asking for a group asks for every name in it at once.
 */
package com.velvara.permission.constant;

import android.Manifest;

/**
 * The runtime permission groups the app asks for, one array per group.
 */
public class PermissionConstant {
    public static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
    public static final String[] SENSORS = {Manifest.permission.BODY_SENSORS};
    /**
     * Three SMS permissions form one group, so all three must be held for the group to count as
     * granted.
     */
    public static final String[] SMS = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
