// Stand-in for Play Games services' SnapshotMetadata (play-services-games).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
}
