/*
 * Runs one pooled background sprite through a short random life. The pool's owner obtains a
 * Particle, adds it to a parent and calls actRandomAction. That call picks a weighted grid cell
 * inside the parent, along with a random drawable, angle, size, faintness and drift. It then fades
 * the particle in, holds it, and fades it out while it drifts. Once those actions finish, the
 * particle removes itself from the parent and frees itself back to the same pool, so one instance
 * is reused across many lives.
 */
package com.miriro.chroma.models.background;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

class Particle extends Image {
    private final float PARTICLE_MAX_LIFETIME = 12f;
    private final float PARTICLE_MAX_SCALE = 1.5f;
    private final float PARTICLE_MIN_ROTATION = 0f;
    private final float PARTICLE_MAX_ROTATION = 360f;
    private final float PARTICLE_MAX_ALPHA = .2f;
    private final float PARTICLE_MAX_MOVE_BY = 150f;
    /**
     * Fraction of the parent's width and height skipped before the spawn area starts; with the 0.8
     * span used below, this leaves a 10% margin on every edge.
     */
    private final float spawnAreaBufferRatio = .1f;

    private Pool<Particle> particlesPool;
    private TextureRegionDrawable[] particleTextureRegionDrawable;
    /**
     * Indexed [x][y]; every row must be as long as row 0, since both the sector height and the
     * inner loop use that length.
     */
    private final int [][] spawnSectorsGridProbabilityDensity;
    private final int gridDensityTotal;

    public Particle(
        Pool<Particle> particlesPool,
        TextureRegionDrawable[] particleTextureRegionDrawable,
        int[][] spawnSectorsGridProbabilityDensity,
        int gridDensityTotal
    ) {
        // No drawable yet; actRandomAction sets one before each life.
        super(null, Scaling.fit);
        this.particlesPool = particlesPool;
        this.particleTextureRegionDrawable = particleTextureRegionDrawable;
        this.spawnSectorsGridProbabilityDensity = spawnSectorsGridProbabilityDensity;
        this.gridDensityTotal = gridDensityTotal;
        // A centered origin makes the random rotation and scale act about the particle's middle,
        // and disabling touch keeps it from taking input meant for actors beneath.
        setSize(30f, 30f);
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    /**
     * The particle must already have a parent, because placement reads the parent's size. The
     * ranges are lifetime 6 to 12 s, peak alpha 0.02 to 0.2, scale 0.9 to 1.5 and travel 75 to 150
     * units.
     */
    public void actRandomAction() {
        float lifetime = MathUtils.random(.5f, 1f) * PARTICLE_MAX_LIFETIME;
        float randomAlpha = MathUtils.random(.1f, 1f) * PARTICLE_MAX_ALPHA;
        float randomScale = MathUtils.random(.6f, 1f) * PARTICLE_MAX_SCALE;
        float randomRotation = MathUtils.random(PARTICLE_MIN_ROTATION, PARTICLE_MAX_ROTATION);
        float randomMoveBy = (float) MathUtils.random(.5f, 1f) * PARTICLE_MAX_MOVE_BY;
        float fadeInFadeOutDuration = .3f * lifetime;
        // Drift follows the rotation angle, so the particle moves the way it faces; rotation 90
        // with travel 100 gives a move of about (0, 100).
        float moveByXAmount = MathUtils.cosDeg(randomRotation) * randomMoveBy;
        float moveByYAmount = MathUtils.sinDeg(randomRotation) * randomMoveBy;

        setScale(randomScale);

        Particle.this.setRandomPosition();

        setRotation(randomRotation);

        // random(int) is inclusive, so length - 1 reaches every index; the array must not be
        // empty.
        setDrawable(particleTextureRegionDrawable[MathUtils.random(particleTextureRegionDrawable.length - 1)]);

        // Alpha starts at 0 so the fade-in begins invisible. The fade-in takes 30% of the
        // lifetime, the hold 40% and the fade-out 30%; a 10 s lifetime gives 3, 4 and 3 s.
        getColor().a = 0;
        addAction(
            Actions.parallel(
                Actions.moveBy(moveByXAmount, moveByYAmount, lifetime),
                Actions.sequence(
                    Actions.alpha(randomAlpha, fadeInFadeOutDuration),
                    Actions.delay(lifetime - (2 * fadeInFadeOutDuration)),
                    Actions.fadeOut(fadeInFadeOutDuration)
                ),
                Actions.sequence(
                    Actions.scaleTo(
                        randomScale,
                        randomScale,
                        lifetime / 2f,
                        Interpolation.pow2Out
                    )
                )
            )
        );

        // after waits for the actions already on the actor, so removal and the return to the pool
        // come only once the parallel block ends. The lambda's this is the particle itself.
        addAction(
            Actions.after(
                Actions.run(() -> {
                    remove();
                    particlesPool.free(this);
                })
            )
        );
    }

    /**
     * Weighted pick of a grid cell. The first index steps along x and the second along y.
     * gridDensityTotal must equal the sum of all cells: random(int) is inclusive, so the draw runs
     * from 0 to one less than the total and the highest draw lands on the last cell.
     */
    private void setRandomPosition() {
        // Weighted pick of a grid sector, then place the particle at its center
        int randomSector = MathUtils.random(gridDensityTotal - 1);
        // The 0.8 span starting at 0.1 of each side ends at 0.9.
        float spawnAreaWidth = 0.8f * getParent().getWidth();
        float spawnAreaHeight = 0.8f * getParent().getHeight();
        float spawnAreaStartX = spawnAreaBufferRatio * getParent().getWidth();
        float spawnAreaStartY = spawnAreaBufferRatio * getParent().getHeight();
        float spawnSectorWidth = spawnAreaWidth / spawnSectorsGridProbabilityDensity.length;
        float spawnSectorHeight = spawnAreaHeight / spawnSectorsGridProbabilityDensity[0].length;

        // Example: cells {{1, 2}, {3, 0}} with total 6 and a draw of 2 give 2 - 1 = 1, then 1 - 2
        // = -1, which selects cell [0][1]. For a 1000-wide parent the area starts at 100 and each
        // sector is 400 wide, so x = 100 + 0 + 200 = 300.
        for (int i = 0; i < spawnSectorsGridProbabilityDensity.length; i++) {
            for (int j = 0; j < spawnSectorsGridProbabilityDensity[0].length; j++) {
                randomSector -= spawnSectorsGridProbabilityDensity[i][j];
                if (randomSector < 0) {
                    setPosition(
                        spawnAreaStartX + (i * spawnSectorWidth) + (spawnSectorWidth / 2f),
                        spawnAreaStartY + (j * spawnSectorHeight) + (spawnSectorHeight / 2f)
                    );
                    return;
                }
            }
        }

        System.out.println("IF THIS GETS PRINTED, THERE IS A PROBLEM");
    }
}
