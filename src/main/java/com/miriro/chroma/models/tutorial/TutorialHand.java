/*
 * A pointing hand for tutorials that ignores touches: a transformed container whose child image
 * bobs forever toward a target while the container is rotated about that target. pointHandAt
 * places and aims it, and show and hide fade it. The single visibilityAction field lets a new fade
 * cancel one still running.
 */
package com.miriro.chroma.models.tutorial;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.managers.Assets;

public class TutorialHand extends Container<Actor> {

    /**
     * Distance the image travels in each bob. pointHandAt adds it to the gap, so the hand's near
     * end reaches the requested offset only at the top of each bob.
     */
    private final float MOVEMENT_OFFSET = 100f;

    private MyGame myGame;
    private Image handImage;
    private Action visibilityAction;
    private Action movementAction;

    public TutorialHand(MyGame myGame) {
        super();
        this.myGame = myGame;
        this.setTransform(true);
        this.setTouchable(Touchable.disabled);
        this.setOrigin(Align.center);

        handImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.TUTORIAL_HAND)), Scaling.fit);
        handImage.setAlign(Align.center);
        this.setActor(handImage);
        pack();

        // This moves the child image rather than the container, so the bob follows the container's
        // rotation. Each leg takes 0.8 s, so a full cycle takes 1.6 s.
        movementAction = Actions.forever(Actions.sequence(
                Actions.moveTo(0, MOVEMENT_OFFSET, 0.8f, Interpolation.pow3Out),
                Actions.moveTo(0, 0, 0.8f, Interpolation.pow3Out)
        ));

        startAnimation();
    }

    public void pointHandAt(float x, float y, float offset, float angle) {
        this.setRotation(0);
        // Trace: the top is centred at x + 30 and lies offset + 100 below y, so this origin lands
        // exactly on (x, y) and the rotation pivots around the target point. An angle of -90
        // leaves the hand upright below the target.
        this.setOrigin(getWidth() / 2 - 30, getHeight() + (offset + MOVEMENT_OFFSET));
        this.setPosition(x + 30, y - (offset + MOVEMENT_OFFSET), Align.top);
        this.setRotation(angle + 90);
        toFront();
    }

    public void startAnimation() {
        // The identity check stops the same forever action from being queued twice when
        // startAnimation is called again.
        if (!handImage.getActions().contains(movementAction, true)) {
            handImage.addAction(movementAction);
        }
    }

    public void hide(boolean dismiss) {
        removeAction(visibilityAction);
        if (dismiss) {
            setVisible(false);
            getColor().a = 0.f;
        } else {
            // The duration scales with current alpha, so the fade speed stays constant. From alpha
            // 0.5 the fade takes 0.4 s; from alpha 0 it finishes at once and the hand is then made
            // invisible.
            visibilityAction = Actions.sequence(
                Actions.fadeOut(TutorialConstants.TUTORIAL_FADE_OUT_DURATION * getColor().a, Interpolation.fade),
                Actions.visible(false)
            );
            addAction(visibilityAction);
        }
    }

    public void show() {
        removeAction(visibilityAction);
        // The duration scales with the remaining opacity: from alpha 0 the fade takes 0.8 s, from
        // 0.75 only 0.2 s.
        visibilityAction = Actions.sequence(
            Actions.visible(true),
            Actions.fadeIn(TutorialConstants.TUTORIAL_FADE_IN_DURATION * (1f - getColor().a), Interpolation.fade)
        );
        addAction(visibilityAction);
    }
}
