/*
 * Hands an incoming link on to another app or screen and closes itself straight away. onCreate
 * turns the launching intent's data string into an ACTION_VIEW intent and starts it from the live
 * WebViewActivity instance. It then calls finish whether or not that start worked. Beside it sit a
 * helper that brings the current Unity activity back to the front and a logging startActivity
 * wrapper.
 */
package com.jalromex.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class DeepLinkActivity extends Activity {
    private static final String TAG = "DeepLinkActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if (intent != null) {
            String data = intent.getDataString();
            Log.d(TAG, "Deep link received: " + data);
            
            // Any exception thrown while parsing the link or starting the forwarded intent is
            // caught and logged, so the activity still reaches finish below.
            try {
                Log.d(TAG, "Launching deeplink: " + data);
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                
                // REORDER_TO_FRONT and SINGLE_TOP ask the system to reuse a running instance of
                // the target rather than stack a new copy on top of it.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(WebViewActivity.getActivity(), launchIntent);
                Log.d(TAG, "Deeplink intent sent successfully");
                
            } catch (Exception e) {
                Log.e(TAG, "Failed to send deeplink", e);
            }
        }
        
        finish();
    }
    
    private void forceCloseCustomTab() {
        try {
            // Bring the Unity activity back to the foreground
            try {
                Activity unityActivity = UnityPlayer.currentActivity;
                if (unityActivity != null) {
                    Log.d(TAG, "Bringing Unity activity to front");
                    Intent bringToFront = new Intent(unityActivity, unityActivity.getClass());
                    bringToFront.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // CLEAR_TOP with SINGLE_TOP reuses the existing Unity activity and removes any
                    // activities above it in its task.
                    bringToFront.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(unityActivity, bringToFront);
                } else {
                    Log.d(TAG, "Unity activity is null, can't bring to front");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error bringing Unity activity to front", e);
            }
            
            Log.d(TAG, "Sent close intents to force close Custom Tab");
            
        } catch (Exception e) {
            Log.e(TAG, "Error forcing Custom Tab to close", e);
        }
    }

    /**
     * Logs the call, then starts the intent from the given activity; a null intent is dropped
     * without starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
