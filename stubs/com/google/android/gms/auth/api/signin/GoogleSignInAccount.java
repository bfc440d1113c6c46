// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount. This host has one
// local account (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }
}
