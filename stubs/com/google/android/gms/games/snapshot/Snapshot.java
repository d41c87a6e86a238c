// Stand-in for Play Games services' Snapshot (play-services-games).
package com.google.android.gms.games.snapshot;

/**
 * Play Games defines Snapshot as an interface.
 */
public class Snapshot {

    private final String name;
    private final SnapshotContents contents;

    public Snapshot(String name, byte[] data) {
        this.name = name;
        this.contents = new SnapshotContents(data);
    }

    public String getName() {
        return name;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
