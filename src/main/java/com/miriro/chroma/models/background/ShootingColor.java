/*
 * Animates a colored particle trail that crosses a rectangle from one edge to another. The
 * constructor builds a multi-emitter effect whose emitters start at staggered times, then parks
 * the actor far away, disabled. Each act moves the actor along a unit direction at a fixed speed
 * and keeps the effect at its position. While enabled, a timer triggers respawn. respawn picks a
 * length-weighted start wall just outside the rectangle, picks a target on an allowed wall through
 * setTargetPos, recolors the emitters as a two-color gradient and aims the direction from start to
 * target.
 */
package com.miriro.chroma.models.background;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.managers.Assets;

public class ShootingColor extends Actor {
    private final String TAG = getClass().getSimpleName();
    private MyGame myGame;
    private ParticleEffect particleEffect;
    /**
     * Units per second; act multiplies it by delta.
     */
    private float speed = 700;
    private Vector2 spawnPos = new Vector2(),
        targetPos = new Vector2(),
        direction = new Vector2();
    private boolean enabled;
    /**
     * How far outside the rectangle the spawn and target points sit.
     */
    private float spawnOffset = 30;
    private Rectangle boundingRectangle = new Rectangle();
    /**
     * Seconds of enabled time between respawns.
     */
    private final float DELAY_BEFORE_NEXT_SPAWN = 30;
    private float currentTimeDelay = 0;

    /**
     * The plain side numbers 0 to 3 in respawn and setTargetPos match these ids.
     */
    private final int LEFT_WALL_ID = 0,
        RIGHT_WALL_ID = 1,
        TOP_WALL_ID = 2,
        BOTTOM_WALL_ID = 3;

    public ShootingColor(MyGame myGame) {
        this.myGame = myGame;
        // The effect is built from the loaded asset, and four more emitters, each made from the
        // asset's first one, are appended. get(0) requires at least one emitter there, so the
        // effect ends with at least five.
        this.particleEffect = new ParticleEffect(
            myGame.assets.manager.get(Assets.MAIN_MENU_PARTICLE_EFFECT)
        );

        particleEffect.getEmitters().add(
            new ParticleEmitter(
                myGame.assets.manager.get(Assets.MAIN_MENU_PARTICLE_EFFECT)
                    .getEmitters()
                    .get(0)
            )
        );

        particleEffect.getEmitters().add(
            new ParticleEmitter (
                myGame.assets.manager.get(Assets.MAIN_MENU_PARTICLE_EFFECT)
                    .getEmitters()
                    .get(0)
            )
        );

        particleEffect.getEmitters().add(
            new ParticleEmitter (
                myGame.assets.manager.get(Assets.MAIN_MENU_PARTICLE_EFFECT)
                    .getEmitters()
                    .get(0)
            )
        );

        particleEffect.getEmitters().add(
            new ParticleEmitter (
                myGame.assets.manager.get(Assets.MAIN_MENU_PARTICLE_EFFECT)
                    .getEmitters()
                    .get(0)
            )
        );

        // Delays are spread evenly over this interval; with an interval of 50 and five emitters,
        // the delays are 0, 10, 20, 30 and 40.
        float intervalBetweenEmitters = particleEffect.getEmitters().first()
            .getEmission()
            .getHighMax() * 1000;
        for (int i = 0; i < particleEffect.getEmitters().size; i++) {
            float delay = intervalBetweenEmitters * i / particleEffect.getEmitters().size;
            particleEffect.getEmitters().get(i).getDelay().setLow(delay);
        }

        // Restarts the emitters so the new delays take effect from the beginning.
        particleEffect.reset();

        pause();
        // Parked far outside any bounds until resume and the first respawn.
        setPosition(-50000, -50000);
    }

    public void pause() {
        enabled = false;
    }

    public void resume() {
        enabled = true;
    }

    /**
     * Only width and height are read later, so spawn and target points are measured from (0, 0).
     * Parking the actor moves any trail in flight away from the new bounds.
     */
    public void setBoundingRectangle(float x, float y, float width, float height) {
        boundingRectangle.set(x, y, width, height);
        setPosition(-50000, -50000);
    }

