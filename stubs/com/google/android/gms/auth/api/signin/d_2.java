// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult, under the short name
// d_2 the code uses: b() success, a() the account.
package com.google.android.gms.auth.api.signin;

public final class d_2 {

    private final GoogleSignInAccount account;

    d_2(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean b() {
        return account != null;
    }

    public GoogleSignInAccount a() {
        return account;
    }
}
