// Stand-in for com.google.android.gms.games.snapshot.SnapshotContents (what Snapshot.z1()
// returns): E0() reads all bytes, g1(bytes) replaces them.
package com.google.android.gms.games.t;

import java.io.IOException;

public final class SnapshotContents {

    byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public byte[] E0() throws IOException {
        return data.clone();
    }

    public boolean g1(byte[] content) {
        data = content.clone();
        return true;
    }
}
