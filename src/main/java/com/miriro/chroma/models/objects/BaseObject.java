/*
 * Provides the shared base for poolable, non-interactive level objects: setup that sizes each
 * object to the current grid cell, and builders for pop-in and pop-out animations. The animation
 * builders only return action sequences, and the caller attaches them. reset returns an object to
 * its first state when it goes back to the pool by dropping pending actions and the pop-in flag.
 * refreshLayout should run whenever the level's grid layout is known or changes.
 */
package com.miriro.chroma.models.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.enums.GridLayout;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public abstract class BaseObject extends Group implements Pool.Poolable {

    protected MyGame myGame;
    protected LevelController levelController;

    private int id;

    /**
     * Becomes true when a pop-in sequence's delay has elapsed, and false again on reset.
     */
    private boolean startedPopInAnimation;

    public BaseObject(MyGame myGame, LevelController levelController) {
        this.myGame = myGame;
        this.levelController = levelController;

        setTouchable(Touchable.disabled);
        setTransform(false);
    }

    /**
     * Builds a delayed scale-and-fade pop-in. The scale step, and the fade when actorAlpha is
     * null, act on whatever actor the sequence is added to, so add it to actorDraw. When
     * actorAlpha is given, it gets its own fade to full opacity, started when the parallel step
     * begins.
     */
    protected SequenceAction getPopInActionImage(Actor actorDraw, Actor actorAlpha, float delay, boolean instant) {

        actorDraw.setOrigin(Align.center);

        float targetAlphaAmount;

        if(actorAlpha != null) {
            targetAlphaAmount = 1f;
        }
        else {
            // Without a separate alpha actor, the fade restores actorDraw's current alpha; for
            // example, an actor at alpha 0.6 goes to 0 now and back to 0.6 later.
            targetAlphaAmount = actorDraw.getColor().a;
        }

        // Scale and alpha are zeroed right away when this is called, not when the sequence runs,
        // so the actor stays hidden during the delay.
        actorDraw.setScale(0f);
        if(actorAlpha != null) {
            actorAlpha.getColor().a = 0f;
        }
        else {
            actorDraw.getColor().a = 0f;
        }

        SequenceAction sequenceAction = sequence();

        sequenceAction.addAction(delay(delay));
        sequenceAction.addAction(run(() -> { startedPopInAnimation = true; }));

        ParallelAction parallelAction = parallel();

        // With instant set, every duration is 0, so the pop-in completes as soon as the delay has
        // passed.
        parallelAction.addAction(scaleTo(1f, 1f, instant ? 0f : 0.35f, Interpolation.swingOut));

        if(actorAlpha != null) {
            parallelAction.addAction(run(() -> { actorAlpha.addAction(alpha(targetAlphaAmount, instant ? 0f : 0.24499999f, Interpolation.fade)); }));
        }
        else {
            parallelAction.addAction(alpha(targetAlphaAmount, instant ? 0f : 0.24499999f, Interpolation.fade));
        }

        sequenceAction.addAction(parallelAction);

        return sequenceAction;
    }

    /**
     * Builds the reverse of pop-in: a delay, then a 0.35 second swing-in scale to 0 alongside a
     * 0.42 second fade-out, so the fade outlasts the shrink. Unlike pop-in it does not set the
     * origin, so the scale pivots on whatever origin is already set.
     */
    protected SequenceAction getPopOutActionImage(Actor actorAlpha, float delay, boolean instant) {

        SequenceAction sequenceAction = sequence();

        sequenceAction.addAction(delay(delay));

        ParallelAction parallelAction = parallel();

        parallelAction.addAction(scaleTo(0f, 0f, instant ? 0f : 0.35f, Interpolation.swingIn));

        if(actorAlpha != null) {
            parallelAction.addAction(run(() -> { actorAlpha.addAction(fadeOut(instant ? 0f : 0.42000002f, Interpolation.fade)); }));
        }
        else {
            parallelAction.addAction(fadeOut(instant ? 0f : 0.42000002f, Interpolation.fade));
        }

        sequenceAction.addAction(parallelAction);

        return sequenceAction;
    }

    public void refreshLayout() {

        // Square grids use a square cell; flat hexes use the point-to-point width horizontally and
        // the side-to-side width vertically, and pointy hexes swap the two. Any other layout
        // leaves the size unchanged.
        if(levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE) {
            setSize(LevelController.SQUARE_SIZE, LevelController.SQUARE_SIZE);
        }
        else if(levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_FLAT){
            setSize(LevelController.HEX_WIDTH_POINTS, LevelController.HEX_WIDTH_SIDES);
        }
        else if(levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_POINTY){
            setSize(LevelController.HEX_WIDTH_SIDES, LevelController.HEX_WIDTH_POINTS);
        }

        setTouchable(Touchable.disabled);

        // The origin is centered after resizing so scaling animations pivot on the new center.
        setOrigin(Align.center);
    }

    @Override public void reset() {
        // Pending pop animations are dropped so a reused pooled object does not replay them; id is
        // not cleared.
        clearActions();

        startedPopInAnimation = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    public void setId(int id) {
        this.id = id;
    }
}
