/*
 * Asks for confirmation before leaving the app. The constructor builds a title, a message and two
 * buttons sharing one rounded background, then hides the window. refreshLocalization fills texts
 * and fonts from the current bundle, and refreshColors gives quit the call-to-action color.
 * reconstruct stacks title, divider, message and buttons vertically, positions the window and adds
 * its close button. Quit closes the window and calls Gdx.app.exit; cancel only closes it.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.utils.AppSpecificUtils;

public class ExitWindow extends AbstractWindow {


    private Label title;
    private Label message;

    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;

    private AbstractPopUpButton quit;
    private AbstractPopUpButton cancel;

    public ExitWindow(MyGame p_game) {
        super(p_game);
        title = new Label("",new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        quit = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        cancel = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        quit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The window is closed through the windows manager before the exit is requested.
                myGame.windowsManager.closeWindow(ExitWindow.this);
                Gdx.app.exit();
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(ExitWindow.this);
            }
        });

        hide(true);
    }

    @Override
    protected void refreshConfig() {
    }

    @Override
    protected void refreshLocalization() {
        // Each font is written into the existing style and setStyle is called again so the label
        // re-measures with the new font.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.EXIT_WINDOW_TITLE.value));
        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.EXIT_WINDOW_MESSAGE.value));
        quit.getStyle().font = myGame.localizationManager.getSmallFont();
        quit.setStyle(quit.getStyle());
        quit.setText(myGame.localizationManager.getBundle().get(MyBundle.EXIT.value));
        cancel.getStyle().font = myGame.localizationManager.getSmallFont();
        cancel.setStyle(cancel.getStyle());
        cancel.setText(myGame.localizationManager.getBundle().get(MyBundle.CANCEL.value));
    }

    @Override
    protected void refreshColors() {
        // Only quit is recolored; cancel keeps its default background.
        quit.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        divider.setDividerWidth(getWidth());
        //inner window
        clearChildren();
        // The title is limited to 80% of the window width, while the message may use the full
        // width.
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65,0,100,0);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0,0,100,0);
        row();
        add(getButtonsTableVertical(quit, cancel));
        // pack sizes the window to its rows before refreshPosition places it; the close button is
        // added last.
        pack();
        refreshPosition();
        addCloseButton();
    }
}
