/*
 * Opens WebViewActivity from the game's activity and drives its WebViewClient and WebChromeClient
 * by hand through ShadowWebView. It checks the journey JSON that getCurrentStateJson gives while
 * the browser is open, and the JSON that the close callback gets once it is destroyed. Deep links
 * are routed through DeepLinkActivity and checked against the messages recorded on UnityPlayer.
 * The callback and sentMessages are static, so each test resets them first, and each browser is
 * destroyed after the test so getCurrentStateJson is null again for the next one.
 */
package com.jalromex.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalravia.utils.AppStartTest;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://pay.example/checkout";
    /**
     * Each JSON string the activity hands to its close callback.
     */
    private final List<String> closed = new ArrayList<>();
    private Activity game;
    private ActivityController<WebViewActivity> browser;

    @Before
    public void startTheGame() throws Exception {
        game = AppStartTest.startLauncher();
        // Static list; without clearing it, messages from earlier tests would be counted.
        UnityPlayer.sentMessages.clear();
        WebViewActivity.setCallback(closed::add);
    }

    @After
    public void closeTheBrowser() {
        // Tests that destroy the browser themselves set the field to null so it is not destroyed
        // twice.
        if (browser != null) {
            browser.pause().stop().destroy();
        }
    }

    /** The browser that openUrl started from the game, created as Android would. */
    private WebView open(String url) {
        WebViewActivity.openUrl(game, url);
        browser = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Relies on the activity's layout: the content view's first child holds the WebView as its
        // own first child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) browser.get().findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) layout.getChildAt(0);
    }

    private static boolean follow(WebView view, String url) {
        // A main-frame GET with a user gesture, just enough for the client to decide.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // True means the client handled the link and the WebView will not load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }

    /** The activity Android starts for an intent without a chooser: the only match, or a first that outranks the next. */
    private String resolve(Intent intent) {
        List<ResolveInfo> matches = game.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertFalse(matches.isEmpty());
        // A second match of equal priority would make Android ask the user to choose.
        assertTrue("Android would show a chooser", matches.size() == 1 || matches.get(0).priority > matches.get(1).priority);
        return matches.get(0).activityInfo.name;
    }

    private static void idle(long seconds) {
        // Moves the main looper's clock forward, running any delayed task that falls due, such as
        // the activity's timed widget checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void browsingIsRecordedAndReportedOnClose() throws Exception {
        WebView view = open(PAGE);
        ShadowWebView page = shadowOf(view);
        assertEquals(PAGE, page.getLastLoadedUrl());

        page.getWebViewClient().onPageStarted(view, PAGE, null);
        page.getWebChromeClient().onProgressChanged(view, 45);
        JSONObject visit = new JSONObject(WebViewActivity.getCurrentStateJson()).getJSONArray("journey").getJSONObject(0);
        assertEquals(PAGE, visit.getString("url"));
        // Progress 45 is stored as the fraction 0.45.
        assertEquals(0.45, visit.getDouble("loadProgress"), 0);
        assertFalse(visit.getBoolean("loadFinished"));

        page.getWebViewClient().onPageFinished(view, PAGE);
        // Progress 30 after the page finished; the close result still shows 1.0 for this visit.
        page.getWebChromeClient().onProgressChanged(view, 30);
        // The widget shows up between the checks at 2 s and 4 s after the page finished.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        for (long seconds : new long[]{1, 1}) {
            idle(seconds);
            page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        }
        idle(2);
        // The answers false at 0, 1 and 2 s and true at 4 s give the bucket of 4 asserted below.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");

        browser.pause().stop().destroy();
        browser = null;
        // Closing clears the open state and reports once through the callback.
        assertNull(WebViewActivity.getCurrentStateJson());
        JSONObject result = new JSONObject(closed.get(0));
        // Exactly five keys, so any extra field fails this test.
        assertEquals(5, result.length());
        assertFalse(result.getBoolean("isPaymentAttempted"));
        assertEquals(PAGE, result.getString("webViewUrl"));
        assertTrue(result.getBoolean("widgetLoaded"));
        assertEquals(4, result.getInt("widgetLoadTimeBucketSeconds"));
        visit = result.getJSONArray("journey").getJSONObject(0);
        assertTrue(visit.getBoolean("loadFinished"));
        assertEquals(1.0, visit.getDouble("loadProgress"), 0);
    }

    @Test
    public void linksStayOpenCloseOrLeaveByScheme() throws Exception {
        WebView view = open(PAGE);
        // Both http and https links stay inside the WebView.
        assertFalse(follow(view, "https://bank.example/acs"));
        assertFalse(follow(view, "http://bank.example/acs"));

        assertTrue(follow(view, "sberpay://pay?order=1"));
        // Another scheme is opened as ACTION_VIEW in another app, started through the application,
        // and marks a payment as attempted.
        Intent app = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(Uri.parse("sberpay://pay?order=1"), app.getData());
        assertTrue(new JSONObject(WebViewActivity.getCurrentStateJson()).getBoolean("isPaymentAttempted"));

        // From here, starting an activity that nothing resolves fails, so the unknown scheme shows
        // a toast and returns false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(follow(view, "unknownapp://pay"));
        assertEquals("Нет приложения для открытия ссылки", ShadowToast.getTextOfLatestToast());

        // The game's own result scheme closes the browser.
        assertTrue(follow(view, "domovyata-yk-result://done"));
        assertTrue(browser.get().isFinishing());
    }

    @Test
    public void withoutUrlItClosesAtOnceWithAnEmptyJourney() throws Exception {
        assertNull(WebViewActivity.getCurrentStateJson());
        // With no "url" extra, the browser finishes during setup yet still reports an empty
        // journey on close.
        browser = Robolectric.buildActivity(WebViewActivity.class, new Intent(game, WebViewActivity.class)).setup();
        assertTrue(browser.get().isFinishing());
        browser.pause().stop().destroy();
        browser = null;
        assertEquals(0, new JSONObject(closed.get(0)).getJSONArray("journey").length());
    }

    @Test
    public void deepLinksReachTheGameAndAreForwardedToTheBrowser() {
        String link = "domovyata-yk-result://done?order=1";
        browser = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(game, WebViewActivity.class).putExtra("url", PAGE).setData(Uri.parse(link))).setup();

        Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Only DeepLinkActivity matches the browsable link, so no chooser would appear.
        assertEquals(1, game.getPackageManager().queryIntentActivities(external, PackageManager.MATCH_DEFAULT_ONLY).size());
        assertEquals(DeepLinkActivity.class.getName(), resolve(external));
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, external).create().get();
        assertTrue(deepLink.isFinishing());
        Intent forwarded = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forwarded.getAction());
        assertEquals(Uri.parse(link), forwarded.getData());
        // DeepLinkActivity brings the open browser to the front instead of starting a new one.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                forwarded.getFlags());
        assertEquals(WebViewActivity.class.getName(), resolve(forwarded));
        // Delivers the forwarded link to the browser that is already open.
        browser.newIntent(forwarded);

        assertEquals(2, UnityPlayer.sentMessages.size());
        for (String[] message : UnityPlayer.sentMessages) {
            // Both messages carry the same object, method and link.
            assertArrayEquals(new String[]{"WebViewBridge", "OnDeepLink", link}, message);
        }
    }

    @Test
    public void deepLinkWithoutABrowserOnlyFinishes() {
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("domovyata-yk-result://done"))).create().get();
        assertTrue(deepLink.isFinishing());
        // With no browser open, the link is dropped: nothing is started and no message is sent.
        assertNull(shadowOf(deepLink).getNextStartedActivity());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
