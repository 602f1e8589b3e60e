/*
 * Reaches Unity's player class by name at run time: one method reads its static currentActivity
 * field, and the other invokes its static UnitySendMessage with the three strings. Every
 * reflective failure is printed and swallowed, so a caller gets null, or the message is simply not
 * sent.
 */
package com.fenrerex;

import android.app.Activity;

/**
 * Reaches the Unity player by reflection, so the plug-in builds without the engine's classes.
 */
public class UnityReflection {

    private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";

    public static Activity GetUnityActivity() {
        try {
            // Passing null to get works because the field is static; a missing class or field
            // lands in the catch below.
            return (Activity) Class.forName(UNITY_PLAYER).getField("currentActivity").get(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hands the message to the named method of the game object.
     */
    public static void SendMessage(String gameObject, String methodName, String message) {
        try {
            Class.forName(UNITY_PLAYER)
                    .getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, gameObject, methodName, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
