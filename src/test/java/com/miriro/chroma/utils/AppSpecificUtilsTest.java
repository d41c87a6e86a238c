/*
 * Checks how a local and a cloud pack-state string are merged: per pack, the further-on state and
 * the higher watched-ad count win, packs found on only one side are kept, and a null local string
 * yields the cloud packs.
 */
package com.miriro.chroma.utils;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.chroma.components.PackState;

import org.junit.Test;

public class AppSpecificUtilsTest {

    /**
     * Builds a pack-state string from the states keyed by pack id; a repeated id replaces the
     * earlier state in the map.
     */
    private static String states(PackState... packStates) {
        ArrayMap<String, PackState> map = new ArrayMap<>();
        for (PackState packState : packStates) map.put(packState.getPackId(), packState);
        return AppSpecificUtils.packStatesToString(map);
    }

    @Test
    public void packStateMergeKeepsTheFurtherStateTheMoreAdsAndEveryPack() {
        String local = states(new PackState("8", 3, PackState.State.READY_TO_UNLOCK), new PackState("9", 0, PackState.State.UNLOCKED));
        String cloud = states(new PackState("8", 1, PackState.State.UNLOCKED), new PackState("9", 2, PackState.State.NEED_MORE_ADS),
                new PackState("h2", 1, PackState.State.NEED_MORE_ADS));

        ArrayMap<String, PackState> merged = AppSpecificUtils.packStatesFromString(AppSpecificUtils.mergePackStates(local, cloud));
        // Pack 8, with 3 ads READY_TO_UNLOCK locally and 1 ad UNLOCKED in the cloud, merges to
        // UNLOCKED with 3 ads; pack 9 takes UNLOCKED from local and 2 ads from the cloud.
        assertEquals(PackState.State.UNLOCKED, merged.get("8").getState());
        assertEquals(3, merged.get("8").getWatchedAdsCount());
        assertEquals(PackState.State.UNLOCKED, merged.get("9").getState());
        assertEquals(2, merged.get("9").getWatchedAdsCount());
        assertEquals(1, merged.get("h2").getWatchedAdsCount());
        assertEquals(3, AppSpecificUtils.packStatesFromString(AppSpecificUtils.mergePackStates(null, cloud)).size);
    }
}
