// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient, under the short name
// c_2 the code uses: s() silent sign-in, r() sign-out, p() the sign-in screen's Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import c.a.b.a.f.h;
import com.google.android.gms.common.api.b_2;

public final class c_2 {

    c_2() {
    }

    /**
     * Succeeds with the account (a new object each time, as the service gives) once the user has
     * signed in on the sign-in screen; fails with status 4 (sign-in required) before that.
     */
    public h<GoogleSignInAccount> s() {
        if (a_2.signedIn == null) {
            return h.forException(new b_2(4, "SIGN_IN_REQUIRED"));
        }
        return h.forResult(new GoogleSignInAccount(a_2.signedIn.email));
    }

    public h<Void> r() {
        a_2.signedIn = null;
        return h.forResult(null);
    }

    /**
     * The host's sign-in screen. It offers the local account; handing this Intent back as the
     * result signs that account in.
     */
    public Intent p() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(a_2.EXTRA_ACCOUNT, a_2.LOCAL_ACCOUNT.email);
    }
}
