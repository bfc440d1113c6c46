// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions: the scopes a sign-in
// asks for. q is the games sign-in default, a_2 its Builder (d adds a scope, a builds).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions q =
            new GoogleSignInOptions(new ArrayList<Scope>());

    private final List<Scope> scopes;

    private GoogleSignInOptions(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public static final class a_2 {
        private final List<Scope> scopes;

        public a_2(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
        }

        public a_2 d(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(new ArrayList<>(scopes));
        }
    }
}
