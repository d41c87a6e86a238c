// Stand-in for Play Games services' SnapshotMetadataChange (play-services-games).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    public static class Builder {

        /**
         * Description is dropped, unlike Play Games.
         */
        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
