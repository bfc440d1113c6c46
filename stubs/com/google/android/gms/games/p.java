// Stand-in for com.google.android.gms.games.SnapshotsClient, under the short name games.p the code
// uses (returned by f.d): saved games kept in memory by name, each with a version. r opens (or
// creates), p commits, q discards, s resolves a conflict. A commit of a snapshot opened before
// the saved game last changed is kept as a conflict, which the next open reports (nested p.a_2
// data-or-conflict, p.b_2 the conflict) until s resolves it.
package com.google.android.gms.games;

import c.a.b.a.f.h;
import com.google.android.gms.games.t.e_2;
import com.google.android.gms.games.t.g;

import java.util.HashMap;
import java.util.Map;

public final class p {

    private static final Map<String, byte[]> saved = new HashMap<>();
    private static final Map<String, Integer> versions = new HashMap<>();
    private static final Map<String, byte[]> conflicting = new HashMap<>();

    p() {
    }

    public static final class a_2<T> {
        private final T data;
        private final b_2 conflict;

        a_2(T data, b_2 conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean c() {
            return conflict != null;
        }

        public T b() {
            return data;
        }

        public b_2 a() {
            return conflict;
        }
    }

    public static final class b_2 {
        private final String conflictId;
        private final com.google.android.gms.games.t.a_2 snapshot;
        private final com.google.android.gms.games.t.a_2 conflictingSnapshot;

        b_2(String conflictId, com.google.android.gms.games.t.a_2 snapshot,
                com.google.android.gms.games.t.a_2 conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        /** The saved version. */
        public com.google.android.gms.games.t.a_2 c() {
            return snapshot;
        }

        /** The version whose commit came too late. */
        public com.google.android.gms.games.t.a_2 b() {
            return conflictingSnapshot;
        }

        public String a() {
            return conflictId;
        }
    }

    private static int version(String name) {
        return versions.getOrDefault(name, 0);
    }

    private static String conflictId(String name) {
        return name + "#" + version(name);
    }

    private static com.google.android.gms.games.t.a_2 openSaved(String name) {
        return new com.google.android.gms.games.t.a_2(name, version(name), saved.get(name).clone());
    }

    private static <T> h<T> failure(int statusCode, String message) {
        return h.forException(new com.google.android.gms.common.api.b_2(statusCode, message));
    }

    public h<a_2<com.google.android.gms.games.t.a_2>> r(String name, boolean createIfNotFound) {
        if (conflicting.containsKey(name)) {
            com.google.android.gms.games.t.a_2 other =
                    new com.google.android.gms.games.t.a_2(name, version(name), conflicting.get(name).clone());
            return h.forResult(new a_2<>(null, new b_2(conflictId(name), openSaved(name), other)));
        }
        if (saved.containsKey(name)) {
            return h.forResult(new a_2<>(openSaved(name), null));
        }
        if (!createIfNotFound) {
            return failure(26570, "Snapshot not found");
        }
        return h.forResult(new a_2<>(new com.google.android.gms.games.t.a_2(name, 0, new byte[0]), null));
    }

    public h<e_2> p(com.google.android.gms.games.t.a_2 snapshot, g change) {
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
        return h.forResult(new e_2(snapshot.name, change));
    }

    public h<Void> q(com.google.android.gms.games.t.a_2 snapshot) {
        snapshot.close();
        return h.forResult(null);
    }

    /**
     * Saves the chosen snapshot's contents as the new version and ends the conflict; the result
     * is the saved game opened again.
     */
    public h<a_2<com.google.android.gms.games.t.a_2>> s(String conflictId, com.google.android.gms.games.t.a_2 snapshot) {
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
        return h.forResult(new a_2<>(openSaved(snapshot.name), null));
    }
}
