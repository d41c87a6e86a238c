/*
 * Accumulates elapsed time only while running, advanced by the caller through update(delta); a new
 * stopwatch starts at zero and paused.
 */
package com.miriro.chroma.components;

public class Stopwatch {
    private float time;
    private boolean running;

    public Stopwatch() {
        reset();
    }

    /**
     * Sets the time of the stopwatch to 0 and pauses it.
     */
    public void reset() {
        time = 0;
        pause();
    }

    /**
     * Replaces the time without changing whether it is running.
     */
    public void set(float time) {
        this.time = time;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void update(float delta) {
        if (running) {
            time += delta;
        }
    }

    public float getTime() {
        return time;
    }
}
