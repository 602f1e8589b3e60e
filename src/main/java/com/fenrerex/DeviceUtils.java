/*
 * Exposes device details to the host as static, argument-free getters, many delegating to
 * DeviceInfo with a shared static Activity. init must run first to set that Activity from
 * UnityReflection.GetUnityActivity. Getters that dereference it, such as GetCarrierName and
 * GetNetworkType, depend on it, while GetFingerPrint, GetOsVersion and GetCountry read only Build
 * or Locale.
 */
package com.fenrerex;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * Stays null until init runs and is then shared by every getter that needs a Context.
     */
    public static Activity context;

    public static void init() {
        context = UnityReflection.GetUnityActivity();
    }

    public static String GetUDID() {
        // Joins ANDROID_ID (or "0") and Build.SERIAL with no separator.
        return DeviceInfo.getAndroidId(context) + Build.SERIAL;
    }

    public static String GetSubscriberId() {
        return DeviceInfo.getSubscriberId(context);
    }

    public static String GetSimSerialNumber() {
        return DeviceInfo.getSIMSerialNumber(context);
    }

    public static String GetAndroidID() {
        return DeviceInfo.getAndroidId(context);
    }

    public static String GetMacAddress() {
        return DeviceInfo.getMacAddress(context);
    }

    public static String GetFingerPrint() {
        return Build.FINGERPRINT;
    }

    public static String GetOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String GetCarrierName() {
        return DeviceInfo.getCarrier(context);
    }

    /**
     * Wi-Fi takes priority over mobile. Returns "none" when neither Wi-Fi nor mobile is
     * connected.
     */
    public static String GetNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo nwInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (nwInfoWifi != null && nwInfoWifi.isAvailable() && nwInfoWifi.isConnected()) {
            return "wifi";
        }

        // Only the six listed radio types are named. Any other mobile type, such as LTE, gives
        // "unknown". Without a TelephonyManager the method falls through to "none" even while
        // mobile data is connected.
        if (nwInfoMobile != null && nwInfoMobile.isAvailable() && nwInfoMobile.isConnected()) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "GPRS";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "EDGE";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "UMTS";
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return "HSDPA";
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return "HSUPA";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return "HSPA";
                    default:
                        return "unknown";
                }
            }
        }

        return "none";
    }

    public static String GetCountry() {
        return DeviceInfo.getCountry();
    }

    public static String GetAdvertisingId() {
        return "advertisingId";

    }

    public static String GetBluetoothAddr() {
        return "";
    }

    public static String GetBluetoothMac() {
        return "";
    }
}
