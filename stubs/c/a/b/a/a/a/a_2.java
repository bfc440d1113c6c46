// Stand-in for the Auth API entry point (Auth.GoogleSignInApi), under the short names
// c.a.b.a.a.a.a_2.f the code uses: f.a(Intent) reads the sign-in screen's result.
package c.a.b.a.a.a;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.d_2;

public final class a_2 {

    public static final class f {

        public static d_2 a(Intent data) {
            return com.google.android.gms.auth.api.signin.a_2.resultFromIntent(data);
        }
    }
}
