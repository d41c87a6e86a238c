/*
 * Shows a short message as a tap-to-dismiss label on a nine-patch background. The label slides up
 * into a fixed end position while fading in, waits, then fades out and hides itself. setEndPos
 * must be called before show, because show places the label relative to the stored endX, endY and
 * alignment. setText keeps the height in step with the wrapped text, and colors are pulled from
 * the current theme on every draw.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.utils.AppSpecificUtils;

public class BasicMessageToast extends Label {
    private MyGame myGame;

    private float endX;
    private float endY;
    private int endPosAlignment;

    // configs
    private final float MIN_DURATION = 3f;
    /**
     * Seconds of display per character. show() takes the larger of this times the text length and
     * MIN_DURATION, so 20 characters give 1.4s and stay at 3s, while 60 characters give 4.2s.
     */
    private final float DURATION_PER_CHAR = .07f;
    /**
     * Vertical distance in world units the toast starts below its end position before sliding up.
     */
    private final float DISTANCE_TRANSITION_DEFAULT = 100f;
    private final float TRANSITION_TIME = .4f;

    public BasicMessageToast(MyGame myGame) {
        super("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .setBackground(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_30_PATCH)), null).build());
        this.myGame = myGame;

        setFontScale(1f);
        setWrap(true);
        setAlignment(Align.center);

        setVisible(false);
        // Starts fully transparent so the first fade-in ramps alpha up from zero.
        getColor().a = 0f;

        setWidth(MyGame.WORLD_WIDTH * .75f);
        setPadding(75f);
        // Height comes from the text wrapped at the fixed width, including the 75-unit padding on
        // each side.
        setHeight(getPrefHeight());

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide(false);
            }
        });
    }

    public void setPadding(float pad) {
        // Padding is applied through the background drawable's border sizes, which the label uses
        // as insets around its text.
        getStyle().background.setLeftWidth(pad);
        getStyle().background.setRightWidth(pad);
        getStyle().background.setTopHeight(pad);
        getStyle().background.setBottomHeight(pad);
    }

    public void setEndPos(float x, float y, int alignment) {
        this.endX = x;
        this.endY = y;
        this.endPosAlignment = alignment;
    }

    public void refreshPosition() {
        if (getParent() == null) {
            return;
        }

        // Only the first MoveToAction is removed, which stops a running slide-in so it cannot pull
        // the toast away from the position set below; the fade actions keep running.
        for (Action action : getActions()) {
            if (action instanceof MoveToAction) {
                removeAction(action);
                break;
            }
        }

        // Uses the parent's horizontal centre together with the stored endY and alignment.
        setPosition(
            getParent().getWidth() / 2f,
                endY,
                endPosAlignment
        );
    }

    protected void refreshColors() {
        getStyle().fontColor = myGame.colorTheme.TOAST_FG;
        ((NinePatchDrawable) getStyle().background).getPatch().setColor(myGame.colorTheme.TOAST_BG);
    }

    public void refreshLocalization() {
        getStyle().font = myGame.localizationManager.getSmallFont();
        // Re-assigning the style makes the label pick up the new font and recompute its layout.
        setStyle(getStyle());
    }

    @Override
    public void setText(CharSequence newText) {
        super.setText(newText);
        // Wrapped text can change the number of lines, so the height is recomputed to match.
        setHeight(getPrefHeight());
    }

    public void show() {
        show(Math.max(MIN_DURATION, getText().length() * DURATION_PER_CHAR));
    }

    public void show(float duration) {
        // Clearing first means a second call restarts the whole sequence instead of stacking fades
        // and moves.
        clearActions();
        toFront();
        setVisible(true);

        // Alpha is reset in case a previous fade was cut off part way.
        getColor().a = 0f;
        setPosition(endX, endY - DISTANCE_TRANSITION_DEFAULT, endPosAlignment);

        Interpolation interpolation = Interpolation.fade;
        addAction(Actions.sequence(
                Actions.fadeIn(TRANSITION_TIME, interpolation),
                Actions.delay(duration),
                Actions.fadeOut(.8f, interpolation),
                Actions.visible(false)
        ));
        // Runs in parallel with the fade sequence. getX with the same alignment returns the endX
        // just set above, so only y animates, rising 100 units over 0.4s on a fast-then-slow
        // curve.
        addAction(Actions.moveToAligned(getX(endPosAlignment), endY, endPosAlignment, TRANSITION_TIME, Interpolation.pow4Out));
    }

    public void hide(boolean instant) {
        // Removes any pending show sequence, so its delayed fade-out cannot run after this one.
        clearActions();

        if (instant) {
            getColor().a = 0f;
            setVisible(false);
        } else {
            Interpolation interpolation = Interpolation.fade;
            addAction(Actions.sequence(
                    Actions.fadeOut(.8f, interpolation),
                    Actions.visible(false)
            ));
        }
    }

    private void actTransition(float delta) {
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        actTransition(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Colors are reapplied after drawing, so a theme change shows from the next frame.
        refreshColors();
    }
}
