/*
 * Hosts a full-screen WebView for the URL passed in the "url" extra and reports to Unity how the
 * session went. WebViewClient and WebChromeClient callbacks feed a journey: one JSON entry per
 * page start, updated in place as progress arrives and closed when the page finishes. Each
 * finished page also schedules a series of script checks for a payment widget. Links that are not
 * http(s) are handed to other apps, and a handoff that starts without an exception sets
 * isPaymentAttempted. A static instance lets other classes read a live snapshot, and onDestroy
 * sends the final PaymentResult JSON to the static callback.
 */
package com.jalromex.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {

    private static final String TAG = "WebViewActivity";

    // One entry per page load started in the WebView, with its start offset,
    // load duration and progress.
    private final JSONArray journey = new JSONArray();

    /**
     * Receives the final result JSON once per destroyed activity, and only if a callback was
     * registered through setCallback before that point.
     */
    public interface WebViewCallback {
        void onWebViewClosed(String resultJson);
    }

    /**
     * Being an inner class, it can only be built from a WebViewActivity. It holds the activity's
     * journey array by reference, so toJson serialises whatever that array contains at the moment
     * it is called.
     */
    public class PaymentResult {
        public boolean isPaymentAttempted;
        public String webViewUrl;
        public JSONArray journey;
        /** Whether the Yookassa payment widget DOM was detected during this session. */
        public boolean widgetLoaded;
        /**
         * Seconds after the page finished loading at which the widget was first
         * observed: one of 0,1,2,4,8,16,32,64; 0 when it was never detected.
         */
        public int widgetLoadTimeBucketSeconds;

        public PaymentResult(boolean isPaymentAttempted, String webViewUrl, JSONArray journey,
                             boolean widgetLoaded, int widgetLoadTimeBucketSeconds) {
            this.isPaymentAttempted = isPaymentAttempted;
            this.webViewUrl = webViewUrl;
            this.journey = journey;
            this.widgetLoaded = widgetLoaded;
            this.widgetLoadTimeBucketSeconds = widgetLoadTimeBucketSeconds;
        }

        /**
         * A null URL becomes "" and a null journey becomes [], so Unity always sees every key. If
         * serialising fails, "{}" is returned instead of throwing.
         */
        public String toJson() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("isPaymentAttempted", isPaymentAttempted);
                obj.put("webViewUrl", webViewUrl != null ? webViewUrl : "");
                obj.put("journey", journey != null ? journey : new JSONArray());
                obj.put("widgetLoaded", widgetLoaded);
                obj.put("widgetLoadTimeBucketSeconds", widgetLoadTimeBucketSeconds);
                return obj.toString();
            } catch (JSONException e) {
                Log.e(TAG, "PaymentResult.toJson failed", e);
                return "{}";
            }
        }
    }

    private static WebViewCallback unityCallback;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so
     * destroying an older instance never wipes a newer one's reference.
     */
    private static WebViewActivity instance;

    private WebView webView;
    private ProgressBar progressBar;
    private boolean isPaymentAttempted;
    /**
     * Holds "back_button" when the back key closed the screen; otherwise onDestroy fills it with
     * the WebView's last URL.
     */
    private String closeWebViewMessage;
    private boolean widgetLoaded;
    private int widgetLoadTimeBucketSeconds;

    /**
     * Base time for every journey entry's startOffsetSeconds, taken from the monotonic
     * elapsedRealtime clock.
     */
    private long openTimeMs;

    // The journey entry of the page load currently in progress, and when it started.
    private JSONObject currentVisit;
    private long currentVisitLoadStartMs;

    /**
     * Closes out the previous visit's duration first, so a page that never reported finished keeps
     * the time up to this new start. For example, opening at 10,000 ms and starting a page at
     * 12,500 ms records startOffsetSeconds 2.5.
     */
    private void recordVisitStart(String url) {
        long nowMs = SystemClock.elapsedRealtime();
        updateCurrentVisitDuration(nowMs);

        try {
            JSONObject entry = new JSONObject();
            entry.put("url", url != null ? url : "");
            entry.put("startOffsetSeconds", (nowMs - openTimeMs) / 1000.0);
            entry.put("loadDurationSeconds", 0.0);
            entry.put("loadFinished", false);
            entry.put("loadProgress", 0.0);
            journey.put(entry);
            // currentVisit is the same object stored in journey, so later puts edit the journey
            // entry directly.
            currentVisit = entry;
            currentVisitLoadStartMs = nowMs;
        } catch (JSONException e) {
            Log.e(TAG, "recordVisitStart failed", e);
        }
    }

    private void updateCurrentVisitDuration(long nowMs) {
        // A finished visit is frozen, so the duration written by markCurrentVisitFinished is never
        // overwritten by a later refresh.
        if (currentVisit == null || currentVisit.optBoolean("loadFinished", false)) return;
        try {
            // Example: load started at 12,500 ms and now is 13,750 ms, giving 1.25 seconds.
            double durationSeconds = (nowMs - currentVisitLoadStartMs) / 1000.0;
            currentVisit.put("loadDurationSeconds", durationSeconds);
        } catch (JSONException e) {
            Log.e(TAG, "updateCurrentVisitDuration failed", e);
        }
    }

    /**
     * Maps a 0 to 100 percent value to 0.0 to 1.0 (45 becomes 0.45) and refreshes the running
     * duration at the same time.
     */
    private void updateCurrentVisitProgress(int progressPercent) {
        if (currentVisit == null || currentVisit.optBoolean("loadFinished", false)) return;
        try {
            currentVisit.put("loadProgress", progressPercent / 100.0);
            updateCurrentVisitDuration(SystemClock.elapsedRealtime());
        } catch (JSONException e) {
            Log.e(TAG, "updateCurrentVisitProgress failed", e);
        }
    }

    private void markCurrentVisitFinished() {
        if (currentVisit == null) return;
        try {
            long nowMs = SystemClock.elapsedRealtime();
            currentVisit.put("loadDurationSeconds", (nowMs - currentVisitLoadStartMs) / 1000.0);
            currentVisit.put("loadFinished", true);
            // Progress is forced to 1.0 whatever value the progress callback last reported.
            currentVisit.put("loadProgress", 1.0);
        } catch (JSONException e) {
            Log.e(TAG, "markCurrentVisitFinished failed", e);
        }
    }

    /**
     * Static, so it outlives any single activity instance; passing null stops result delivery.
     */
    public static void setCallback(WebViewCallback callback) {
        unityCallback = callback;
    }

    /**
     * Returns null when no WebViewActivity is alive.
     */
    public static Activity getActivity() {
        return instance;
    }

    /**
     * Returns null when no instance is alive; otherwise it returns a snapshot in which the
     * unfinished visit's duration is refreshed to now.
     */
    public static String getCurrentStateJson() {
        WebViewActivity activity = instance;
        if (activity == null) return null;
        return activity.buildCurrentStateJson();
    }

    private String buildCurrentStateJson() {
        updateCurrentVisitDuration(SystemClock.elapsedRealtime());
        // After onDestroy has nulled the WebView the URL is reported as ""; a null from getUrl is
        // also turned into "" by toJson.
        String currentUrl = webView != null ? webView.getUrl() : "";
        return new PaymentResult(isPaymentAttempted, currentUrl, journey,
                widgetLoaded, widgetLoadTimeBucketSeconds).toJson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        Log.d(TAG, "WebViewActivity onCreate - instance = " + instance);

        // Opaque status bar drawn in the app's colour.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#FF001223"));

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        webView = new WebView(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Apply system bar insets as padding so content stays below the status bar
        webView.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(
                    insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom()
            );
            return insets;
        });

        // Added to the RelativeLayout after the WebView, so the centred spinner is drawn on top of
        // the page.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);

        layout.addView(webView);
        layout.addView(progressBar);
        setContentView(layout);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d(TAG, "Trying to handle unknown URL: " + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Log.d(TAG, "URL default loading: " + url);
                    return false;
                }

                if (url.startsWith("domovyata-yk-result://")) {
                    Log.d(TAG, "Deep link to DRM app detected, closing WebView");
                    // finish leads to onDestroy, which reports the current URL and the collected
                    // journey to the callback.
                    WebViewActivity.this.finish();
                    return true;
                }

                try {
                    Log.d(TAG, "Unknown deeplink detected, trying to handle it with intent...; Url: " + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(view.getContext(), intent);
                    // Set only after startActivity returned without throwing, so a failed lookup
                    // leaves the flag unchanged.
                    isPaymentAttempted = true;
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, "No suited application for url found! Url: " + url);
                    Toast.makeText(view.getContext(),
                            "Нет приложения для открытия ссылки",
                            Toast.LENGTH_SHORT).show();
                }
                // Reached only after no app was found; the WebView is then left to try the URL
                // itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for each page start, redirects included, so each one adds its own journey
                // entry.
                recordVisitStart(url);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "Page finished with url: " + url);
                super.onPageFinished(view, url);
                markCurrentVisitFinished();
                progressBar.setVisibility(View.GONE);
                // Each page that finishes while the widget is still unseen schedules a full new
                // set of checks, timed from that page's finish.
                checkWidgetLoaded(view);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress is a percentage from 0 to 100.
                updateCurrentVisitProgress(newProgress);
            }
        });

        // Taken before the first load starts, so every recorded start offset is measured from this
        // point.
        openTimeMs = SystemClock.elapsedRealtime();
        widgetLoaded = false;
        widgetLoadTimeBucketSeconds = 0;

        String url = getIntent().getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else {
            Log.e(TAG, "No URL provided");
            // A missing or empty URL closes the screen at once, and onDestroy still sends a result
            // to the callback.
            finish();
        }

        // Forwards the launching intent's data URI to Unity's "WebViewBridge" object; the intent
        // built by openUrl carries no data, so it forwards nothing.
        handleDeepLinkIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent triggered");
        handleDeepLinkIntent(intent);
    }

    private void handleDeepLinkIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String deepLink = data.toString();
            Log.d(TAG, "DeepLink received: " + deepLink);
            UnityPlayer.UnitySendMessage("WebViewBridge", "OnDeepLink", deepLink);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The URL is read before the WebView is destroyed and nulled below, unless the back button
        // closed the activity.
        if (closeWebViewMessage == null) {
            closeWebViewMessage = webView.getUrl();
        }
        // Fixes the duration of a still-loading page at the moment the screen closes.
        updateCurrentVisitDuration(SystemClock.elapsedRealtime());
        Log.d(TAG, "Url on destroy: " + closeWebViewMessage);

        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

        // The result is built after the WebView is torn down, so it carries the URL captured
        // above.
        if (unityCallback != null) {
            unityCallback.onWebViewClosed(new PaymentResult(isPaymentAttempted, closeWebViewMessage,
                    journey, widgetLoaded, widgetLoadTimeBucketSeconds).toJson());
        }

        Log.d(TAG, "WebViewActivity onDestroy - instance = null");
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "WebView onPause");
        super.onPause();
        // Pauses the WebView's own processing while the activity is hidden; onResume below
        // restarts it.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "WebView onResume");
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history; the activity closes only when there is
        // no page to return to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeWebViewMessage = "back_button";
            super.onBackPressed();
        }
    }

    /**
     * Delays in seconds, counted from {@link WebViewClient#onPageFinished}, at which
     * the widget check is repeated after the immediate one.
     */
    private static final int[] WIDGET_CHECK_BUCKETS = {1, 2, 4, 8, 16, 32, 64};

    /**
     * Checks once immediately as bucket 0, then again at 1, 2, 4 up to 64 seconds after the page
     * finished. A widget that appears 3 s after the finish is first seen by the 4 s check, so the
     * bucket becomes 4.
     */
    private void checkWidgetLoaded(WebView view) {
        if (!widgetLoaded) {
            evaluateWidgetLoadedJS(view, 0);
            for (int bucket : WIDGET_CHECK_BUCKETS) {
                view.postDelayed(() -> evaluateWidgetLoadedJS(view, bucket), bucket * 1000L);
            }
        }
    }

    private void evaluateWidgetLoadedJS(WebView view, int bucketSeconds) {
        // Once the widget has been seen, later scheduled checks do nothing.
        if (!widgetLoaded && view != null) {
            view.evaluateJavascript(
                    "(function(){var m=['payment-form-island','payment-options-list','bound-card-form','payment-form'];" +
                    "for(var i=0;i<m.length;i++){if(document.querySelector('[data-qa=\"'+m[i]+'\"]'))return true;}" +
                    "return false;})()",
                    value -> {
                        // evaluateJavascript returns the script's result as a JSON string, so only
                        // "true" parses as true. The repeated widgetLoaded test means that when
                        // several checks are in flight, the first one to answer true sets the
                        // bucket.
                        if (value != null && Boolean.parseBoolean(value) && !widgetLoaded) {
                            widgetLoaded = true;
                            widgetLoadTimeBucketSeconds = bucketSeconds;
                            Log.d(TAG, "Yookassa widget loaded detected (bucket=" + bucketSeconds + "s)");
                        }
                    });
        }
    }

    /**
     * Starts a new WebViewActivity with the URL as its "url" extra; with a null activity it only
     * logs and returns.
     */
    public static void openUrl(Activity activity, String url) {
        if (activity == null) {
            Log.e(TAG, "Can't openUrl: activity is null; url " + url);
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
    }

    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Logs the call, then starts the intent from the given context; a null intent is dropped
     * without starting anything.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
