/*
 * Checks game data in two ways. After a started game, every queued asset is loaded and the first
 * level's board can be solved. Every level named by the pack tables also has a JSON file whose
 * levelId matches and which has cells. Normal, hex and gallery packs are walked by level number
 * through filenameToLevelIdMapping and checked back through levelIdToPackMapping. Calendar packs
 * are walked by their levelIds, which double as filenames.
 */
package com.miriro.chroma.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.miriro.chroma.android.GameRunner;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.models.objects.GridCell;
import com.miriro.chroma.utils.AppSpecificUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @Test
    public void everyQueuedAssetLoadsAndLevelOneIsASolvableBoard() {
        GameRunner runner = GameRunner.started();
        Assets assets = runner.game.assets;
        // A progress of 1 means the AssetManager finished its whole queue before the game started.
        assertEquals(1f, assets.manager.getProgress(), 0);
        // Each region name resolves to a region, and the name's value is the failure message, so a
        // missing one is named.
        for (Assets.RegionName region : Assets.RegionName.values()) {
            assertNotNull(region.value, assets.getRegion(region));
        }
        assertNotNull(assets.getNinePatch(Assets.RegionName.ROUND_CORNER_40_PATCH));
        assertFalse(assets.manager.get(Assets.MAIN_MENU_PARTICLE_EFFECT).getEmitters().isEmpty());
        assertTrue(assets.manager.isLoaded(Assets.MUSIC_WINTER.fileName));

        // Level one has nine cells. Copying every cell's target color into its current color must
        // flip isSolved from false to true.
        LevelController level = runner.game.gameScreen.getLevelController();
        assertEquals(9, level.getGridCellObjects().size);
        assertFalse(level.isSolved());
        for (GridCell cell : level.getGridCellObjects()) {
            cell.setCurrentColorInfo(cell.getTargetColorInfo(), true, true, true);
        }
        assertTrue(level.isSolved());
    }

    @Test
    public void everyLevelThatThePackTablesAndMappingsNameExistsAndLoads() {
        GameRunner.started();
        GlobalConstants constants = GlobalConstants.getInstance();
        // A new Array is built so the hex packs and the gallery pack are appended to it rather
        // than to the list the constants return.
        Array<PackInfo> packs = new Array<>(constants.getNormalPacksInfo());
        packs.addAll(constants.getHexPacksInfo());
        packs.add(constants.galleryPackInfo);
        assertEquals(24, constants.galleryPackInfo.getLevelCount());
        for (PackInfo pack : packs) {
            for (int n = 1; n <= pack.getLevelCount(); n++) {
                // Round trip: the pack substring and the level number as a string give a levelId,
                // and that levelId must map back to the same pack substring.
                String levelId = constants.filenameToLevelIdMapping.get(pack.getPackSubstringInFilename()).get(String.valueOf(n));
                assertEquals(pack.getPackSubstringInFilename(), constants.levelIdToPackMapping.get(levelId));
                assertLoads(AppSpecificUtils.getLevelFilename(pack.getPackSubstringInFilename(), n), levelId);
            }
        }
        int days = 0;
        // Calendar level files are named by the levelId itself, so the same string is passed as
        // both filename and expected id.
        for (PackInfo month : constants.getCalendarPacksInfo()) {
            for (String levelId : constants.filenameToLevelIdMapping.get(month.getPackSubstringInFilename()).values()) {
                assertLoads(levelId, levelId);
                days++;
            }
        }
        // Eleven month lengths summing to 335 are the number of calendar levels the mappings must
        // name in total.
        assertEquals(31 + 30 + 31 + 31 + 28 + 31 + 30 + 31 + 30 + 31 + 31, days);
    }

    /**
     * Parses the file under levelsInfo/levels and checks its levelId. When the file has copyFrom,
     * the cell check moves to the named file. Only one such hop is followed, and the levelId check
     * applies to the first file alone.
     */
    private static void assertLoads(String filename, String levelId) {
        JsonValue level = new JsonReader().parse(Gdx.files.internal("levelsInfo/levels/" + filename + ".json"));
        assertEquals(levelId, level.getString("levelId"));
        if (level.has("copyFrom")) level = new JsonReader().parse(Gdx.files.internal("levelsInfo/levels/" + level.getString("copyFrom") + ".json"));
        assertTrue(filename, level.get("normalCells").size > 0);
    }
}
