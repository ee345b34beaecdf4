/*
 * Creates a notification channel for code calling in through Unity. The public entry point does
 * nothing below Android O. Otherwise it resolves an optional raw resource name to an
 * android.resource URI via UnityPlayer.currentActivity. It then builds and registers a channel
 * with default importance, badge, public lockscreen visibility and vibration. A sound is attached
 * only when that resource was found.
 */
package com.dalravia.utils.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class NotificationUtilsBridge {

    public static void CreateNotificationsChannel(String id, String name, String description, String soundRes) {
        // NotificationChannel only exists from API 26, so older devices get no channel and no
        // error.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        Activity activity = UnityPlayer.currentActivity;
        Uri soundUri = resolveSoundUri(activity, soundRes);

        doCreateChannel(activity, id, name, description, soundUri);
    }

    /**
     * Returns null for a null or empty name, or when getIdentifier reports 0 for no such raw
     * resource; the channel then keeps the system default sound.
     */
    private static Uri resolveSoundUri(Context context, String soundRes) {
        if (soundRes == null || soundRes.length() == 0)
            return null;

        Resources res = context.getResources();
        int resId = res.getIdentifier(soundRes, "raw", context.getPackageName());

        if (resId == 0)
            return null;

        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    /**
     * Makes no version check of its own, so callers must already be on API 26 or later.
     */
    static void doCreateChannel(Context context, String id, String name, String description, Uri soundUri) {
        int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;

        android.app.NotificationChannel channel = new android.app.NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(true);

        if (soundUri != null) {
            android.media.AudioAttributes attrs = new android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(soundUri, attrs);
        }

        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, in which case no channel is registered.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
