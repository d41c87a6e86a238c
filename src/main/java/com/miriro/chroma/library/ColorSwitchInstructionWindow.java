/*
 * Shows a fixed instruction window about color switching: a title, divider, wrapped message, a 200
 * by 200 illustration and a single button that closes the window through the windows manager.
 * refreshLocalization takes texts and fonts from the current bundle, and refreshColors takes the
 * button color from the theme. reconstruct lays the rows out top to bottom, then packs and
 * positions the window.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.utils.AppSpecificUtils;

public class ColorSwitchInstructionWindow extends AbstractWindow {
    private Label title;
    private Label message;
    private Image colorSwitchImage;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton close;

    public ColorSwitchInstructionWindow(final MyGame myGame) {
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        // The asset region is wrapped in a new TextureRegion; Scaling.fit keeps its aspect ratio
        // inside the 200 by 200 cell set in reconstruct.
        colorSwitchImage = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.COLOR_SWITCH_IMAGE))), Scaling.fit);

        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        close = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        close.addListener(
                new ClickListener() {
                    @Override
                    public void clicked (InputEvent event,float x, float y){
                        myGame.assets.playSound(Assets.SOUND_CLICK);
                        // Closed through the windows manager, the same path ChallengeWindow uses
                        // after activation.
                        myGame.windowsManager.closeWindow(ColorSwitchInstructionWindow.this);
                    }
                }
        );
        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        // Each font is reassigned and the style re-applied before the text is set, so the new font
        // is used to measure it.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.COLOR_SWITCH_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.COLOR_SWITCH_WINDOW_MESSAGE.value));

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    @Override
    protected void refreshConfig() {

    }

    @Override
    protected void refreshColors() {
        close.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        // The divider is sized to the window width held before pack.
        divider.setDividerWidth(getWidth());

        clearChildren();
        // The title is limited to 80% of the width; the divider gets 65 above and 100 below, and
        // the message and image each get 100 below.
        add(title).expandX().prefWidth(getWidth() * .8f);
        row();
        add(divider).pad(65f, 0f, 100f, 0f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 100f, 0f);
        row();

        // The image cell is fixed at 200 by 200 world units whatever the region's own size.
        add(colorSwitchImage).pad(0, 0f, 100f, 0f).size(200f, 200f);
        row();

        add(getButtonsTableVertical(close));

        // pack runs before refreshPosition and addCloseButton, so both work against the packed
        // size.
        pack();
        refreshPosition();
        addCloseButton();
    }
}
