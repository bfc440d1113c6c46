// Stand-in for com.google.android.gms.games.snapshot.Snapshot, under the short name games.t.a_2
// the code uses: an opened saved game. z1() is its contents, null once it was committed,
// discarded or used to resolve a conflict. name, version and close() serve the snapshots client.
package com.google.android.gms.games.t;

public final class a_2 {

    public final String name;
    public final int version;
    private SnapshotContents contents;

    public a_2(String name, int version, byte[] data) {
        this.name = name;
        this.version = version;
        contents = new SnapshotContents(data);
    }

    public SnapshotContents z1() {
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
