/*
 * Draws a horizontal divider: two stretched one-pixel lines on either side of a center image, with
 * an optional stream of pooled squares that drift downward below it. setDividerWidth lays out the
 * pieces and sets the group's size, so it has to be called before the divider shows correctly.
 * open and close animate the lines growing out of or shrinking into the center image, and fade the
 * center image and the particle container. setColor tints every child but leaves each child's own
 * alpha alone, because those alphas are driven by the animations. The particles share the pool and
 * activeWaterfall with the enclosing class, which uses them to tint live particles and to reclaim
 * them on close.
 */
package com.miriro.chroma.models.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorTheme;
import com.miriro.chroma.managers.Assets;

public class Divider extends Group {

    private MyGame myGame;

    private Image leftLine;
    private Image rightLine;
    private Image middleSquare;

    private Group waterfallSquaresContainer;
    private Pool<WaterfallSquare> waterfallSquarePool;

    private final float particleSpawnDelay = 0.5f;
    /**
     * Holds the particles currently on screen, so that setColor can tint them and close can return
     * them to the pool.
     */
    private final Array<WaterfallSquare> activeWaterfall = new Array<>();
    /**
     * Starts false, so even when the waterfall is built in the constructor, nothing spawns until
     * enableWaterfall is called.
     */
    private boolean isWaterfallEnabled;

    //--------------------------------------------------------------------------------------------//
    // Constructor
    //--------------------------------------------------------------------------------------------//

