// Stand-in for com.google.android.gms.games.snapshot.SnapshotContents: readFully() reads all
// bytes, writeBytes(bytes) replaces them.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {

    byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
