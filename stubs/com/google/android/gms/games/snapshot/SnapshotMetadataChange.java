// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange, with its Builder.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

    final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    /**
     * Only description here; the library's Builder also sets played time.
     */
    public static final class Builder {
        private String description;

        public Builder() {
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
