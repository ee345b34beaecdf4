package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player (Unity is not rebuilt here): holds the activity that the
 * game runs in, and logs each message sent to the game, keeping it in {@link #sentMessages}.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
