/*
 * Shows a centered text label between two horizontal dividers in a fixed 1200 by 400 group, with
 * fade animations to reveal and conceal it. The constructor builds and lays out the dividers and
 * label, all starting hidden. Text is set through the setName override, and show and hide drive
 * the label fade and the dividers together. refreshLocalization swaps in the current medium font
 * after a language change.
 */
package com.miriro.chroma.models.levelComplete;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.models.objects.Divider;
import com.miriro.chroma.utils.AppSpecificUtils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class GalleryLevelName extends Group {

    private MyGame myGame;

    private Divider tapToContinueBelow;
    private Divider tapToContinueAbove;
    private Label label;

    public GalleryLevelName(MyGame myGame) {
        this.myGame = myGame;
        // Touch is disabled for the whole group, so taps pass through to actors underneath.
        setTransform(false);

        setTouchable(Touchable.disabled);

        tapToContinueAbove = new Divider(myGame, false, true);
        tapToContinueBelow = new Divider(myGame, false, true);

        Label.LabelStyle labelStyle = new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build();
        label = new Label("", labelStyle);
        label.setAlignment(Align.center);
        // The label starts fully transparent, so nothing shows until show is called.
        label.getColor().a = 0;

        // Size is set before positioning because the divider widths and positions below are
        // derived from getWidth and getHeight.
        setSize(1200f, 400f);

        tapToContinueAbove.close(true);
        tapToContinueAbove.setLineThickness(3f);
        tapToContinueAbove.setDividerWidth(getWidth());
        tapToContinueAbove.setPosition(getWidth()/2, getHeight(), Align.top);

        label.setPosition(getWidth()/2, getHeight()/2, Align.center);

        tapToContinueBelow.close(true);
        tapToContinueBelow.setLineThickness(3f);
        tapToContinueBelow.setDividerWidth(getWidth());
        tapToContinueBelow.setPosition(getWidth()/2, 0f, Align.bottom);

        addActor(tapToContinueAbove);
        addActor(tapToContinueBelow);
        addActor(label);
    }

    public void show(boolean immediately, boolean showDividers) {
        // Clearing first stops an unfinished fade from a previous show or hide from overriding the
        // new state.
        label.clearActions();

        if(immediately) {
            label.getColor().a = 1f;
            label.setVisible(true);
        }
        else {
            label.addAction(sequence(visible(true), fadeIn(1.2f, Interpolation.fade)));
        }

        // Dividers open only on request, but hide always closes them.
        if(showDividers) {
            tapToContinueAbove.open(immediately);
            tapToContinueBelow.open(immediately);
        }
    }

    public void hide(boolean immediately) {
        label.clearActions();

        if(immediately) {
            label.getColor().a = 0f;
            label.setVisible(false);
        }
        else {
            label.addAction(sequence(fadeOut(1.5f, Interpolation.fade), visible(false)));
        }

        tapToContinueAbove.close(immediately);
        tapToContinueBelow.close(immediately);
    }

    @Override
    public void setName(String text) {
        label.setText(text);
    }

    public void refreshLocalization() {
        // The style is changed in place and then reassigned, because setStyle makes the label
        // rebuild its font cache and layout with the new font.
        label.getStyle().font = myGame.localizationManager.getMediumFont();
        label.setStyle(label.getStyle());
    }
}
