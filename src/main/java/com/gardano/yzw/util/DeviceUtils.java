/*
 * Builds human-readable diagnostic strings, one with the handset model and OS level, and one with
 * the telephony device id and network type.
 */
package com.gardano.yzw.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        String brand = Build.BRAND;
        sb.append("手机型号: " + Build.BRAND + " _ " + Build.MODEL);
        sb.append(", 系统版本: " + Build.VERSION.RELEASE);
        sb.append(", SDK版本: " + Build.VERSION.SDK_INT);
        return sb.toString();
    }

    public static String getNetworkInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        TelephonyManager tm = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        if (tm != null) {
            // getDeviceId needs the READ_PHONE_STATE permission, and the network type is appended
            // as the raw TelephonyManager integer code.
            sb.append(tm.getDeviceId() + "当前网络类型： " + tm.getNetworkType());
        }
        return sb.toString();
    }
}
