/*
 * Gives a camera a precomputed table of random signed shake magnitudes. The constructor is the
 * only method and fills frequency × duration samples.
 */
package com.miriro.chroma.managers;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;

public class Shaker {

    float internalTimer = 0;
    float shakeDuration = 0;

    float duration = 0.5f;

    int frequency = 100;
    float amplitude = 15;

    boolean falloff = true;

    float min = 0.4f;
    float max = 0.6f;

    Camera camera;

    float[] samples;
    int sampleCount;

    public Shaker(Camera camera) {
        this.camera = camera;
        // 100 × 0.5 gives 50 samples, each with a magnitude in [0.4, 0.6) and a random sign.
        sampleCount = (int)(frequency * duration);
        samples = new float[sampleCount];
        int i = 0;
        // Random magnitudes in [min, max) with a random sign
        for (; i < sampleCount; i++)
            samples[i] = MathUtils.randomBoolean() ? min + MathUtils.random() * (max - min) : (min + MathUtils.random() * (max - min)) * -1;
    }


}
