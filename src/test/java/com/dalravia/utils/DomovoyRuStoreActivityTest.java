/*
 * Checks two behaviours that the launcher's package sets up. The 3-D Secure WebView screen gives
 * its WebView a height of 0 and a weight of 1, while a subclass screen keeps match_parent. The
 * launcher's finish throws only while the static crashOnFinish flag is set.
 */
package com.dalravia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.yoomoney.sdk.kassa.payments.threeDS.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class DomovoyRuStoreActivityTest {
    private static LinearLayout.LayoutParams webViewParams(Class<? extends WebViewActivity> screen) {
        // Runs the screen through its full setup, so the layout params read are the ones it sets
        // while it is created.
        return (LinearLayout.LayoutParams) Robolectric.buildActivity(screen).setup().get().webView.getLayoutParams();
    }

    @Test
    public void paymentScreensWebViewTakesTheRemainingHeight() throws Exception {
        AppStartTest.startLauncher();

        LinearLayout.LayoutParams payment = webViewParams(WebViewActivity.class);
        // A height of 0 with a weight of 1 makes the WebView take whatever height the
        // LinearLayout's other children leave.
        assertEquals(0, payment.height);
        assertEquals(1f, payment.weight, 0f);

        LinearLayout.LayoutParams other = webViewParams(WebViewActivity.OtherScreen.class);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, other.height);
        assertEquals(0f, other.weight, 0f);
    }

    @Test
    public void finishThrowsOnlyWhileCrashOnFinishIsSet() throws Exception {
        Activity launcher = AppStartTest.startLauncher();
        // crashOnFinish is static, so the finally block clears it even if an assert fails;
        // otherwise later tests in the same JVM would throw on finish.
        DomovoyRuStoreActivity.crashOnFinish = true;
        try {
            assertThrows(UnsupportedOperationException.class, launcher::finish);
            // The exception comes before the activity is marked as finishing.
            assertFalse(launcher.isFinishing());
        } finally {
            DomovoyRuStoreActivity.crashOnFinish = false;
        }
        launcher.finish();
        assertTrue(launcher.isFinishing());
    }
}
