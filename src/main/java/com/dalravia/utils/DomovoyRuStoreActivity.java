/*
 * Unity player activity that, while it lives, watches every activity in the app and gives the 3-D
 * Secure WebView of the YooMoney payments SDK the remaining space in its layout. The callbacks are
 * registered in onCreate and removed in onDestroy and finish. finish either throws when
 * crashOnFinish is set, or logs the call stack through LogcatDump before finishing.
 */
package com.dalravia.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayerActivity;

public class DomovoyRuStoreActivity extends UnityPlayerActivity {
    /**
     * When true, any finish() call throws UnsupportedOperationException instead of closing the
     * activity.
     */
    public static boolean crashOnFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplication().registerActivityLifecycleCallbacks(this.activityCallbacks);
    }

    @Override
    protected void onDestroy() {
        // Also when the system destroys the activity without finish(), e.g. to recreate it.
        getApplication().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void finish() {
        if (crashOnFinish) {
            throw new UnsupportedOperationException("Someone tried to finish us without our consent!");
        }
        // Also removed here, so callbacks stop as soon as finish is called rather than only when
        // the activity is destroyed.
        getApplication().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
        LogcatDump.printStackTrace("Activity.finish() called");
        super.finish();
    }

    Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        // Run on both start and resume, so the layout is set again each time the 3-D Secure screen
        // comes back.
        @Override
        public void onActivityStarted(Activity activity) {
            fix3DSecureWebViewSizeForYookassa(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            fix3DSecureWebViewSizeForYookassa(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        // Only the activity with this exact class name is changed; every other activity returns at
        // once.
        void fix3DSecureWebViewSizeForYookassa(Activity activity) {
            if (!"ru.yoomoney.sdk.kassa.payments.threeDS.WebViewActivity".equals(activity.getClass().getName())) {
                return;
            }
            Log.d("DomovoyCustomActivity", "fix3DSecureWebViewSizeForYookassa: DETECTED 3DS ACTIVITY!");
            ViewGroup rootView = activity.findViewById(android.R.id.content);
            traverseAndModifyWebViewSizeForYookassa(rootView);
        }

        // Depth-first search. When a direct child is a WebView, its parent group is passed to
        // setWebViewWeight and the loop stops, so siblings after that WebView are not visited.
        void traverseAndModifyWebViewSizeForYookassa(ViewGroup viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof WebView) {
                    Log.d("DomovoyCustomActivity", "fix3DSecureWebViewSizeForYookassa: DETECTED 3DS WEBVIEW!");
                    setWebViewWeight(viewGroup);
                    return;
                } else if (child instanceof ViewGroup) {
                    traverseAndModifyWebViewSizeForYookassa((ViewGroup) child);
                }
            }
        }

        // For each WebView whose direct parent is a LinearLayout, height 0 with weight 1 makes it
        // take all the space its siblings leave in a vertical layout. The method also recurses
        // into child groups, so nested WebViews are adjusted too.
        void setWebViewWeight(ViewGroup viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof WebView && (viewGroup instanceof LinearLayout)) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                    params.height = 0;
                    params.weight = 1.0f;
                    child.setLayoutParams(params);
                    Log.d("DomovoyCustomActivity", "fix3DSecureWebViewSizeForYookassa: LAYOUT PARAMS SET!");
                }
                if (child instanceof ViewGroup) {
                    setWebViewWeight((ViewGroup) child);
                }
            }
        }
    };
}
