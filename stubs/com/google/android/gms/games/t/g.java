// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange, under the short name
// games.t.g the code uses, with its Builder as the nested g.a_2 (c sets the description, a builds).
package com.google.android.gms.games.t;

public final class g {

    final String description;

    private g(String description) {
        this.description = description;
    }

    public static final class a_2 {
        private String description;

        public a_2() {
        }

        public a_2 c(String description) {
            this.description = description;
            return this;
        }

        public g a() {
            return new g(description);
        }
    }
}