    public Divider(MyGame myGame, boolean enableWaterfall, boolean centerRegion1) {
        this.myGame = myGame;

        // Touch is disabled so that neither the divider nor its particles take input.
        this.setTouchable(Touchable.disabled);
        this.setTransform(false);

        TextureRegionDrawable unitPixelDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL));

        TextureRegionDrawable centerRegion =
                centerRegion1 ? new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.DIVIDER_CENTER_1)) : 
                        new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.DIVIDER_CENTER_2));

        leftLine = new Image(unitPixelDrawable, Scaling.stretch);
        rightLine = new Image(unitPixelDrawable, Scaling.stretch);
        middleSquare = new Image(centerRegion, Scaling.fit);

        this.addActor(leftLine);
        this.addActor(rightLine);
        this.addActor(middleSquare);

        waterfallSquaresContainer = new Group();
        waterfallSquaresContainer.setTransform(false);

        this.addActor(waterfallSquaresContainer);

        // The pool and the repeating spawn action exist only when the flag is set; otherwise
        // waterfallSquarePool stays null.
        if (enableWaterfall) initWaterfall();
    }

    //--------------------------------------------------------------------------------------------//
    // Methods
    //--------------------------------------------------------------------------------------------//

    @Override
    public void setColor(Color color) {
        // Delegates to the float overload so both paths share the alpha-preserving logic.
        setColor(color.r, color.g, color.b, color.a);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        // Only the alpha goes to the group itself; the RGB goes to each child with that child's
        // current alpha, so fades in progress are not reset by a tint.
        this.getColor().a = a;

        this.leftLine.setColor(r, g, b, this.leftLine.getColor().a);
        this.rightLine.setColor(r, g, b, this.rightLine.getColor().a);
        this.middleSquare.setColor(r, g, b, this.middleSquare.getColor().a);

        for (Image waterfallSquare :
                activeWaterfall)
            waterfallSquare.setColor(r, g, b, waterfallSquare.getColor().a);

        // Thickness is reapplied on every tint: 5 for the light theme and 4 otherwise.
        setLineThickness(myGame.colorTheme.getTargetTheme() == ColorTheme.LIGHT_COLOR_THEME ? 5f : 4f);
    }

    /**
     * setHeight keeps each line's bottom edge, so the lines stay vertically centered on the middle
     * image only as of the last setDividerWidth call.
     */
    public void setLineThickness(float thickness) {
        leftLine.setHeight(thickness);
        rightLine.setHeight(thickness);
    }

    private void initWaterfall() {
        waterfallSquarePool = new Pool<WaterfallSquare>() {
            @Override
            protected WaterfallSquare newObject() {
                return new WaterfallSquare(myGame);
            }
        };

        // Pre-creates 50 particles. Lifetimes reach 15 s and one particle spawns every 0.5 s, so
        // about 30 are alive at once.
        waterfallSquarePool.fill(50);

        // repeat forever
        this.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.run(() -> {
                    // The flag is checked on each tick, so enableWaterfall and disableWaterfall
                    // pause or resume spawning without touching the repeating action.
                    if (isWaterfallEnabled) {
                        // spawn a particle
                        WaterfallSquare singleParticle = waterfallSquarePool.obtain();
                        activeWaterfall.add(singleParticle);

                        waterfallSquaresContainer.addActor(singleParticle);

                        // position it just below the divider at a random horizontal spot
                        singleParticle.setPosition(MathUtils.random(0.05f, 0.95f) * getWidth(), -10f);

                        // The particle runs its own drift and fade, then removes itself, returns
                        // to the pool and leaves activeWaterfall.
                        singleParticle.actRandomAction();
                    }
                }),
                Actions.delay(particleSpawnDelay)
        )));
    }

    public void enableWaterfall() {
        isWaterfallEnabled = true;
    }
    
    public void disableWaterfall() {
        isWaterfallEnabled = false;
    }

    /**
     * Sets the total width of the divider. The middle geometry keeps a fixed height and its aspect ratio; the line lengths grow or get smaller based on how much of a difference there is between the total width and the middle geometry width.
     *
     * @param width the total width of the complete object
     */
    public void setDividerWidth(float width) {
        // The center image gets a fixed height of 75, and its width follows the region's preferred
        // aspect ratio. For example, a 100x50 region becomes 150 wide, so a total width of 750
        // leaves two lines of 300 each.
        middleSquare.setHeight(75);
        middleSquare.setWidth(middleSquare.getPrefWidth() * middleSquare.getHeight() / middleSquare.getPrefHeight());

        this.setSize(width, middleSquare.getHeight());

        float lineWidth = (width - middleSquare.getWidth()) / 2f;

        leftLine.setWidth(lineWidth);
        rightLine.setWidth(lineWidth);

        middleSquare.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

        // Align.right and Align.left also center vertically. Each line reaches 2 px under the
        // center image so no gap shows at the joins.
        leftLine.setPosition(middleSquare.getX(Align.left) + 2f, middleSquare.getY(Align.center), Align.right);
        rightLine.setPosition(middleSquare.getX(Align.right) - 2f, middleSquare.getY(Align.center), Align.left);
    }

    public void close(boolean instant) {
        // Clearing first stops a half-finished open animation from fighting the close.
        leftLine.clearActions();
        rightLine.clearActions();
        middleSquare.clearActions();
        waterfallSquaresContainer.clearActions();

        // Origins sit at the inner ends, so scaling X to 0 collapses each line toward the center.
        leftLine.setOrigin(Align.right);
        rightLine.setOrigin(Align.left);

        if (instant) {
            // An instant close only hides the particle container; the particles keep animating and
            // return to the pool on their own.
            waterfallSquaresContainer.getColor().a = 0f;
            middleSquare.getColor().a = 0f;

            leftLine.setScaleX(0f);
            rightLine.setScaleX(0f);
        } else {
            // The lines shrink over 0.7 s, while the center image fades from 0.55 s to 0.75 s,
            // near the end of the shrink.
            leftLine.addAction(Actions.scaleTo(0f, 1f, 0.7f, Interpolation.pow3Out));
            rightLine.addAction(Actions.scaleTo(0f, 1f, 0.7f, Interpolation.pow3Out));

            middleSquare.addAction(Actions.sequence(
                    Actions.delay(0.55f),
                    Actions.fadeOut(0.2f, Interpolation.fade)
            ));

            waterfallSquaresContainer.addAction(Actions.sequence(
                    Actions.delay(0.55f),
                    Actions.fadeOut(0.2f, Interpolation.fade),
                    Actions.run(() -> {
                        // Runs once the container has faded out. Clearing each particle's actions
                        // drops its pending self-return, so it is freed only here and not a second
                        // time.
                        for (WaterfallSquare squareBubble : 
                                activeWaterfall) {
                            // return to the pool
                            squareBubble.clearActions();
                            squareBubble.remove();
                            waterfallSquarePool.free(squareBubble);
                        }

                        activeWaterfall.clear();
                    })
            ));
        }
    }

    /**
     * Mirrors close, and also clears any running animations before starting.
     */
    public void open(boolean instant) {
        leftLine.clearActions();
        rightLine.clearActions();
        middleSquare.clearActions();
        waterfallSquaresContainer.clearActions();

        leftLine.setOrigin(Align.right);
        rightLine.setOrigin(Align.left);

        if (instant) {
            middleSquare.getColor().a = 1f;
            waterfallSquaresContainer.getColor().a = 1f;

            leftLine.setScaleX(1f);
            rightLine.setScaleX(1f);
        } else {
            // Timeline: the center fades in over 0–0.5 s, the particle container fades in over
            // 0.2–0.5 s, and the lines grow over 0.4–1.4 s.
            middleSquare.addAction(Actions.fadeIn(0.5f, Interpolation.fade));

            leftLine.addAction(Actions.sequence(
                    Actions.delay(.4f),
                    Actions.scaleTo(1f, 1f, 1f, Interpolation.pow3Out)
            ));

            rightLine.addAction(Actions.sequence(
                    Actions.delay(.4f),
                    Actions.scaleTo(1f, 1f, 1f, Interpolation.pow3Out)
            ));

            waterfallSquaresContainer.addAction(Actions.sequence(
                    Actions.delay(.2f),
                    Actions.fadeIn(.3f, Interpolation.fade)
            ));
        }
    }

    //--------------------------------------------------------------------------------------------//
    // Inner classes
    //--------------------------------------------------------------------------------------------//

    private class WaterfallSquare extends Image implements Pool.Poolable {

        /**
         * Upper bounds for each random factor in actRandomAction; each factor multiplies one of
         * these.
         */
        private final float PARTICLE_MAX_LIFETIME = 15f;
        private final float PARTICLE_MAX_SCALE = 1.3f;
        private final float PARTICLE_MIN_ROTATION = 0f;
        private final float PARTICLE_MAX_ROTATION = 360f;
        private final float PARTICLE_MAX_ALPHA = 0.8f;
        private final float PARTICLE_MAX_MOVE_BY = 300f;

        private MyGame myGame;

        private Color[] colors = {
                new Color(0xcf178bff),
                new Color(0x650ba1ff),
                new Color(0xf08a6eff),
                new Color(0x2c80d4ff),
                new Color(0x3de3c5ff)
        };

        public WaterfallSquare(MyGame myGame) {
            super(
                    new TextureRegionDrawable(myGame.assets
                            .getRegion(Assets.RegionName.SQUARE_INVENTORY_ANCHOR)),
                    Scaling.stretch);

            this.myGame = myGame;

            // Every particle is 30x30 before scaling.
            this.setSize(30f, 30f);
        }

        public void actRandomAction() {
            // Resulting ranges: lifetime 7.5–15 s, alpha 0.08–0.8, scale 0.65–1.3, downward drift
            // 150–300. For example, a lifetime of 10 gives alphaDuration 3.
            float lifetime = MathUtils.random(0.5f, 1f) * PARTICLE_MAX_LIFETIME;
            float alpha = MathUtils.random(0.1f, 1f) * PARTICLE_MAX_ALPHA;
            float scale = MathUtils.random(0.5f, 1f) * PARTICLE_MAX_SCALE;
            float rotation = MathUtils.random(PARTICLE_MIN_ROTATION, PARTICLE_MAX_ROTATION);
            float moveBy = MathUtils.random(.5f, 1f) * PARTICLE_MAX_MOVE_BY;
            // The fade-in, hold and fade-out add up to exactly the lifetime. With a lifetime of
            // 10: fade in for 3 s, hold for 10 − 6 = 4 s, fade out for 3 s.
            float alphaDuration = 0.3f * lifetime;

            setScale(scale);
            setRotation(rotation);

            // The particle starts invisible, so the first alpha action fades it in from 0.
            this.getColor().a = 0f;

            this.addAction(Actions.parallel(
                    Actions.moveBy(0, -moveBy, lifetime),
                    Actions.sequence(
                            Actions.alpha(alpha, alphaDuration),
                            Actions.delay(lifetime - 2f * alphaDuration),
                            Actions.fadeOut(alphaDuration)
                    ),
                    Actions.sequence(
                            Actions.scaleTo(scale, scale, lifetime / 2f, Interpolation.pow2Out)
                    )
            ));

            // once the animation is over, return the particle to the pool
            this.addAction(Actions.after(Actions.run(() -> {
                // Actions.after waits for the parallel animation to finish, so the particle is
                // reclaimed only once it has faded out.
                this.remove();
                waterfallSquarePool.free(this);
                // The true argument compares by identity, so only this exact instance is removed
                // from the list.
                activeWaterfall.removeValue(this, true);
            })));
        }

        /**
         * reset does nothing. Each reuse relies on the spawn code setting the position and on
         * actRandomAction setting scale, rotation and alpha.
         */
        @Override
        public void reset() {

        }
    }
}
