/*
 * Checks the Huawei OAID and push token paths once the game has started. The OAID stays the same
 * across requests. A requested token is sent to the game as object, method and argument, and can
 * be read from storage only once. An empty app id sends nothing, and onNewToken passes a pushed
 * token straight on. The requests finish on threads of their own, so the tests poll with
 * AppStartTest.await.
 */
package com.dalravia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Huawei advertising ID and push token, as the game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiTest {
    @Before
    public void startTheGame() throws Exception {
        AppStartTest.startLauncher();
        // Clearing after launch makes get(0) below the first message caused by the test itself.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void oaidIsTheSameForEachRequest() throws Exception {
        HuaweiOaidUtil.requestOaid();
        // await checks up to 500 times, 10 ms apart, so it waits about 5 s for a value.
        AppStartTest.await(() -> HuaweiOaidUtil.getOaid() != null);
        String oaid = HuaweiOaidUtil.getOaid();
        assertFalse(oaid.isEmpty());

        HuaweiOaidUtil.requestOaid();
        AppStartTest.await(() -> HuaweiOaidUtil.getOaid() != null);
        assertEquals(oaid, HuaweiOaidUtil.getOaid());
    }

    @Test
    public void requestedTokenReachesTheGameAndIsStoredOnce() throws Exception {
        HuaweiPushService.triggerTokenRequest("104800001");
        AppStartTest.await(() -> !UnityPlayer.sentMessages.isEmpty());
        // Each sent message is a triple: the target object, the method, then the argument.
        String[] message = UnityPlayer.sentMessages.get(0);
        assertEquals("HuaweiPushBridge", message[0]);
        assertEquals("OnHmsTokenReceived", message[1]);
        assertFalse(message[2].isEmpty());
        assertEquals(message[2], HuaweiPushService.getStoredToken());
        // getStoredToken returns the token once and clears it, so a second read gives null.
        assertNull(HuaweiPushService.getStoredToken());
    }

    @Test
    public void emptyAppIdSendsNothing() throws Exception {
        HuaweiPushService.triggerTokenRequest("");
        // A failed request shows only as this log line, so the test waits for it before checking
        // that nothing was sent.
        AppStartTest.await(() -> ShadowLog.getLogsForTag("HuaweiPushService").stream()
                .anyMatch(log -> log.msg.startsWith("getToken() failed")));
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertNull(HuaweiPushService.getStoredToken());
    }

    @Test
    public void newTokenFromThePushServiceReachesTheGame() {
        // onNewToken works on the calling thread, so the message and the stored token can be
        // checked without await.
        Robolectric.setupService(HuaweiPushService.class).onNewToken("pushed-token");
        assertArrayEquals(new String[]{"HuaweiPushBridge", "OnHmsTokenReceived", "pushed-token"},
                UnityPlayer.sentMessages.get(0));
        assertEquals("pushed-token", HuaweiPushService.getStoredToken());
    }
}
