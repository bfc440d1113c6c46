// Stand-in for com.google.android.gms.games.snapshot.Snapshot: an opened saved game. Its contents
// are null once it was committed, discarded or used to resolve a conflict. name, version and
// close() serve the snapshots client.
package com.google.android.gms.games.snapshot;

public final class Snapshot {

    public final String name;
    public final int version;
    private SnapshotContents contents;

    public Snapshot(String name, int version, byte[] data) {
        this.name = name;
        this.version = version;
        contents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    /**
     * Closes the snapshot and gives what its contents hold, or null when already closed.
     */
    public byte[] close() {
        if (contents == null) {
            return null;
        }
        byte[] data = contents.data;
        contents = null;
        return data;
    }
}
