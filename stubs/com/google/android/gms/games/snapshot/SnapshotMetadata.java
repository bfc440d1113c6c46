// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadata: what a commit reports.
package com.google.android.gms.games.snapshot;

/**
 * Only name and description, unlike library's.
 */
public final class SnapshotMetadata {

    private final String uniqueName;
    private final String description;

    public SnapshotMetadata(String uniqueName, SnapshotMetadataChange change) {
        this.uniqueName = uniqueName;
        this.description = change.description;
    }
}
