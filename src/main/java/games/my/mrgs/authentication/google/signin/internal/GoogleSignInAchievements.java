/*
 * Carries out MRGS achievement operations through the Google Play Games achievements client. It
 * holds an optional Google sign-in account and an optional Games player; each public method first
 * checks that at least one is present and that MRGService has a current activity, and otherwise
 * reports notLoggedIn or activityNotAttached through the callback. The activity and an account
 * then build a fresh client for that one call. Listing, showing the screen, revealing and setting
 * steps report through task listeners, while unlock and increment report success right after
 * handing the request to the client. Overloads that take an achievement object delegate by its id.
 */
package games.my.mrgs.authentication.google.signin.internal;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.List;

final class GoogleSignInAchievements implements MRGSAchievements {
    /**
     * Request code given to startActivityForResult when the achievements screen is opened.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private final Optional<Player> playerAccount;
    private final Optional<GoogleSignInAccount> signInAccount;

    GoogleSignInAchievements(Optional<GoogleSignInAccount> signInAccount, Optional<Player> playerAccount) {
        this.signInAccount = signInAccount;
        this.playerAccount = playerAccount;
    }

    /**
     * Only both being absent counts as logged out; a player without a sign-in account still
     * passes, and the client then falls back to the last signed-in account.
     */
    private boolean isNotLoggedIn() {
        return !this.signInAccount.isPresent() && !this.playerAccount.isPresent();
    }

