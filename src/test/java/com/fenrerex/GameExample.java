/*
 * Drives the plug-in in the order a Unity game would. It queries the device first, then runs the
 * input field through init, a show, typing, a game-side text change, Done, a second show and a
 * hide. After each input-field step, the step helper idles the main looper so posted UI work has
 * run. It then prints and clears what the stub player logged, so each block shows only what that
 * step sent.
 */
package com.fenrerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.fenrerex.inputfield.AndroidInputField;
import com.fenrerex.inputfield.EditTextBackEvent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part, as a Unity game does through its Java bridge, and prints what the plug-in
 * answers and what reached the game. Run alone with: mvn -q test -Dtest=GameExample
 * (its name keeps it out of the normal test run; it prints and asserts nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** Lets the UI thread run, then prints the step and the messages the game received in it. */
    private static void step(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(name);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  game received: " + item.msg);
        }
        // Clearing the log stops messages from being printed again under the next step.
        ShadowLog.clear();
    }

    @Test
    public void play() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in finds its activity through this static field, so it is set before any init
        // call.
        UnityPlayer.currentActivity = activity;

        DeviceUtils.init();
        System.out.println("GetUDID: " + DeviceUtils.GetUDID());
        System.out.println("GetAndroidID: " + DeviceUtils.GetAndroidID());
        System.out.println("GetSubscriberId: " + DeviceUtils.GetSubscriberId());
        System.out.println("GetSimSerialNumber: " + DeviceUtils.GetSimSerialNumber());
        System.out.println("GetMacAddress: " + DeviceUtils.GetMacAddress());
        System.out.println("GetFingerPrint: " + DeviceUtils.GetFingerPrint());
        System.out.println("GetOsVersion: " + DeviceUtils.GetOsVersion());
        System.out.println("GetCarrierName: " + DeviceUtils.GetCarrierName());
        System.out.println("GetNetworkType: " + DeviceUtils.GetNetworkType());
        System.out.println("GetCountry: " + DeviceUtils.GetCountry());
        System.out.println("GetAdvertisingId: " + DeviceUtils.GetAdvertisingId());
        System.out.println("GetBluetoothAddr: " + DeviceUtils.GetBluetoothAddr());
        System.out.println("GetBluetoothMac: " + DeviceUtils.GetBluetoothMac());

        AndroidInputField.init();
        step("init()");
        // The arguments after the font size and colours are input type 0, alignment 0, character
        // limit 12, left 40, top 100, width 600 and height 100; with a limit of 12, the later "Rex
        // the Great" (13 characters) is cut to "Rex the Grea".
        AndroidInputField.showInputField("Rex", "Your name", true, false, 40f, Color.BLACK, Color.GRAY,
                0, 0, 12, 40, 100, 600, 100);
        step("showInputField(\"Rex\", ...)");
        // The field is found by id in the activity's view tree, where init added it.
        EditTextBackEvent field = activity.findViewById(R.id.edittext);
        // Because setTextWithModifier was true, the game receives the whole text "Rex!" as
        // RequestSetTextWithModifier.
        field.append("!");
        step("the player types \"!\"");
        AndroidInputField.setTextWithModifier("Rex the Great");
        step("setTextWithModifier(\"Rex the Great\")");
        // Done sends SetTextVisible "true", then the text, then Done, and hides the field.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        step("the player presses Done");
        // This show passes false for setTextWithModifier, so typing here would go out as SetText.
        AndroidInputField.showInputField("", "Your name", false, false, 40f, Color.BLACK, Color.GRAY,
                0, 0, 12, 40, 100, 600, 100);
        step("showInputField(\"\", ...)");
        AndroidInputField.hideSoftKeyboard();
        step("hideSoftKeyboard()");
    }
}