    private void setRandomGradientColor() {
        // random(7) is inclusive, giving eight equally likely pairs: six built from theme corner
        // colors and two fixed colors.
        int colorChoice = MathUtils.random(7);
        Color color1 = new Color(),
            color2 = new Color();
        if (colorChoice == 0) {
            color1.set(myGame.colorTheme.MAIN_MENU_TOP_TOP_LEFT_CORNER);
            color2.set(myGame.colorTheme.MAIN_MENU_TOP_BOTTOM_LEFT_CORNER);
        } else if (colorChoice == 1) {
            color1.set(myGame.colorTheme.MAIN_MENU_TOP_BOTTOM_LEFT_CORNER);
            color2.set(myGame.colorTheme.MAIN_MENU_TOP_TOP_RIGHT_CORNER);
        } else if (colorChoice == 2) {
            color1.set(myGame.colorTheme.MAIN_MENU_TOP_TOP_LEFT_CORNER);
            color2.set(myGame.colorTheme.MAIN_MENU_TOP_TOP_RIGHT_CORNER);
        } else if (colorChoice == 3) {
            color1.set(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER);
            color2.set(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_RIGHT_CORNER);
        } else if (colorChoice == 4) {
            color1.set(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER);
            color2.set(myGame.colorTheme.MAIN_MENU_BOTTOM_TOP_RIGHT_CORNER);
        } else if (colorChoice == 5) {
            color1.set(myGame.colorTheme.MAIN_MENU_BOTTOM_TOP_RIGHT_CORNER);
            color2.set(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_RIGHT_CORNER);
        } else if (colorChoice == 6) {
            color1.set(0xeae081ff);
            color2.set(0x50c1ffff);
        } else if (colorChoice == 7) {
            color1.set(0xeae081ff);
            color2.set(0x2fd085ff);
        }

        // Both colors get the same factor, from 1 up to 1.3.
        float lightnessOffset = (MathUtils.random() * 0.3f) + 1f;
        ColorUtils.scaleLightness(color1, lightnessOffset);
        ColorUtils.scaleLightness(color2, lightnessOffset);
        setGradientColor(color1, color2);
    }

