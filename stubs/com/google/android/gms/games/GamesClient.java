// Stand-in for com.google.android.gms.games.GamesClient: setViewForPopups sets the view for Play
// Games pop-ups, which this host does not show.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesClient {

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        return Tasks.forResult(null);
    }
}
