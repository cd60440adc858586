/*
 * Keeps one random UUID per install in the device_id preferences file. The constructor loads the
 * UUID, or creates it, into a static field that getDeviceUuid() reads.
 */
package com.valbeno.android.valbeno.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：第一次生成一个随机UUID存进偏好设置，以后一直用同一个。
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id != null) {
            uuid = UUID.fromString(id);
        } else {
            uuid = UUID.randomUUID();
            // commit() writes to storage before the constructor returns.
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
        }
    }

    public static String getDeviceUuid() {
        // Needs a constructor call first; before that, uuid is null and this throws.
        return uuid.toString();
    }
}
