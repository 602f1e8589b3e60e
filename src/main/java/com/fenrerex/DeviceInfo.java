/*
 * Gathers Android device, network and app details as static helpers: carrier, screen density and
 * size, API level, IP and MAC addresses, locale country, package version and several identifier
 * strings. The identifiers draw on Android ID, subscriber ID, SIM serial and MAC. getUniqueID
 * hashes each of these into hex blocks through getStringIntegerHexBlocks, while
 * getDeviceInfoString joins the raw values. getDeviceId adds a random UUID stored in private
 * SharedPreferences. The advertising ID is fetched off the main thread by GetAdIdTask and handed
 * to a DeviceInfoListener. Lookups that catch failures return placeholders such as "0", "" or
 * "NoAndroidId" instead of throwing.
 */
package com.fenrerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Names the private SharedPreferences file, and the key inside it, where getDeviceId keeps its
     * fallback UUID.
     */
    public static final String PREFS_NAME_UUDID = "nameuudid_prefs";
    public static final String PREFS_KEY_UUDID = "keyuudid_prefs";

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so either one yields the
     * "UnknowNetwork" placeholder.
     */
    public static String getCarrier(Context pContext) {
        String carrierName = "UnknowNetwork";
        TelephonyManager lTelephonyManager = (TelephonyManager) pContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        carrierName = lTelephonyManager.getNetworkOperatorName();
        if (TextUtils.isEmpty(carrierName)) {
            carrierName = "UnknowNetwork";
        }
        return carrierName;
    }

    /**
     * Only the four listed densityDpi constants are matched exactly. Any other value, such as 480
     * on an xxhdpi screen, keeps the hdpi default.
     */
    public static String getDeviceScreenDensity(Context pContext) {
        int lDensity = pContext.getResources().getDisplayMetrics().densityDpi;
        String lScreenDensity = "hdpi";
        switch (lDensity) {
            case DisplayMetrics.DENSITY_LOW:
                lScreenDensity = "ldpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                lScreenDensity = "hdpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                lScreenDensity = "mdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                lScreenDensity = "xhdpi";
                break;
        }
        return lScreenDensity;
    }

    /**
     * Compares against the running API level. On API 22, an argument of 23 gives true and an
     * argument of 22 gives false.
     */
    public static boolean isOSVersionLessThan(int pOSVersion) {
        return Build.VERSION.SDK_INT < pOSVersion;
    }

    /**
     * Reads pixel metrics from the default display through WindowManager, not from the resource
     * metrics used by getScreenWidth and getScreenHeight.
     */
    public static Point getDeviceScreenSize(Context pContext) {
        Display lDefaultDisplay = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics lDisplayMetrics = new DisplayMetrics();
        lDefaultDisplay.getMetrics(lDisplayMetrics);
        return new Point(lDisplayMetrics.widthPixels, lDisplayMetrics.heightPixels);
    }

    /**
     * Uses the hash-based ID when it is non-null. Otherwise it reads the stored UUID, or on first
     * use generates one and saves it with commit, which writes synchronously so later calls return
     * the same value.
     */
    public static String getDeviceId(Context pContext) {
        String deviceId = getUniqueID(pContext);
        if (deviceId == null) {
            SharedPreferences prefs = pContext.getSharedPreferences(DeviceInfo.PREFS_NAME_UUDID, Context.MODE_PRIVATE);
            deviceId = prefs.getString(DeviceInfo.PREFS_KEY_UUDID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(DeviceInfo.PREFS_KEY_UUDID, deviceId);
                editor.commit();
            }
        }

        return deviceId;
    }

    public static String getDeviceInfo(Context pContext) {
        return getDeviceInfoString(pContext);
    }

    /**
     * Each null or blank source gets a fixed placeholder, so the result is always eight four-digit
     * hex groups, such as 0000-00ff-..., and identical inputs give an identical string.
     */
    private static String getUniqueID(Context pContext) {
        String lSubscriberId = getSubscriberId(pContext);
        if (Utility.isNullOrEmpty(lSubscriberId)) {
            lSubscriberId = "NoTelephonyId";
        }

        String lSimSerialNumber = getSIMSerialNumber(pContext);
        if (Utility.isNullOrEmpty(lSimSerialNumber)) {
            lSimSerialNumber = "NoTelephonySIMSerialNumber";
        }

        String lDeviceId = "NoAndroidId";
        // If reading ANDROID_ID throws, the placeholder stays. If it returns null, the blank check
        // below restores the placeholder.
        try {
            lDeviceId = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (Utility.isNullOrEmpty(lDeviceId)) {
            lDeviceId = "NoAndroidId";
        }

        String lMacId = getMacAddress(pContext);
        if (Utility.isNullOrEmpty(lMacId)) {
            lMacId = "NoMacAddress";
        }

        // hexadecimal integer values of each hashCode() of each string separated by hyphen
        return getStringIntegerHexBlocks(lDeviceId.hashCode()) + "-" + getStringIntegerHexBlocks(lSubscriberId.hashCode()) + "-" + getStringIntegerHexBlocks(lSimSerialNumber.hashCode()) + "-" + getStringIntegerHexBlocks(lMacId.hashCode());
    }

    /**
     * Uses the same four sources and placeholders as getUniqueID, but joins the raw values with
     * hyphens instead of hashing them.
     */
    private static String getDeviceInfoString(Context pContext) {
        String lSubscriberId = getSubscriberId(pContext);
        if (Utility.isNullOrEmpty(lSubscriberId)) {
            lSubscriberId = "NoTelephonyId";
        }

        String lSimSerialNumber = getSIMSerialNumber(pContext);
        if (Utility.isNullOrEmpty(lSimSerialNumber)) {
            lSimSerialNumber = "NoTelephonySIMSerialNumber";
        }

        String lDeviceId = "NoAndroidId";
        try {
            lDeviceId = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (Utility.isNullOrEmpty(lDeviceId)) {
            lDeviceId = "NoAndroidId";
        }

        String lMacId = getMacAddress(pContext);
        if (Utility.isNullOrEmpty(lMacId)) {
            lMacId = "NoMacAddress";
        }

        return lDeviceId + "-" + lSubscriberId + "-" + lSimSerialNumber + "-" + lMacId;
    }

    /**
     * A null ANDROID_ID, or any exception during the lookup (for example a null context), leaves
     * the result as "0".
     */
    public static String getAndroidId(Context context) {
        String deviceId = "0";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (deviceId == null)
                deviceId = "0";
        } catch (Exception e) {
        }

        return deviceId;
    }

    /**
     * The ID is not returned. It arrives later through listener.onGotAdvId once GetAdIdTask
     * finishes.
     */
    public static void getDeviceIDWithAdId(Context context, DeviceInfoListener listener) {
        new GetAdIdTask(listener).execute(context);
    }

    public static String getSubscriberId(Context context) {
        return "0";
    }

    public static String getSIMSerialNumber(Context context) {
        return "0";
    }

    /**
     * Below API 23 it reads the MAC from WifiManager connection info, and a caught exception
     * leaves "0". From API 23 on it scans network interfaces through getMacAddr.
     */
    public static String getMacAddress(Context pContext) {
        String mac = "0";
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                WifiManager wiFiManager = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
                mac = wiFiManager.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mac = getMacAddr();
        }

        return mac;
    }

    private String getBluetoothMac(Context pContext) {
        return "";
    }

    /**
     * Runs the advertising-ID lookup in doInBackground and delivers the result in onPostExecute on
     * the main thread. With a null listener the result is dropped.
     */
    private static class GetAdIdTask extends AsyncTask<Context, Void, String> {
        DeviceInfoListener listener = null;

        public GetAdIdTask(DeviceInfoListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Context... params) {
            String id = null;
            try {
                // getAdvertisingIdInfo blocks and must not be called on the main thread, which is
                // why it runs here. Any failure is printed and returns null.
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
                id = advertisingIdInfo.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                // Maps a failed lookup to "0", so a non-null listener always receives a non-null
                // string.
                if (result == null)
                    result = "0";
                listener.onGotAdvId(result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Integer.toHexString reads negatives as unsigned, so the hex never exceeds eight digits and
     * the padding length is never negative. Example: 255 gives "ff", padded to "000000ff", built
     * right to left as "-00ff" and then "-0000-00ff", then trimmed to "0000-00ff". -1 gives
     * "ffff-ffff".
     */
    public static String getStringIntegerHexBlocks(int value) {

        // get hexadecimal string of an integer value
        String hexValue = Integer.toHexString(value);

        char[] zeros = new char[8 - hexValue.length()];
        Arrays.fill(zeros, '0');
        hexValue = new String(zeros) + hexValue;

        int charCount = 0;
        String result = "";

        for (int index = hexValue.length() - 1; index >= 0; index--) {
            charCount += 1; //increment count value on each loop
            result = hexValue.charAt(index) + result;

            if (charCount == 4) {
                charCount = 0;
                result = "-" + result;   // add hyphen after every 4 hex digits
            }
        }

        // With exactly eight digits the second group of four always ends at the front, so a
        // leading hyphen is always present and removed here.
        if (result.startsWith("-")) {
            result = result.substring(1, result.length());
        }

        return result;
    }

    /**
     * Reads this app's own PackageInfo. On NameNotFoundException the trace is printed and "" is
     * returned.
     */
    public static String getVersionName(Context pContext) {
        String versionName = "";
        try {
            versionName = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Uses the same lookup as getVersionName, falling back to 0.
     */
    public static int getVersionCode(Context pContext) {
        int versionCode = 0;
        try {
            versionCode = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Returns the first non-loopback address of the requested family, in the order
     * NetworkInterface reports them, or "" if none matches or anything throws. An IPv6 zone is
     * cut, so "FE80::1%WLAN0" becomes "FE80::1".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        // The family is decided by parsing the text again, so anything not parsed
                        // as IPv4 falls into the IPv6 branch.
                        boolean isIPv4 = isValidIp4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }

    public static int getScreenWidth(Context pContext) {
        return pContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context pContext) {
        return pContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Check if the address is in valid IP standard or not. Return true if input is valid, false otherwise.
     *
     * @param adr IP String
     * @return boolean
     */
    public static boolean isValidIp4Address(String adr) {
        boolean isIp4Addr = false;
        try {
            // getByName also accepts host names and resolves them, so non-literal input can
            // trigger a lookup. Only UnknownHostException is turned into false.
            if (InetAddress.getByName(adr) instanceof Inet4Address)
                isIp4Addr = true;
        } catch (UnknownHostException e) {
            isIp4Addr = false;
        }
        return isIp4Addr;
    }

    /**
     * Check if the address is in valid IP standard or not. Return true if input is valid, false otherwise.
     *
     * @param adr IP String
     * @return boolean
     */
    public static boolean isValidIp6Address(String adr) {
        boolean isIp6Addr = false;
        try {
            if (InetAddress.getByName(adr) instanceof Inet6Address)
                isIp6Addr = true;
        } catch (UnknownHostException e) {
            isIp6Addr = false;
        }
        return isIp6Addr;
    }

    /**
     * Looks only at the interface named wlan0, ignoring case. Returns "" if it has no hardware
     * address, and "02:00:00:00:00:00" if no such interface exists or enumeration throws.
     */
    public static String getMacAddr() {
        try {
            List <NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface lInterface : interfaces) {
                if (!lInterface.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = lInterface.getHardwareAddress();
                if (mac==null)
                    return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Masking with 0xFF maps a negative byte to 0-255, so -1 prints as "ff".
                    // Digits are not zero-padded, so 0x0a prints as "a".
                    buf.append(Integer.toHexString(aMac & 0xFF) + ":");
                }
                // Removes the trailing colon. An empty address array leaves the buffer empty and
                // returns "".
                if (buf.length()>0)
                    buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        return "02:00:00:00:00:00";
    }

    /**
     * Uses the default locale, whose country is the empty string when it has no country.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Called on the main thread with the advertising ID, or "0" if the lookup failed.
     */
    public interface DeviceInfoListener {
        void onGotAdvId(String id);
    }
}
