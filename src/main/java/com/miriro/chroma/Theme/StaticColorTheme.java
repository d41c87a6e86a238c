/*
 * A theme whose own colours glide from a source theme toward a target over 0.3 seconds.
 * transitionThemeTo picks the target and resets progress, and each update call lerps every entry
 * of THEME_COLORS_ARRAY from source to target. FOG_ENABLED switches at once rather than blending.
 */
package com.miriro.chroma.Theme;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class StaticColorTheme extends ColorTheme {
    private final float TRANSITION_DURATION = .3f;
    private float progress;
    private ColorTheme source;
    private ColorTheme target;


    /**
     * The instant transition sets target, so later non-instant calls can compare against it.
     */
    public StaticColorTheme(ColorTheme theme) {
        super();

        this.source = new ColorTheme();
        this.transitionThemeTo(theme, true);
    }


    /**
     * source.setColorTheme(this) runs before target changes, so a blend starts from this theme's
     * state. The instant path applies the target's colours immediately and sets progress to 1, so
     * update does nothing afterwards. Requesting the current target again is ignored.
     */
    public void transitionThemeTo(ColorTheme theme, boolean instant) {
        if (instant) {
            this.progress = 1;
            this.source.setColorTheme(this);
            this.target = theme;
            this.setColorTheme(this.target);

            this.FOG_ENABLED = this.target.FOG_ENABLED;
        }

        else {
            if (!this.target.equals(theme)) {
                this.progress = 0;
                this.source.setColorTheme(this);
                this.target = theme;

                this.FOG_ENABLED = this.target.FOG_ENABLED;
            }
        }
    }


    public void update(float delta) {
        if (this.progress < 1) {
            // Each second of delta adds 1/0.3 to progress: a delta of 0.1 moves it by about 0.333,
            // so about three such frames finish the blend.
            this.progress = MathUtils.clamp(
                this.progress + delta / this.TRANSITION_DURATION,
                0,
                1
            );

            // Indexes source and target by this array's size, so all three arrays need the same
            // length and order.
            for (int i = 0; i < this.THEME_COLORS_ARRAY.size; i++) {
                final Color sourceColor = this.source.THEME_COLORS_ARRAY.get(i);
                final Color targetColor = this.target.THEME_COLORS_ARRAY.get(i);

                this.THEME_COLORS_ARRAY.get(i).set(
                    sourceColor.r + (targetColor.r - sourceColor.r) * this.progress,
                    sourceColor.g + (targetColor.g - sourceColor.g) * this.progress,
                    sourceColor.b + (targetColor.b - sourceColor.b) * this.progress,
                    sourceColor.a + (targetColor.a - sourceColor.a) * this.progress
                );
            }
        }
    }


    public ColorTheme getTargetTheme() {
        return this.target;
    }
}
