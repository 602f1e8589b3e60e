/*
 * Stand-in for the Unity engine's player class, which these machines lack; used by the tests and
 * the example only. It holds just what the plug-in reaches: the game's activity, and the message
 * call, which writes each message to android.util.Log (tag "Unity") so a reader sees what reached
 * the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs the message; Unity delivers it to the game object's method.
        Log.i("Unity", gameObject + " " + methodName + " \"" + message + "\"");
    }
}
