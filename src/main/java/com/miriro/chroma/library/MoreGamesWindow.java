/*
 * Builds one call-to-action button per game that MoreGames read from remote config. Each button
 * logs the game's name and opens its url. onShow calls refreshConfig, which rebuilds the buttons
 * from MoreGames.getGames and then refreshes the layout. Because of this, a config change since
 * the last showing appears the next time the window opens. Unlike the consent and rate windows, it
 * gets a close button.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;

/**
 * Lists the games of MoreGames, one button each; a button opens that game's link.
 */
public class MoreGamesWindow extends AbstractWindow {

    private Label title;
    private final Array<AbstractPopUpButton> gameButtons = new Array<>();

    public MoreGamesWindow(final MyGame myGame) {
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        hide(true);
    }

    /**
     * The games may have changed since the last showing, so the buttons are made again.
     */
    @Override
    protected void refreshConfig() {
        // The old buttons are dropped before new ones are made. With no games, the list stays
        // empty and the buttons table is given an empty array.
        gameButtons.clear();
        NinePatchDrawable buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        for (final MoreGames.Game game : myGame.moreGames.getGames()) {
            // The game name from config is shown as it is, not looked up in the bundle.
            AbstractPopUpButton button = new AbstractPopUpButton(game.name, myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
            button.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, game.name);
                    // The url is opened exactly as the config gave it.
                    Gdx.net.openURI(game.url);
                }
            });
            gameButtons.add(button);
        }
        refreshLayout();
    }

    @Override
    protected void onShow() {
        refreshConfig();
    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value));
    }

    @Override
    protected void refreshColors() {
        for (AbstractPopUpButton button : gameButtons) {
            button.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        }
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        divider.setDividerWidth(getWidth());

        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65f, 0f, 100f, 0f);
        row();
        // toArray gives the typed array that the varargs parameter of getButtonsTableVertical
        // expects.
        add(getButtonsTableVertical(gameButtons.toArray(AbstractPopUpButton.class)));
        pack();
        refreshPosition();
        // The close button is added last, after the size and position are fixed.
        addCloseButton();
    }
}
