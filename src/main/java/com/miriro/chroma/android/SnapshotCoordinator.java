/*
 * Keeps one eagerly created shared instance that passes snapshots to
 * SnapshotsClient.discardAndClose, which drops their unsaved changes and closes them; the returned
 * Task completes when that is done.
 */
package com.miriro.chroma.android;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;

/**
 * The one place that closes snapshots for PlatformManager.
 */
public class SnapshotCoordinator {
    private static final SnapshotCoordinator instance = new SnapshotCoordinator();

    public static SnapshotCoordinator getInstance() {
        return instance;
    }

    public Task<Void> discardAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot) {
        return snapshotsClient.discardAndClose(snapshot);
    }
}
