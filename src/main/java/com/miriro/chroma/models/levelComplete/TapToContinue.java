/*
 * Shows a tappable "tap to continue" text button between two horizontal dividers in a fixed 1200
 * by 400 group, with fade animations to reveal and conceal it. The constructor lays out the
 * dividers and a button that fills the group, all starting hidden and with empty text.
 * refreshLocalization loads the font and localized text, and refreshColors applies theme colors.
 * show and hide fade the button and open or close the dividers. getTextButton exposes the button
 * so callers can attach input handling.
 */
package com.miriro.chroma.models.levelComplete;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.customButtons.MyTextButton;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.models.objects.Divider;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class TapToContinue extends Group {

    private MyGame myGame;

    private Divider tapToContinueBelow;
    private Divider tapToContinueAbove;
    private MyTextButton textButton;

    public TapToContinue(MyGame myGame) {
        this.myGame = myGame;
        setTransform(false);

        tapToContinueAbove = new Divider(myGame, false, true);
        tapToContinueBelow = new Divider(myGame, false, true);

        textButton = new MyTextButton("", myGame.localizationManager.getMediumFont());
        textButton.getLabel().setAlignment(Align.center);
        // The label is drawn at 80 percent of the medium font size.
        textButton.getLabel().setFontScale(0.8f);
        textButton.getColor().a = 0;
        // Fill-parent makes the button take the group's full 1200 by 400 size on layout, so the
        // whole area is the tap target; it is placed at the group origin below.
        textButton.setFillParent(true);

        setSize(1200f, 400f);

        tapToContinueAbove.close(true);
        tapToContinueAbove.setLineThickness(3f);
        tapToContinueAbove.setDividerWidth(getWidth());
        tapToContinueAbove.setPosition(getWidth()/2, getHeight(), Align.top);

        textButton.setPosition(0f, 0f);

        tapToContinueBelow.close(true);
        tapToContinueBelow.setLineThickness(3f);
        tapToContinueBelow.setDividerWidth(getWidth());
        tapToContinueBelow.setPosition(getWidth()/2, 0f, Align.bottom);

        addActor(tapToContinueAbove);
        addActor(tapToContinueBelow);
        addActor(textButton);
    }

    public void show(boolean immediately, boolean showDividers) {
        // Clearing first stops an unfinished fade from a previous show or hide from overriding the
        // new state.
        textButton.clearActions();

        if(immediately) {
            textButton.getColor().a = 1f;
            textButton.setVisible(true);
        } else {
            // Visibility is switched on before the 1.2 second fade-in starts.
            textButton.addAction(sequence(visible(true), fadeIn(1.2f, Interpolation.fade)));
        }

        if(showDividers) {
            tapToContinueAbove.open(immediately);
            tapToContinueBelow.open(immediately);
        }
    }

    public void hide(boolean immediately) {
        textButton.clearActions();

        if(immediately) {
            textButton.getColor().a = 0f;
            textButton.setVisible(false);
        }
        else {
            // Visibility is switched off only after the 1.5 second fade-out ends.
            textButton.addAction(sequence(fadeOut(1.5f, Interpolation.fade), visible(false)));
        }

        tapToContinueAbove.close(immediately);
        tapToContinueBelow.close(immediately);
    }

    public void refreshLocalization() {
        textButton.getStyle().font = myGame.localizationManager.getMediumFont();
        textButton.setStyle(textButton.getStyle());
        // The button text is empty until this runs, so it must be called at least once before the
        // button is shown.
        textButton.setText(myGame.localizationManager.getBundle().get(MyBundle.TAP_TO_CONTINUE.value));
    }

    public void refreshColors() {
        Color textColor = myGame.colorTheme.GAMEPLAY_UI_COLOR;
        // The button's current alpha is passed through, so recoloring during a fade or while
        // hidden does not change its visibility.
        textButton.setForegroundColor(textColor.r, textColor.g, textColor.b, textButton.getColor().a);

        tapToContinueAbove.setColor(myGame.colorTheme.MAIN_MENU_DIVIDER);
        tapToContinueBelow.setColor(myGame.colorTheme.MAIN_MENU_DIVIDER);
    }

    public MyTextButton getTextButton() { return textButton; }
}
