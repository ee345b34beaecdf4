/*
 * Records Google sign-in integration state for diagnostics: stored params mark the module as
 * enabled, and initialized marks it as started.
 */
package games.my.mrgs.authentication.google.signin.internal;

import games.my.mrgs.authentication.google.signin.MRGSGoogleSignInParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

final class GoogleSignInDiagnostic extends DiagnosticInfo {
    private static final String TAG = "MRGSAuthenticationGoogleSignIn";
    MRGSGoogleSignInParams googleSignInParams;
    private boolean isGoogleSignInInitialized;

    private GoogleSignInDiagnostic() {
    }

    public void setGoogleSignInParams(MRGSGoogleSignInParams googleSignInParams) {
        this.googleSignInParams = googleSignInParams;
    }

    public void initialized() {
        this.isGoogleSignInInitialized = true;
    }

    @Override
    public boolean hasSettings() {
        return this.googleSignInParams != null;
    }

    @Override
    public String getIntegrationResult() {
        // For example, with params set but initialized not yet called this gives isEnabled: true
        // and isInitialized: false on tab-indented lines.
        return "MRGSAuthenticationGoogleSignIn{\n\tisEnabled: " + hasSettings() + "\n\tisInitialized: " + this.isGoogleSignInInitialized + "\n}";
    }

    @Override
    public String getSettingsInfo() {
        MRGSGoogleSignInParams googleSignInParams = this.googleSignInParams;
        // Without params a fixed empty marker is returned instead of calling toString.
        return googleSignInParams != null ? googleSignInParams.toString() : "MRGSAuthenticationGoogleSignIn{ empty }";
    }
}
