// Stand-in for com.google.android.gms.games.SnapshotsClient: saved games kept in memory by name,
// each with a version. A commit of a snapshot opened before the saved game last changed is kept
// as a conflict, which the next open reports until resolveConflict resolves it. Its tasks are the
// real play-services-tasks.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class SnapshotsClient {

    /**
     * These maps are static, so every client shares one store that lasts only while the process
     * runs, whereas the library's saved games persist across runs and devices.
     */
    private static final Map<String, byte[]> saved = new HashMap<>();
    private static final Map<String, Integer> versions = new HashMap<>();
    private static final Map<String, byte[]> conflicting = new HashMap<>();

    SnapshotsClient() {
    }

    public static final class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static final class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        /** The saved version. */
        public Snapshot getSnapshot() {
            return snapshot;
        }

        /** The version whose commit came too late. */
        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }
    }

    private static int version(String name) {
        return versions.getOrDefault(name, 0);
    }

    private static String conflictId(String name) {
        return name + "#" + version(name);
    }

    private static Snapshot openSaved(String name) {
        return new Snapshot(name, version(name), saved.get(name).clone());
    }

    private static <T> Task<T> failure(int statusCode, String message) {
        return Tasks.forException(new ApiException(new Status(statusCode, message)));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        if (conflicting.containsKey(name)) {
            Snapshot other = new Snapshot(name, version(name), conflicting.get(name).clone());
            return Tasks.forResult(new DataOrConflict<>(null, new SnapshotConflict(conflictId(name), openSaved(name), other)));
        }
        if (saved.containsKey(name)) {
            return Tasks.forResult(new DataOrConflict<>(openSaved(name), null));
        }
        if (!createIfNotFound) {
            return failure(26570, "Snapshot not found");
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, 0, new byte[0]), null));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        byte[] data = snapshot.close();
        if (data == null) {
            return failure(26573, "Snapshot already closed");
        }
        if (snapshot.version == version(snapshot.name)) {
            saved.put(snapshot.name, data);
            versions.put(snapshot.name, snapshot.version + 1);
        } else {
            conflicting.put(snapshot.name, data);
        }
        return Tasks.forResult(new SnapshotMetadata(snapshot.name, change));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.close();
        return Tasks.forResult(null);
    }

    /**
     * Saves the chosen snapshot's contents as the new version and ends the conflict; the result
     * is the saved game opened again.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        if (!conflicting.containsKey(snapshot.name) || !conflictId.equals(conflictId(snapshot.name))) {
            return failure(26576, "Conflict missing");
        }
        byte[] data = snapshot.close();
        if (data == null) {
            return failure(26573, "Snapshot already closed");
        }
        conflicting.remove(snapshot.name);
        saved.put(snapshot.name, data);
        versions.put(snapshot.name, version(snapshot.name) + 1);
        return Tasks.forResult(new DataOrConflict<>(openSaved(snapshot.name), null));
    }
}
