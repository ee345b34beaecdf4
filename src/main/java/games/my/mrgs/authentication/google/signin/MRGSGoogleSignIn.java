/*
 * Gives one shared Google sign-in object: getInstance lazily builds a GoogleSignInWrapper on first
 * use and returns that same object afterwards, while the achievements and leaderboards accessors
 * stay abstract and deprecated.
 */
package games.my.mrgs.authentication.google.signin;

import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSGames;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.google.signin.internal.GoogleSignInWrapper;

public abstract class MRGSGoogleSignIn implements MRGSAuthentication, MRGSGames {
    public static final String SOCIAL_ID = "google_sign_in";

    private static volatile MRGSGoogleSignIn instance;

    @Override
    @Deprecated
    public abstract MRGSAchievements getAchievements();

    @Override
    @Deprecated
    public abstract MRGSLeaderBoards getLeaderBoards();

    protected MRGSGoogleSignIn() {
    }

    public static MRGSGoogleSignIn getInstance() {
        // The volatile field is read once without a lock and rechecked under the class lock only
        // when null, so concurrent first callers still create a single wrapper.
        MRGSGoogleSignIn current = instance;
        if (current == null) {
            synchronized (MRGSGoogleSignIn.class) {
                current = instance;
                if (current == null) {
                    current = new GoogleSignInWrapper();
                    instance = current;
                }
            }
        }
        return current;
    }
}
