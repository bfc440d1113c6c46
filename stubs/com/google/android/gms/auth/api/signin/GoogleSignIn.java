// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn. One local account: nobody is
// signed in until the sign-in screen's result (the sign-in Intent handed back, carrying the
// offered account) arrives through Auth.GoogleSignInApi.getSignInResultFromIntent. Sign-out
// forgets the account again.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class GoogleSignIn {

    static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT";
    static final GoogleSignInAccount LOCAL_ACCOUNT = new GoogleSignInAccount("player@localhost");
    static GoogleSignInAccount signedIn = null;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The signed-in account, or null.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /**
     * Reads the sign-in screen's result: the local account is signed in when the result carries
     * it, and a missing (cancelled) or other result fails.
     */
    static GoogleSignInResult resultFromIntent(Intent data) {
        if (data == null || !LOCAL_ACCOUNT.email.equals(data.getStringExtra(EXTRA_ACCOUNT))) {
            return new GoogleSignInResult(null);
        }
        // Each sign-in hands back a new account object, as the service does.
        signedIn = new GoogleSignInAccount(LOCAL_ACCOUNT.email);
        return new GoogleSignInResult(signedIn);
    }
}
