package com.miriro.chroma.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miriro.chroma.android.GameRunner;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.models.objects.GridCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @Test
    public void everyQueuedAssetLoadsAndLevelOneIsASolvableBoard() {
        GameRunner runner = GameRunner.started();
        Assets assets = runner.game.assets;
        assertEquals(1f, assets.manager.getProgress(), 0);
        for (Assets.RegionName region : Assets.RegionName.values()) {
            assertNotNull(region.value, assets.getRegion(region));
        }
        assertNotNull(assets.getNinePatch(Assets.RegionName.ROUND_CORNER_40_PATCH));
        assertFalse(assets.manager.get(Assets.MAIN_MENU_PARTICLE_EFFECT).getEmitters().isEmpty());
        assertTrue(assets.manager.isLoaded(Assets.MUSIC_WINTER.fileName));

        LevelController level = runner.game.gameScreen.getLevelController();
        assertEquals(9, level.getGridCellObjects().size);
        assertFalse(level.isSolved());
        for (GridCell cell : level.getGridCellObjects()) {
            cell.setCurrentColorInfo(cell.getTargetColorInfo(), true, true, true);
        }
        assertTrue(level.isSolved());
    }
}
