/*
 * Shows a modal telling the player that the pack holding the current level is locked. The unlock
 * button opens the levels window in its packs view, and the home button sends the game screen
 * home. The message text is built in onShow from the level controller's current LevelInfo, so it
 * describes whichever level is loaded when the window appears. formatPackName picks the pack's
 * display text from the level type and the pack's access type.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.components.LevelInfo;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.utils.AppSpecificUtils;

public class LevelPackLockedWindow extends AbstractWindow {

    private Label title, message;
    private TextureRegionDrawable unlockDrawable, homeDrawable, unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton unlock, home;

    public LevelPackLockedWindow(final MyGame myGame) {
        super(myGame);
        // Outside touches do not close this window, so it is left only through the unlock or home
        // button.
        setCloseOnOutsideTouch(false);
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        title.setWrap(true);
        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);
        unlockDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNLOCKED_IMAGE)));
        homeDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.HOME_IMAGE)));
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        // Unlike the text-only buttons elsewhere, both buttons here carry an icon drawable beside
        // their text.
        unlock = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), unlockDrawable, buttonBackgroundPatch);
        home = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), homeDrawable, buttonBackgroundPatch);
        unlock.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The levels window is displayed first and then asked to switch to its packs view;
                // this listener does not close the locked window itself.
                myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelsWindow());
                myGame.windowsManager.getLevelsWindow().transitionToPacksView(true);
            }
        });
        home.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Home only hands control to the game screen; this listener makes no sound or
                // window-manager call.
                myGame.gameScreen.transitionToHome();
            }
        });
        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVEL_PACK_LOCKED_WINDOW_TITLE.value));
        message.getStyle().font = myGame.localizationManager.getSmallFont();
        // Only the message font is refreshed here; its text depends on the current level, so it is
        // set in onShow instead.
        message.setStyle(message.getStyle());
        unlock.getStyle().font = myGame.localizationManager.getSmallFont();
        unlock.setStyle(unlock.getStyle());
        unlock.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK.value));
        home.getStyle().font = myGame.localizationManager.getSmallFont();
        home.setStyle(home.getStyle());
        home.setText(myGame.localizationManager.getBundle().get(MyBundle.HOME.value));
    }

    @Override
    protected void onShow() {
        // The message template takes two arguments in order: the formatted pack name and the
        // pack's level count.
        message.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.LEVEL_PACK_LOCKED_WINDOW_MESSAGE.value), formatPackName(myGame.gameScreen.getLevelController().getLevelInfo()), myGame.gameScreen.getLevelController().getLevelInfo().getPackInfo().getLevelCount()));
    }

    /**
     * A NORMAL level in an UNLOCKABLE_SQUARE pack, or a HEX level in an UNLOCKABLE_HEX pack, gets
     * a label template filled with the pack's roman label. For example, a hex pack with roman
     * label "III" fills HEXAGON_LEVEL_PACK_LABEL with "III". Other NORMAL or HEX packs use their
     * own display-name bundle entry.
     */
    private String formatPackName(LevelInfo levelInfo) {
        if (levelInfo.getLevelType() == LevelType.NORMAL) {
            if (levelInfo.getPackInfo().getAccessType() == PackInfo.AccessType.UNLOCKABLE_SQUARE) {
                return String.format(myGame.localizationManager.getBundle().get(MyBundle.EXTRA_SQUARE_LEVEL_PACK_LABEL.value), levelInfo.getPackInfo().getRomanLabel());
            }
            return myGame.localizationManager.getBundle().get(levelInfo.getPackInfo().getDisplayNameBundle().value);
        } else if (levelInfo.getLevelType() == LevelType.HEX) {
            if (levelInfo.getPackInfo().getAccessType() == PackInfo.AccessType.UNLOCKABLE_HEX) {
                return String.format(myGame.localizationManager.getBundle().get(MyBundle.HEXAGON_LEVEL_PACK_LABEL.value), levelInfo.getPackInfo().getRomanLabel());
            } else {
                return myGame.localizationManager.getBundle().get(levelInfo.getPackInfo().getDisplayNameBundle().value);
            }
        }
        // Any level type other than NORMAL or HEX falls through to this fixed text.
        return "N/A";
    }

    @Override
    protected void refreshColors() {
        // Only the unlock button is tinted; home keeps the background it was created with.
        unlock.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void refreshConfig() {}

    @Override
    protected void reconstruct() {
        clearChildren();
        divider.setDividerWidth(getWidth());
        clearChildren();
        // The layout matches the other pop-ups: the title at 80% width, the divider padded 65
        // above and 100 below, then the wrapping message with 100 bottom padding, then the button
        // column.
        add(title).expandX().prefWidth(getWidth()*0.8f);
        row();
        add(divider).pad(65, 0, 100, 0);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0, 0, 100, 0);
        row();
        add(getButtonsTableVertical(unlock, home));
        // The window is packed to its content before refreshPosition re-places it at that size.
        pack();
        refreshPosition();
    }
}
