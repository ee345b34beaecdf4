/*
 * Adapts a Google Play Games achievement to the MRGS achievement interface, passing id, name,
 * description and state straight through. Step counts and completion come from the wrapped
 * achievement only when it is incremental and are zero otherwise, and every instance reports the
 * Google sign-in social id.
 */
package games.my.mrgs.authentication.google.signin.internal;

import com.google.android.gms.games.achievement.Achievement;

import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.google.signin.MRGSGoogleSignIn;

final class GoogleGamesAchievement implements MRGSAchievements.MRGSAchievement {
    private final Achievement achievement;

    GoogleGamesAchievement(Achievement achievement) {
        this.achievement = achievement;
    }

    @Override
    public String getAchievementId() {
        return this.achievement.getAchievementId();
    }

    @Override
    public String getName() {
        return this.achievement.getName();
    }

    @Override
    public String getDescription() {
        return this.achievement.getDescription();
    }

    @Override
    public String getRevealedImageUri() {
        // No image URI is taken from the wrapped achievement; both image getters return an empty
        // string.
        return "";
    }

    @Override
    public String getUnlockedImageUri() {
        return "";
    }

    @Override
    public boolean isIncremental() {
        // Steps and progress below all branch on this check.
        return this.achievement.getType() == Achievement.TYPE_INCREMENTAL;
    }

    @Override
    public int getState() {
        return this.achievement.getState();
    }

    @Override
    public int getCurrentSteps() {
        // A non-incremental achievement has no steps here, so 0 is returned instead of reading
        // them from the wrapped object.
        if (isIncremental()) {
            return this.achievement.getCurrentSteps();
        }
        return 0;
    }

    @Override
    public int getTotalSteps() {
        if (isIncremental()) {
            return this.achievement.getTotalSteps();
        }
        return 0;
    }

    /**
     * Returns a fraction in 0..1, not a percent. A non-incremental achievement gives 1 when it is
     * unlocked, else 0. An incremental one with 3 of 10 steps gives 0.3.
     */
    @Override
    public double getCompletionPercent() {
        if (!isIncremental()) {
            return getState() == Achievement.STATE_UNLOCKED ? 1 : 0;
        }
        // Guards the division below: a zero step total would otherwise give NaN or infinity, so 0
        // is returned.
        if (getTotalSteps() == 0) {
            return 0.0;
        }
        return (double) getCurrentSteps() / getTotalSteps();
    }

    @Override
    public String getSocialId() {
        return MRGSGoogleSignIn.SOCIAL_ID;
    }
}
