// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn, under the short name a_2 the
// code uses. One local account: nobody is signed in until the sign-in screen's result (the
// sign-in Intent handed back, carrying the offered account) arrives through
// c.a.b.a.a.a.a_2.f.a(Intent). Sign-out forgets the account again.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class a_2 {

    static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT";
    static final GoogleSignInAccount LOCAL_ACCOUNT = new GoogleSignInAccount("player@localhost");
    static GoogleSignInAccount signedIn = null;

    public static c_2 a(Activity activity, GoogleSignInOptions options) {
        return new c_2();
    }

    /**
     * The signed-in account, or null.
     */
    public static GoogleSignInAccount c(Context context) {
        return signedIn;
    }

    /**
     * Reads the sign-in screen's result: the local account is signed in when the result carries
     * it, and a missing (cancelled) or other result fails.
     */
    public static d_2 resultFromIntent(Intent data) {
        if (data == null || !LOCAL_ACCOUNT.email.equals(data.getStringExtra(EXTRA_ACCOUNT))) {
            return new d_2(null);
        }
        // Each sign-in hands back a new account object, as the service does.
        signedIn = new GoogleSignInAccount(LOCAL_ACCOUNT.email);
        return new d_2(signedIn);
    }
}
