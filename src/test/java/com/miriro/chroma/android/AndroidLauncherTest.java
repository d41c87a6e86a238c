package com.miriro.chroma.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void firstStartLoadsAndOpensLevelOneWithTheTutorial() {
        GameRunner runner = GameRunner.started();
        assertSame(runner.game.gameScreen, runner.game.getScreen());
        assertEquals("1-1", runner.game.gameScreen.getLevelController().getLevelInfo().getLevelFilename());
    }
}