    private void setGradientColor(Color color1, Color color2) {
        for(int i = 0; i < particleEffect.getEmitters().size; i++) {
            // The weight of color1 falls linearly from 1 at the first emitter to 0 at the last;
            // five emitters get 1, 0.75, 0.5, 0.25 and 0. There are always at least five emitters,
            // so the divisor is never zero.
            float percentOfColor1 = ((float) particleEffect.getEmitters().size - (float) i - 1f) / ((float) particleEffect.getEmitters().size - 1f);
            float percentOfColor2 = 1f - percentOfColor1;
            float r = (color1.r * percentOfColor1) + (color2.r * percentOfColor2);
            float g = (color1.g * percentOfColor1) + (color2.g * percentOfColor2);
            float b = (color1.b * percentOfColor1) + (color2.b * percentOfColor2);
            // One RGB triplet gives the emitter a single tint.
            particleEffect.getEmitters().get(i).getTint().setColors(new float[] { r, g, b });
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Movement continues while paused, so a trail already in flight finishes its crossing;
        // pause only stops new respawns.
        setPosition(
            getX() + (speed * delta * direction.x),
            getY() + (speed * delta * direction.y)
        );

        particleEffect.update(delta);
        particleEffect.setPosition(getX(), getY());

        // The timer advances only while enabled, so paused time does not count toward the next
        // respawn.
        if (enabled) {
            currentTimeDelay += delta;
        }
        if (enabled && currentTimeDelay >= DELAY_BEFORE_NEXT_SPAWN) {
            respawn();
        }
    }

    private void respawn() {
        Gdx.app.log(TAG, "Respawning.");
        // Starting the timer at 0 to 5 s makes the next respawn come after 25 to 30 s of enabled
        // time.
        currentTimeDelay = MathUtils.random() * 5f;

        // This one draw sets the spawn point along the wall and also decides which walls may be
        // targeted.
        float randomSpawnSpot = MathUtils.random();
        int side;
        // The perimeter. For 1000 x 500 it is 3000, so the cut points are 1/6 (left), 1/2 (top)
        // and 2/3 (right), with bottom taking the rest.
        float percentLooped = 2f * boundingRectangle.getHeight() + 2f * boundingRectangle.getWidth();

        // Wall picked with probability proportional to its length
        float randomSpawnWall = MathUtils.random();
        if (randomSpawnWall <= (boundingRectangle.getHeight() / percentLooped)) {
            side = 0;
        } else if (randomSpawnWall <= (boundingRectangle.getHeight() + boundingRectangle.getWidth()) / percentLooped) {
            side = 2;
        } else if (randomSpawnWall <= (boundingRectangle.getHeight() * 2 + boundingRectangle.getWidth()) / percentLooped) {
            side = 1;
        } else {
            side = 3;
        }

        // The spawn wall is never a target. When the spawn lies in the first or last 20% of its
        // wall, the wall meeting that corner is excluded as well. Spawning on the left wall at 0.1
        // of the height is near the bottom, so only the right or top wall may be hit.
        if (side == LEFT_WALL_ID) {
            spawnPos.x = -spawnOffset;
            spawnPos.y = randomSpawnSpot * boundingRectangle.getHeight();
            if (randomSpawnSpot < .2f) {
                setTargetPos(RIGHT_WALL_ID, TOP_WALL_ID);
            } else if (randomSpawnSpot > .8f) {
                setTargetPos(RIGHT_WALL_ID, BOTTOM_WALL_ID);
            } else {
                setTargetPos(RIGHT_WALL_ID, BOTTOM_WALL_ID, TOP_WALL_ID);
            }
        } else if (side == RIGHT_WALL_ID) {
            spawnPos.x = boundingRectangle.getWidth() + spawnOffset;
            spawnPos.y = randomSpawnSpot * boundingRectangle.getHeight();
            if (randomSpawnSpot < .2f) {
                setTargetPos(LEFT_WALL_ID, TOP_WALL_ID);
            } else if (randomSpawnSpot > .8f) {
                setTargetPos(LEFT_WALL_ID, BOTTOM_WALL_ID);
            } else {
                setTargetPos(LEFT_WALL_ID, BOTTOM_WALL_ID, TOP_WALL_ID);
            }
        } else if (side == TOP_WALL_ID) {
            spawnPos.x = boundingRectangle.getWidth() * randomSpawnSpot;
            spawnPos.y = boundingRectangle.getHeight() + spawnOffset;
            if (randomSpawnSpot < .2f) {
                setTargetPos(RIGHT_WALL_ID, BOTTOM_WALL_ID);
            } else if (randomSpawnSpot > .8f) {
                setTargetPos(LEFT_WALL_ID, BOTTOM_WALL_ID);
            } else {
                setTargetPos(LEFT_WALL_ID, RIGHT_WALL_ID, BOTTOM_WALL_ID);
            }
        } else {
            spawnPos.x = boundingRectangle.getWidth() * randomSpawnSpot;
            spawnPos.y = -spawnOffset;
            if (randomSpawnSpot < .2f) {
                setTargetPos(RIGHT_WALL_ID, TOP_WALL_ID);
            } else if (randomSpawnSpot > .8f) {
                setTargetPos(LEFT_WALL_ID, TOP_WALL_ID);
            } else {
                setTargetPos(LEFT_WALL_ID, RIGHT_WALL_ID, TOP_WALL_ID);
            }
        }

        setRandomGradientColor();

        setPosition(spawnPos.x, spawnPos.y);

        // Unit vector from spawn to target. act scales it by speed, so a 1400-unit crossing takes
        // 2 s.
        direction.set(targetPos);
        direction.sub(spawnPos);
        direction.nor();
    }

    /**
     * Writes targetPos just outside one of the allowed walls. allowedSides must include a wall of
     * nonzero length, or the loop never ends.
     */
    private void setTargetPos(int ...allowedSides) {
        // Drawn once, outside the loop; it is the position along whichever wall is accepted.
        float randomTargetSpot = MathUtils.random();
        int side;
        float percentLooped = 2f * boundingRectangle.getHeight() + 2f * boundingRectangle.getWidth();

        // Keep drawing length-weighted walls until one of the allowed sides comes up
        do {
            float randomSpawnWall = MathUtils.random();
            if (randomSpawnWall <= (boundingRectangle.getHeight() / percentLooped)) {
                side = 0;
            } else if (randomSpawnWall <= (boundingRectangle.getHeight() + boundingRectangle.getWidth()) / percentLooped) {
                side = 2;
            } else if (randomSpawnWall <= (boundingRectangle.getHeight() * 2 + boundingRectangle.getWidth()) / percentLooped) {
                side = 1;
            } else {
                side = 3;
            }

            boolean sideOkay = false;
            for (int allowedSide : allowedSides) {
                if (side == allowedSide) {
                    sideOkay = true;
                }
            }

            if (sideOkay) break;
        } while (true);

        // Each target point is placed spawnOffset outside its wall, the same way respawn places
        // spawn points.
        if (side == 0) {
            targetPos.x = -spawnOffset;
            targetPos.y = randomTargetSpot * boundingRectangle.getHeight();
        } else if (side == 1) {
            targetPos.x = boundingRectangle.getWidth() + spawnOffset;
            targetPos.y = randomTargetSpot * boundingRectangle.getHeight();
        } else if (side == 2) {
            targetPos.x = randomTargetSpot * boundingRectangle.getWidth();
            targetPos.y = boundingRectangle.getHeight() + spawnOffset;
        } else {
            targetPos.x = randomTargetSpot * boundingRectangle.getWidth();
            targetPos.y = -spawnOffset;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Actor.draw draws nothing itself; the visible trail is the particle effect, drawn at the
        // position set in act.
        super.draw(batch, parentAlpha);

        particleEffect.draw(batch);
    }
}
