/*
 * Produces a device identifier and reads the Wi-Fi MAC address. getDeviceId tries the telephony
 * device ID first, then the Wi-Fi MAC address, and falls back to a random UUID that is saved in
 * LocalStorage under "localDeviceId", so later calls return the same value. getLocalMacAddress
 * works on its own path: on API 23 and above it prefers the hardware address of the interface
 * named wlan0, then falls back to WifiManager, and returns null on any failure.
 */
package com.lanrevan.urlfilter.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanrevan.urlfilter.libs.LocalStorage;
import com.lanrevan.urlfilter.libs.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class SystemUtil {

    private static String TAG = "SystemInfo";

    /**
     * 获取设备ID
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {

        String deviceId = null;

        // Any exception in this block resets the ID to an empty string, so the UUID fallback below
        // takes over. One example is the SecurityException that getDeviceId throws without
        // phone-state permission.
        try {
            // get deviceid from telephoneMgr
            TelephonyManager telephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyMgr != null) {
                deviceId = telephonyMgr.getDeviceId();
                Log.d(TAG, "getDeviceId:" + deviceId);
            }
            // get deviceid from wifimgr
            if (null == deviceId) {
                // This is only reached when telephony gave nothing.
                WifiManager wifiMgr = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        deviceId = wifiInfo.getMacAddress();
                        Log.d(TAG, "getMacAddress:" + deviceId);
                    }
                }
            }

            if (null == deviceId) {
                deviceId = "";
            }
        } catch (Exception e) {
            deviceId = "";
            e.printStackTrace();
        }

        // An empty result, or the literal address compared here, is treated as "no hardware ID"
        // and replaced with the stored UUID.
        if (deviceId == null || deviceId.equals("") || deviceId.equals("02:00:00:00:00:00") ) {
            deviceId = getUUID();
            Logger.e(TAG, "getUUID =" + deviceId);
        }
        Logger.e(TAG, "getUUID2 =" + deviceId);
        return deviceId;
    }

    /**
     * Returns the UUID stored under "localDeviceId" and creates one if needed. It uses the same
     * key as loadDeviceID, so the two never disagree.
     */
    public static String getUUID(){
        String localDeviceId = loadDeviceID();
        if(localDeviceId == null || localDeviceId.equals("")){
            localDeviceId = getRandomUUID();
            // store the uuid
            LocalStorage.Instance().setItem("localDeviceId", localDeviceId);
        }
        Logger.e(TAG, "localDeviceId = " + localDeviceId);
        return localDeviceId;
    }

    // 获取UUID
    private static String getRandomUUID(){
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    // 获取本地保存的device_id
    private static String loadDeviceID() {
        // The UUID is persisted as soon as it is generated. It therefore stays the same across
        // calls for as long as LocalStorage keeps the item.
        String uuid = LocalStorage.Instance().getItem("localDeviceId");
        if (TextUtil.isEmpty(uuid)){
            uuid = getRandomUUID();
            LocalStorage.Instance().setItem("localDeviceId", uuid);
        }
        return uuid;
    }

    /**
     * 获取本机MAC地址
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {
        try {
            // On Marshmallow and newer, interface enumeration is tried first. An empty or null
            // result falls through to WifiManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String mac = getMacMoreThanM(context);
                if (!TextUtil.isEmpty(mac)){
                    return mac;
                }
            }
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // If the Wi-Fi service lookup returns null, the resulting exception is swallowed by
            // the Throwable catch and null is returned.
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null){
                return info.getMacAddress();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    private static String getMacMoreThanM(Context context) {
        try {
            for (Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces(); enumeration.hasMoreElements(); ) {
                NetworkInterface networkInterface = enumeration.nextElement();
                byte[] bytes = networkInterface.getHardwareAddress();
                if (bytes != null && bytes.length != 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte b : bytes) {
                        // Each byte is written as two upper-case hex digits followed by a colon,
                        // and the trailing colon is then removed. For example, bytes 0x0A,0x1B
                        // give "0A:1B:", which becomes "0A:1B".
                        stringBuilder.append(String.format("%02X:", b));
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    String mac = stringBuilder.toString();
                    // The string is built for every interface that has a hardware address, but
                    // only wlan0's is returned. If no interface has that name, the method returns
                    // null.
                    if (networkInterface.getName().equals("wlan0")) {
                        return mac;
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }

}
