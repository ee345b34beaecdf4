package com.jalromex.apkupdater;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's SigningInfo answers only what a test set on it; this lets one that Android's own
 * parser filled from a signed APK answer with the APK's signers.
 */
@Implements(value = SigningInfo.class, minSdk = 28)
public class ShadowParsedSigningInfo extends ShadowSigningInfo {
    @RealObject
    private SigningInfo realSigningInfo;

    @Implementation
    @Override
    protected Signature[] getSigningCertificateHistory() {
        Signature[] set = super.getSigningCertificateHistory();
        return set != null ? set : reflector(SigningInfoReflector.class, realSigningInfo).getSigningCertificateHistory();
    }

    @ForType(SigningInfo.class)
    interface SigningInfoReflector {
        @Direct
        Signature[] getSigningCertificateHistory();
    }
}