    @Override
    public void getList(boolean forceReload, final MRGSAchievements.MRGSAchievementListCallback callback) {
        MRGSLog.function();
        // The callback is checked before any branch that uses it, since every failure below is
        // reported through it.
        Preconditions.checkNotNull(callback, "MRGSShowAchievementsCallback cannot be null");
        if (isNotLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }
        // The activity is read at call time; without one no client can be built, so the error goes
        // to the callback instead.
        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(AuthErrors.activityNotAttached());
        } else {
            // forceReload is handed straight to load; the listener runs once the task finishes,
            // whether it succeeded or failed.
            getAchievementsClient(currentActivity).load(forceReload).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                    // Any failed task maps to one generic API error; the task's exception is not
                    // passed on.
                    if (!task.isSuccessful()) {
                        callback.onError(AuthErrors.apiError("Couldn't get achievements."));
                        return;
                    }
                    // The AnnotatedData result can still hold no buffer after a successful task,
                    // hence the null check before reading it.
                    AchievementBuffer achievementBuffer = task.getResult().get();
                    if (achievementBuffer == null) {
                        callback.onError(AuthErrors.apiError("AchievementBuffer is null."));
                        return;
                    }
                    // Each buffer entry is wrapped as a frozen copy, so the buffer can be released.
                    // An empty buffer yields an empty list, still reported as success.
                    List<MRGSAchievements.MRGSAchievement> achievements = new ArrayList<>(achievementBuffer.getCount());
                    for (int i = 0; i < achievementBuffer.getCount(); i++) {
                        achievements.add(new GoogleGamesAchievement(achievementBuffer.get(i).freeze()));
                    }
                    achievementBuffer.release();
                    callback.onSuccess(achievements);
                }
            });
        }
    }

    @Override
    public void showAll(final MRGSAchievements.MRGSShowAchievementsCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSShowAchievementsCallback cannot be null");
        if (isNotLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }
        // Final so the success listener can launch the intent on this same activity.
        final Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(AuthErrors.activityNotAttached());
        } else {
            getAchievementsClient(currentActivity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                public void onSuccess(Intent intent) {
                    // Success is reported once the screen has been started, not when the user
                    // leaves it.
                    safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(currentActivity, intent, RC_ACHIEVEMENT_UI);
                    callback.onSuccess();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exc) {
                    // The exception message is appended to the error text; the exception object
                    // itself is not passed on.
                    callback.onError(AuthErrors.apiError("GoogleGamesAchievements showAll error: " + exc.getMessage()));
                }
            });
        }
    }

    @Override
    public void unlock(MRGSAchievements.MRGSAchievement achievement, MRGSAchievements.MRGSAchievementCallback callback) {
        MRGSLog.function();
        // Delegates by id, so the checks and callback reporting follow the string overload.
        unlock(achievement.getAchievementId(), callback);
    }

    @Override
    public void unlock(String achievementId, MRGSAchievements.MRGSAchievementCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        if (isNotLoggedIn()) {
            callback.onError(achievementId, AuthErrors.notLoggedIn());
            return;
        }
        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(achievementId, AuthErrors.activityNotAttached());
            return;
        }
        // No task from unlock is awaited: success is reported as soon as the request is handed to
        // the client, so a later server-side failure never reaches the callback.
        getAchievementsClient(currentActivity).unlock(achievementId);
        callback.onSuccess(achievementId);
    }

    @Override
    public void reveal(MRGSAchievements.MRGSAchievement achievement, MRGSAchievements.MRGSAchievementCallback callback) {
        MRGSLog.function();
        reveal(achievement.getAchievementId(), callback);
    }

    @Override
    public void reveal(final String achievementId, final MRGSAchievements.MRGSAchievementCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        if (isNotLoggedIn()) {
            callback.onError(achievementId, AuthErrors.notLoggedIn());
            return;
        }
        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(achievementId, AuthErrors.activityNotAttached());
        } else {
            // revealImmediate returns a task, so unlike unlock the callback waits for the real
            // outcome.
            getAchievementsClient(currentActivity).revealImmediate(achievementId).addOnCompleteListener(new OnCompleteListener<Void>() {
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        callback.onSuccess(achievementId);
                    } else {
                        callback.onError(achievementId, AuthErrors.apiError("Can not reveal achievement"));
                    }
                }
            });
        }
    }

    @Override
    public void increment(MRGSAchievements.MRGSAchievement achievement, int steps, MRGSAchievements.MRGSAchievementCallback callback) {
        MRGSLog.function();
        increment(achievement.getAchievementId(), steps, callback);
    }

    @Override
    public void increment(String achievementId, int steps, MRGSAchievements.MRGSAchievementCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        if (isNotLoggedIn()) {
            callback.onError(achievementId, AuthErrors.notLoggedIn());
            return;
        }
        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(achievementId, AuthErrors.activityNotAttached());
            return;
        }
        // As with unlock, success is reported right after the request is handed over, and steps is
        // passed on as given.
        getAchievementsClient(currentActivity).increment(achievementId, steps);
        callback.onSuccess(achievementId);
    }

    @Override
    public void setSteps(MRGSAchievements.MRGSAchievement achievement, int steps, MRGSAchievements.MRGSAchievementCallback callback) {
        MRGSLog.function();
        setSteps(achievement.getAchievementId(), steps, callback);
    }

    @Override
    public void setSteps(final String achievementId, int steps, final MRGSAchievements.MRGSAchievementCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        if (isNotLoggedIn()) {
            callback.onError(achievementId, AuthErrors.notLoggedIn());
            return;
        }
        Activity currentActivity = MRGService.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            callback.onError(achievementId, AuthErrors.activityNotAttached());
        } else {
            // Only whether the task succeeded decides the callback; the Boolean result of the task
            // is not read.
            getAchievementsClient(currentActivity).setStepsImmediate(achievementId, steps).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        callback.onSuccess(achievementId);
                    } else {
                        callback.onError(achievementId, AuthErrors.apiError("Couldn't set achievement step."));
                    }
                }
            });
        }
    }

    private AchievementsClient getAchievementsClient(Activity activity) {
        // A client is built on every call from the given activity and the sign-in account. When
        // only the player account is present, the account that Google Sign-In last signed in is used.
        return Games.getAchievementsClient(activity, this.signInAccount.isPresent()
                ? this.signInAccount.get() : GoogleSignIn.getLastSignedInAccount(activity));
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
