// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Auth.GoogleSignInApi):
// getSignInResultFromIntent reads the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return GoogleSignIn.resultFromIntent(data);
    }
}
