// Stand-in for com.google.android.gms.drive.Drive, under the short name b_2 the code uses: e is
// the app-folder scope that saved games need.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class b_2 {

    public static final Scope e = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
