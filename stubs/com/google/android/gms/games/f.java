// Stand-in for com.google.android.gms.games.Games, under the short name f the code uses: it hands
// out the achievements (a), games (b), leaderboards (c) and snapshots (d) clients. All of them
// keep their data in memory for the one local account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class f {

    public static AchievementsClient a(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static GamesClient b(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static LeaderboardsClient c(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static p d(Activity activity, GoogleSignInAccount account) {
        return new p();
    }
}
