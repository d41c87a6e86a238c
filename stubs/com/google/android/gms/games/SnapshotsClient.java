// Stand-in for Play Games services' SnapshotsClient (play-services-games): saved games are kept in
// memory for the process, so a commit is seen by the next open.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private final Map<String, byte[]> saved = new HashMap<>();

    /**
     * Ignores the conflict policy and never reports a conflict; Play Games can return one.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (!saved.containsKey(name) && !createIfNotFound) {
            return new Task<>(null, new IllegalStateException("Snapshot not found: " + name));
        }
        return new Task<>(new DataOrConflict<>(new Snapshot(name, saved.getOrDefault(name, new byte[0]))), null);
    }

    /**
     * The change is ignored, unlike Play Games, which applies it; bytes stay in memory.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            saved.put(snapshot.getName(), snapshot.getSnapshotContents().readFully());
            return new Task<>(new SnapshotMetadata(), null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return new Task<>(null, null);
    }

    public static class DataOrConflict<T> {

        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public static class SnapshotConflict {

        public Snapshot getConflictingSnapshot() {
            return null;
        }
    }
}
