/*
 * Plain JUnit test, run without Robolectric, that feeds touch events for pointers 0 and 1 through
 * an InputMultiplexer. The multiplexer puts DisableMultiTouchProcessor in front of a counting
 * InputAdapter. It checks that only pointer 0's touch-down reaches the adapter, and what each call
 * returns.
 */
package com.miriro.chroma.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputAdapter;

import org.junit.Test;

public class DisableMultiTouchProcessorTest {

    @Test
    public void onlyTheFirstPointerReachesTheStages() {
        // A one-element array so the anonymous adapter can increment a count the test reads
        // afterwards.
        final int[] touches = new int[1];
        // As BaseScreen joins it: the filter first, then the stages.
        InputMultiplexer multiplexer = new InputMultiplexer(new DisableMultiTouchProcessor(), new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                touches[0]++;
                return true;
            }
        });

        // Pointer 0 passes the filter, and the adapter's true is returned.
        assertTrue(multiplexer.touchDown(10, 10, 0, 0));
        // Pointer 1's result is not checked. The final count of 1 shows it never reached the
        // adapter.
        multiplexer.touchDown(10, 10, 1, 0);
        // InputAdapter's touchDragged returns false, so this true can only come from the filter
        // consuming pointer 1's drag.
        assertTrue(multiplexer.touchDragged(10, 10, 1));
        // The first pointer's touch-up is consumed by neither processor, since the adapter leaves
        // touchUp at InputAdapter's false.
        assertFalse(multiplexer.touchUp(10, 10, 0, 0));
        assertEquals(1, touches[0]);
    }
}
