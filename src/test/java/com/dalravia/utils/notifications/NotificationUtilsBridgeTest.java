/*
 * Checks NotificationUtilsBridge.CreateNotificationsChannel. It makes a channel with the given id,
 * name and description at default importance. Its sound is the raw resource named by the last
 * argument, as an android.resource URI ending in the resource's number. An unknown or empty sound
 * name keeps the system's default notification sound.
 */
package com.dalravia.utils.notifications;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.provider.Settings;

import com.dalravia.utils.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsBridgeTest {
    @Test
    public void channelGetsTheNamedRawSound() throws Exception {
        Activity activity = AppStartTest.startLauncher();
        NotificationUtilsBridge.CreateNotificationsChannel("news", "News", "Game news", "push_notification");

        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals("Game news", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        int sound = activity.getResources().getIdentifier("push_notification", "raw", activity.getPackageName());
        assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + sound), channel.getSound());
    }

    @Test
    public void unknownOrEmptySoundLeavesTheDefault() throws Exception {
        Activity activity = AppStartTest.startLauncher();
        NotificationUtilsBridge.CreateNotificationsChannel("a", "A", "", "no_such_sound");
        // Both calls leave the default sound, so neither a missing resource nor an empty name
        // produces a sound URI. An empty description is also accepted.
        NotificationUtilsBridge.CreateNotificationsChannel("b", "B", "", "");

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel("a").getSound());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel("b").getSound());
    }
}
