// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadata, under the short name
// games.t.e_2 the code uses: what a commit reports.
package com.google.android.gms.games.t;

public final class e_2 {

    private final String uniqueName;
    private final String description;

    public e_2(String uniqueName, g change) {
        this.uniqueName = uniqueName;
        this.description = change.description;
    }
}
