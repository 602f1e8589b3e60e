/*
 * Checks DeviceUtils, which after init() works from the game's activity, against Robolectric
 * shadows. setUp sets UnityPlayer.currentActivity before calling init, since init takes its
 * context from there. The tests then vary ANDROID_ID, telephony and connectivity state through
 * shadows, and compare each getter with the value it should read or with its placeholder text.
 */
package com.fenrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This must come before init(), which is expected to pick up this activity.
        UnityPlayer.currentActivity = activity;
        DeviceUtils.init();
    }

    /**
     * Builds a NetworkInfo of the given type whose detailed and coarse states agree, both
     * connected or both disconnected; the subtype is fixed at 0 and availability at true.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void initTakesTheGamesActivity() {
        assertSame(activity, DeviceUtils.context);
    }

    @Test
    public void udidIsAndroidIdOrZeroFollowedBySerial() {
        // With no ANDROID_ID the id part is "0", and Build.SERIAL is appended directly with no
        // separator.
        assertEquals("0" + Build.SERIAL, DeviceUtils.GetUDID());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3" + Build.SERIAL, DeviceUtils.GetUDID());
    }

    @Test
    public void idsComeFromTheDevice() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceUtils.GetAndroidID());
        // On the test device both the subscriber id and the SIM serial come back as "0".
        assertEquals("0", DeviceUtils.GetSubscriberId());
        assertEquals("0", DeviceUtils.GetSimSerialNumber());
        // The MAC must be the same text that DeviceInfo.getMacAddr gives.
        assertEquals(DeviceInfo.getMacAddr(), DeviceUtils.GetMacAddress());
    }

    @Test
    public void buildFacts() {
        assertEquals(Build.FINGERPRINT, DeviceUtils.GetFingerPrint());
        assertEquals("35", DeviceUtils.GetOsVersion());
    }

    @Test
    public void carrierNameOrPlaceholder() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Fenre Mobile");
        assertEquals("Fenre Mobile", DeviceUtils.GetCarrierName());
        shadowOf(tm).setNetworkOperatorName("");
        // An empty operator name gives the placeholder "UnknowNetwork".
        assertEquals("UnknowNetwork", DeviceUtils.GetCarrierName());
    }

    @Test
    public void networkTypeWifiFirstThenMobileCodeThenNone() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With both networks connected the answer is wifi, so wifi is checked ahead of mobile.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals("wifi", DeviceUtils.GetNetworkType());

        // With wifi down and mobile up, the telephony network-type code decides the name.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        int[] codes = {TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_LTE};
        // Each of the first six codes maps to its own name; LTE, which is not among them, reports
        // "unknown".
        String[] names = {"GPRS", "EDGE", "UMTS", "HSDPA", "HSUPA", "HSPA", "unknown"};
        for (int i = 0; i < codes.length; i++) {
            shadowOf(tm).setNetworkType(codes[i]);
            assertEquals(names[i], DeviceUtils.GetNetworkType());
        }

        // With nothing connected the answer is "none".
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals("none", DeviceUtils.GetNetworkType());
    }

    @Test
    public void countryOfTheDefaultLocale() {
        Locale.setDefault(Locale.JAPAN);
        assertEquals("JP", DeviceUtils.GetCountry());
    }

    @Test
    public void advertisingAndBluetoothAreFixedText() {
        // These three give fixed text whatever the device state.
        assertEquals("advertisingId", DeviceUtils.GetAdvertisingId());
        assertEquals("", DeviceUtils.GetBluetoothAddr());
        assertEquals("", DeviceUtils.GetBluetoothMac());
    }
}
