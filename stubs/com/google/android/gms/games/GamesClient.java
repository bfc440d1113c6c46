// Stand-in for com.google.android.gms.games.GamesClient (returned by f.b): p(View) sets the view
// for Play Games pop-ups, which this host does not show.
package com.google.android.gms.games;

import android.view.View;

import c.a.b.a.f.h;

public final class GamesClient {

    GamesClient() {
    }

    public h<Void> p(View view) {
        return h.forResult(null);
    }
}
