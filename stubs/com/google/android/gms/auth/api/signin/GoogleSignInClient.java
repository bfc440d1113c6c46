// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient: silent sign-in,
// sign-out and the sign-in screen's Intent. Its tasks are the real play-services-tasks.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * Succeeds with the account (a new object each time, as the service gives) once the user has
     * signed in on the sign-in screen; fails with status 4 (sign-in required) before that.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.signedIn == null) {
            return Tasks.forException(new ApiException(new Status(4, "SIGN_IN_REQUIRED")));
        }
        return Tasks.forResult(new GoogleSignInAccount(GoogleSignIn.signedIn.email));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }

    /**
     * The host's sign-in screen. It offers the local account; handing this Intent back as the
     * result signs that account in.
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignIn.LOCAL_ACCOUNT.email);
    }
}
