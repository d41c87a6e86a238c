/*
 * Builds a window that introduces hex-grid levels: a title, a message, a small clickable preview
 * of a hex level and a try button. The constructor reads one bundled level file and makes an image
 * for each non-decoy cell, tinted with that cell's first colour and placed on a flat or pointy hex
 * grid. It then shifts the images so their bounds start at the group's origin and sizes the group
 * to fit them. refreshLocalization and refreshColors set texts, fonts and the button tint, and
 * reconstruct stacks everything in one column. The try button closes the window and starts the
 * first hex level.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.enums.GridLayout;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.utils.AppSpecificUtils;

public class HexExpansionWindow extends AbstractWindow {

    private Label title;
    private Label message;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton tryButton;
    /**
     * hexes keeps the preview images so their bounds can be measured and shifted once all are
     * placed; hexImagesGroup holds the same images for drawing.
     */
    private Array<Image> hexes;
    private Group hexImagesGroup;

    public HexExpansionWindow(MyGame myGame) {
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        tryButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        tryButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The window closes before any level change, and if the game screen already shows
                // the first hex level, closing is all that happens.
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(HexExpansionWindow.this);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.HEX_WINDOW_EVENT.value, "onTry");

                // On the game screen the level is swapped in place; from any other screen, the
                // splash screen's exit sequence is handed the level to open.
                if (myGame.getScreen().equals(myGame.gameScreen)) {
                    final String levelFileName = myGame.gameScreen.getLevelController().getLevelInfo().getLevelFilename();
                    if (!levelFileName.equals(AppSpecificUtils.getFirstLevel(LevelType.HEX))) {
                        myGame.gameScreen.loadLevel(AppSpecificUtils.getFirstLevel(LevelType.HEX));
                    }
                } else {
                    myGame.animatedSplashScreen.exitSequence(AppSpecificUtils.getFirstLevel(LevelType.HEX));
                }
            }
        });

        hexes = new Array<>();
        hexImagesGroup = new Group();
        hexImagesGroup.setTransform(false);
        // The preview comes from this one level file, read at construction time. Its gridLayout
        // string must match a GridLayout constant name, or valueOf throws
        // IllegalArgumentException.
        JsonValue levelJson = new JsonReader().parse(Gdx.files.internal("levelsInfo/levels/h1-6.json"));
        GridLayout layout = GridLayout.valueOf(levelJson.getString("gridLayout"));

        // Walks the children of normalCells as a linked list. A cell with no decoy flag counts as
        // non-decoy and is shown.
        for (JsonValue cellJson = levelJson.get("normalCells").child; cellJson != null; cellJson = cellJson.next) {
            if (!cellJson.getBoolean("decoy", false)) {
                // Flat and pointy layouts each use their own hex texture.
                final Image image = new Image(new TextureRegionDrawable((layout == GridLayout.HEX_FLAT ?
                        myGame.assets.getRegion(Assets.RegionName.HEX_FLAT_COLOR) :
                        myGame.assets.getRegion(Assets.RegionName.HEX_POINTY_COLOR))), Scaling.fit);
                // Only the first entry of colors is used, read by Color(int) as an RGBA8888 value.
                // An empty colors array throws ArrayIndexOutOfBoundsException here.
                final int[] colors = cellJson.get("colors").asIntArray();
                image.setColor(new Color(colors[0]));
                // Width and height swap between the flat and pointy layouts, reduced to 95% of
                // their full size.
                if (layout == GridLayout.HEX_FLAT) {
                    image.setSize(LevelController.HEX_WIDTH_POINTS * 0.95f, LevelController.HEX_WIDTH_SIDES * 0.95f);
                } else {
                    image.setSize(LevelController.HEX_WIDTH_SIDES * 0.95f, LevelController.HEX_WIDTH_POINTS * 0.95f);
                }
                image.setAlign(Align.center);
                image.setOrigin(Align.center);
                // Scaling to 0.92 about the centre shrinks each drawn hex without changing its
                // width and height. Positions below still use the unscaled size, which leaves
                // visible gaps between neighbours.
                image.setScale(0.92f);

                final int x = cellJson.getInt("x");
                final int y = cellJson.getInt("y");
                // every other column (flat) or row (pointy) is shifted by half a hex
                if (layout == GridLayout.HEX_FLAT) {
                    // Positions are set by centre. In a flat grid, cell (0,0) lands at (w/2, h/2)
                    // and cell (1,0) at (w/2 + D, h), where D is the points distance times 0.95,
                    // so odd columns sit half a hex higher. Math.abs makes x = -1 count as odd,
                    // since -1 % 2 is -1.
                    image.setPosition(image.getWidth() / 2 + x * LevelController.DISTANCE_BETWEEN_CENTERS_POINTS * 0.95f,
                            image.getHeight() * (Math.abs(x % 2) + 1) / 2 + y * LevelController.DISTANCE_BETWEEN_CENTERS_SIDES * 0.95f, Align.center);
                } else {
                    // Pointy grids shift per row instead: odd rows move right by half the hex
                    // width.
                    image.setPosition(image.getWidth() * (Math.abs(y % 2) + 1) / 2 + x * LevelController.DISTANCE_BETWEEN_CENTERS_SIDES * 0.95f,
                            image.getHeight() / 2 + y * LevelController.DISTANCE_BETWEEN_CENTERS_POINTS * 0.95f, Align.center);
                }

                image.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        myGame.assets.playSound(Assets.SOUND_SELECT);
                        // Clearing first makes a repeated tap restart the pulse instead of queuing
                        // another sequence. The hex grows 5% to about 0.966 over 0.2 s, then
                        // returns to 0.92 over another 0.2 s.
                        image.clearActions();
                        image.addAction(Actions.sequence(Actions.scaleTo(0.92f * 1.05f, 0.92f * 1.05f, 0.2f, Interpolation.pow3Out),
                                Actions.scaleTo(0.92f, 0.92f, 0.2f, Interpolation.pow3Out)
                                ));
                    }
                });
                hexes.add(image);
                hexImagesGroup.addActor(image);
            }
        }

        // getX and getY with an alignment measure the unscaled box, so the 0.92 scale does not
        // count toward the group's extent.
        float maxX = Float.MIN_VALUE;
        float maxY = Float.MIN_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        for (Image hex : hexes) {
            minX = Math.min(minX, hex.getX(Align.left));
            minY = Math.min(minY, hex.getY(Align.bottom));
            maxX = Math.max(maxX, hex.getX(Align.right));
            maxY = Math.max(maxY, hex.getY(Align.top));
        }

        // move the hexes so their bounding box starts at the group's origin
        for (Image hex : hexes) {
            // After this shift the leftmost edge is at x 0 and the lowest edge at y 0, so the
            // group's size covers exactly the hexes.
            hex.setPosition(hex.getX() - minX, hex.getY() - minY);
        }

        // reconstruct uses this explicit size for the group's table cell.
        hexImagesGroup.setSize(maxX - minX, maxY - minY);

        // The window starts hidden once the preview is fully built.
        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        // As with the other labels, setStyle after the font change makes the label re-measure its
        // text with the new font.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.HEX_EXPANSION_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.HEX_EXPANSION_WINDOW_MESSAGE.value));

        tryButton.getStyle().font = myGame.localizationManager.getSmallFont();
        tryButton.setStyle(tryButton.getStyle());
        tryButton.setText(myGame.localizationManager.getBundle().get(MyBundle.TRY_NOW.value));
    }

    @Override
    protected void refreshConfig() {

    }

    @Override
    protected void refreshColors() {
        // Only the try button takes its colour from the theme.
        tryButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void onShow() {
        // Each showing is logged as onShow under the same event type as the button's onTry, so the
        // two can be compared.
        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.HEX_WINDOW_EVENT.value, "onShow");
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        divider.setDividerWidth(getWidth());

        clearChildren();
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65f, 0f, 100f, 0f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 100f, 0f);
        row();
        // The cell is fixed to the size measured in the constructor, with 100 units below it.
        add(hexImagesGroup).pad(0f, 0f, 100f, 0f).size(hexImagesGroup.getWidth(), hexImagesGroup.getHeight());
        row();
        add(getButtonsTableVertical(tryButton));

        // pack sizes the window to its rows before refreshPosition and the close button run.
        pack();
        refreshPosition();
        addCloseButton();
    }
}
