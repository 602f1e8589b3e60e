/*
 * Checks the outputs of DeviceInfo's static helpers under Robolectric, mostly by building the
 * expected string from the same inputs the helper reads. The identity tests write ANDROID_ID
 * through Settings.Secure so they see both the fallback text and a real value. The other tests
 * check the screen, version, network-address and formatting helpers against known qualifiers,
 * package names and numbers.
 */
package com.fenrerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the expected form of one id group: the source string's Java hashCode run through the
     * helper under test, so the id test checks how the groups are put together, not the hash
     * values.
     */
    private static String hexBlocks(String source) {
        return DeviceInfo.getStringIntegerHexBlocks(source.hashCode());
    }

    @Test
    public void deviceIdHashesTheSourcesIntoEightGroups() {
        // These are the last three groups: two sources that are "0" here, and whatever getMacAddr
        // returns on this device.
        String tail = "-" + hexBlocks("0") + "-" + hexBlocks("0") + "-" + hexBlocks(DeviceInfo.getMacAddr());
        // Before any ANDROID_ID is set, the first group hashes the fallback text "NoAndroidId".
        assertEquals(hexBlocks("NoAndroidId") + tail, DeviceInfo.getDeviceId(activity));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String id = DeviceInfo.getDeviceId(activity);
        assertEquals(hexBlocks("a1b2c3") + tail, id);
        // Four sources of two blocks each give eight blocks of four lowercase hex digits joined by
        // dashes, 39 characters in all.
        assertTrue(id.matches("[0-9a-f]{4}(-[0-9a-f]{4}){7}"));
        // A second call must give the same id, so the result depends only on its sources.
        assertEquals(id, DeviceInfo.getDeviceId(activity));
    }

    @Test
    public void deviceInfoJoinsTheRawSources() {
        // These are the same sources unhashed: the "0" placeholders stay literal and the MAC is
        // appended as returned.
        String tail = "-0-0-" + DeviceInfo.getMacAddr();
        assertEquals("NoAndroidId" + tail, DeviceInfo.getDeviceInfo(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3" + tail, DeviceInfo.getDeviceInfo(activity));
    }

    @Test
    public void advertisingIdLookupWithoutPlayServicesHandsZeroOnTheMainThread() throws Exception {
        // Mutable holders for the callback to fill; a lambda can only capture effectively final
        // locals.
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        DeviceInfo.getDeviceIDWithAdId(activity, id -> {
            thread.set(Thread.currentThread());
            result.set(id);
        });
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper on each pass,
        // because the callback is expected on the main thread and posted work there runs only when
        // the test idles it.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without Play Services the advertising-id lookup reports "0".
        assertEquals("0", result.get());
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp-xhdpi")
    public void screenSizeInPixels() {
        // 400x600 dp at xhdpi, a scale of 2, gives 800x1200 pixels.
        assertEquals(new Point(800, 1200), DeviceInfo.getDeviceScreenSize(activity));
        assertEquals(800, DeviceInfo.getScreenWidth(activity));
        assertEquals(1200, DeviceInfo.getScreenHeight(activity));
    }

    @Test
    public void densityNamesFallBackToHdpi() {
        // xxhdpi expects "hdpi": a density above xhdpi falls back to that name.
        String[] qualifiers = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi"};
        String[] names = {"ldpi", "mdpi", "hdpi", "xhdpi", "hdpi"};
        for (int i = 0; i < qualifiers.length; i++) {
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            assertEquals(names[i], DeviceInfo.getDeviceScreenDensity(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void appVersionFromTheManifestOrEmpty() {
        assertEquals("1.0", DeviceInfo.getVersionName(activity));
        assertEquals(1, DeviceInfo.getVersionCode(activity));
        // The wrapper reports a package name that is not installed, so the package lookup fails
        // and both helpers fall back to "" and 0.
        Context missing = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.fenrerex.missing";
            }
        };
        assertEquals("", DeviceInfo.getVersionName(missing));
        assertEquals(0, DeviceInfo.getVersionCode(missing));
    }

    @Test
    public void osVersionBoundIsStrict() {
        // The check is strict: the running SDK level is not less than itself, but it is less than
        // the next level up.
        assertFalse(DeviceInfo.isOSVersionLessThan(Build.VERSION.SDK_INT));
        assertTrue(DeviceInfo.isOSVersionLessThan(Build.VERSION.SDK_INT + 1));
    }

    @Test
    public void addressesAreNonLoopbackAndWellFormed() {
        // The result is either empty, meaning no address was found, or a valid dotted IPv4 address
        // outside 127.x.
        String ip4 = DeviceInfo.getIPAddress(true);
        assertTrue(ip4, ip4.isEmpty() || (DeviceInfo.isValidIp4Address(ip4) && !ip4.startsWith("127.")));
        String ip6 = DeviceInfo.getIPAddress(false);
        // An IPv6 result must carry no zone suffix after %, must not be the loopback address in
        // full form, and must be uppercase.
        assertTrue(ip6, ip6.isEmpty() || (DeviceInfo.isValidIp6Address(ip6) && !ip6.contains("%")
                && !ip6.equals("0:0:0:0:0:0:0:1") && ip6.equals(ip6.toUpperCase())));
        String mac = DeviceInfo.getMacAddr();
        // The MAC is six colon-separated lowercase hex groups of one or two digits, so a leading
        // zero may be dropped; the context overload must give the same text.
        assertTrue(mac, mac.isEmpty() || mac.matches("[0-9a-f]{1,2}(:[0-9a-f]{1,2}){5}"));
        assertEquals(mac, DeviceInfo.getMacAddress(activity));
    }

    @Test
    public void ipChecksTellTheFamilies() {
        assertTrue(DeviceInfo.isValidIp4Address("203.0.113.7"));
        assertFalse(DeviceInfo.isValidIp6Address("203.0.113.7"));
        assertTrue(DeviceInfo.isValidIp6Address("2001:DB8::1"));
        assertFalse(DeviceInfo.isValidIp4Address("2001:DB8::1"));
        // Two "::" make a string invalid for both families.
        assertFalse(DeviceInfo.isValidIp4Address("1::2::3"));
        assertFalse(DeviceInfo.isValidIp6Address("1::2::3"));
    }

    @Test
    public void hexBlocksArePaddedAndUnsigned() {
        // The int becomes eight zero-padded hex digits split 4-4, so 0x1A2B gives 0000-1a2b; -1 is
        // read as unsigned, giving ffff-ffff.
        assertEquals("0000-1a2b", DeviceInfo.getStringIntegerHexBlocks(0x1A2B));
        assertEquals("ffff-ffff", DeviceInfo.getStringIntegerHexBlocks(-1));
    }

    @Test
    public void blanksAreNullOrEmpty() {
        assertTrue(Utility.isNullOrEmpty(null));
        assertTrue(Utility.isNullOrEmpty(""));
        // A string of only whitespace counts as blank; any other character makes it non-blank.
        assertTrue(Utility.isNullOrEmpty(" \t "));
        assertFalse(Utility.isNullOrEmpty(" a "));
    }
}
