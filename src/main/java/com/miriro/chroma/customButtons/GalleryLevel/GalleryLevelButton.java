/*
 * Builds one gallery tile: a square clickable background with a level thumbnail, a decorative
 * frame and a lock icon laid over it, and a wrapped name plaque beneath. The constructor reads the
 * level's JSON file once, keeps its id and per-language names, and hands its cell data to the
 * thumbnail. refreshLevelState then reads saved progress and the unlocked count to pick one of
 * three looks: locked, unsolved with a shuffled thumbnail, or solved with the real picture and its
 * name. Each frame, draw tints the overlaid parts by the background button's pressed or hover
 * state.
 */
package com.miriro.chroma.customButtons.GalleryLevel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.components.LevelInfo;
import com.miriro.chroma.components.PlayerLevelState;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.utils.AppSpecificUtils;

public class GalleryLevelButton extends Table {
    private MyGame myGame;
    private LevelInfo levelInfo;
    private PlayerLevelState playerLevelState;
    private JsonReader jsonReader;

    /**
     * Side of the square cell that holds the background and its padding; the frame image is drawn
     * at this full size.
     */
    private final float FRAME_WIDTH = 700;

    /**
     * Stays false until refreshLevelState runs, so a freshly built tile draws as unlocked.
     */
    private boolean isLocked;

    private float levelNameOffset = 25;

    private LevelThumbnail levelThumbnail;
    private Button background;
    private Image frame;
    private Image lock;
    private Label levelName;
    /**
     * Keys are the names under the level JSON's "local" object, looked up by the current locale's
     * language code.
     */
    private ArrayMap<String, String> localizedNameMap = new ArrayMap<>();

    public GalleryLevelButton(MyGame myGame, String name, Sprite unitPixelSprite) {
        this.myGame = myGame;

        jsonReader = new JsonReader();
        levelInfo = new LevelInfo();
        // The two-line placeholder text is only there so getPrefHeight below measures two lines;
        // the plaque cell keeps that height whatever name is set later.
        levelName = new Label("T\nT", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .setFontColor(new Color(0x444444_FF)).setBackground(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.GALLERY_PLAQUE_PATCH)),Color.WHITE).build());
        levelName.setAlignment(Align.center);
        levelName.setFontScale(0.8f);
        levelName.setTouchable(Touchable.disabled);
        levelName.setWrap(true);

        float labelHeight = levelName.getPrefHeight();

        background = new Button(new AppSpecificUtils.ButtonStyleBuilder()
                .setBackground(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)), new Color(0xAAAAAA_FF)).build());
        background.setSize(FRAME_WIDTH, FRAME_WIDTH);

        frame = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.GALLERY_FRAME)).tint(myGame.colorTheme.GALLERY_FRAME_COLOR));
        frame.setSize(FRAME_WIDTH, FRAME_WIDTH);
        frame.setTouchable(Touchable.disabled);

        lock = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.GALLERY_LOCK)).tint(new Color(0x444444_FF)), Scaling.fit);
        lock.setTouchable(Touchable.disabled);

        // The table itself ignores touches while its children still get them; every child except
        // the background is set untouchable, so only the background button reacts.
        this.setTouchable(Touchable.childrenOnly);

        // With a 700 frame the background is 700 - 105 = 595 square, and 52.5 padding on each side
        // brings the cell back to 700, leaving room for the frame's border.
        this.add(background).size(FRAME_WIDTH - (frame.getWidth() * 0.15f)).pad(FRAME_WIDTH * 0.075f);
        this.row();
        this.add(levelName).minWidth(FRAME_WIDTH * 0.7f).maxWidth(FRAME_WIDTH).height(labelHeight).padTop(levelNameOffset);
        // The table is laid out here so the background's position is known before the
        // free-floating actors below are placed on it.
        this.pack();

        levelThumbnail = new LevelThumbnail(unitPixelSprite);
        levelThumbnail.setSize(FRAME_WIDTH - (frame.getWidth() * 0.15f), FRAME_WIDTH - (frame.getWidth() * 0.15f));
        levelThumbnail.setPosition(background.getX(), background.getY());
        // The 700 frame is centred on the 595 thumbnail, so it overhangs each side by 52.5 and
        // fills the padding.
        frame.setPosition(levelThumbnail.getX(Align.center), levelThumbnail.getY(Align.center), Align.center);

        // Reads the level from the internal file levelsInfo/levels/<name>.json; the same parsed
        // value feeds the id, names and thumbnail.
        JsonValue level = jsonReader.parse(Gdx.files.internal("levelsInfo/levels/" + name + ".json"));
        levelInfo.setLevelFilename(name);
        levelInfo.setId(level.getString("levelId"));
        for (JsonValue localizedName = level.get("local").child; localizedName != null; localizedName = localizedName.next) {
            localizedNameMap.put(localizedName.name(), localizedName.asString());
        }

        levelThumbnail.setLevel(level);

        lock.setPosition(background.getX(Align.center), background.getY(Align.center), Align.center);
        // Added after pack, these actors are not table cells and keep their manual positions;
        // adding order sets drawing order, so the frame is drawn over the thumbnail and the
        // thumbnail over the lock.
        addActor(lock);
        addActor(levelThumbnail);
        addActor(frame);
    }

    public boolean isLocked() {
        return isLocked;
    }
    public void refreshLevelState() {
        playerLevelState = myGame.preferences.getPlayerLevelStatesMap().get(levelInfo.getId());

        // A level is locked when its number is above the unlocked count; with a count of 3, level
        // 3 is open and level 4 is locked.
        isLocked = levelInfo.getLevelNumber() > myGame.preferences.getArtGalleryUnlockedLevelCount();

        if (isLocked) {
            levelName.setText("???");
            levelThumbnail.setVisible(false);
            lock.setVisible(true);
            background.setColor(Color.WHITE);
        } else if (playerLevelState.getState().equals(PlayerLevelState.State.SOLVED)) {
            // Uses the entry for the current language, falling back to the "en" entry when that
            // language has none.
            levelName.setText(localizedNameMap.get(myGame.localizationManager.getBundle().getLocale().getLanguage(), localizedNameMap.get("en")));
            levelThumbnail.setVisible(true);
            // This call is what chooses which grid the thumbnail draws.
            levelThumbnail.setShuffled(false);
            lock.setVisible(false);
            background.setColor(Color.BLACK);
        }
        else {
            levelName.setText("???");
            levelThumbnail.setVisible(true);
            levelThumbnail.setShuffled(true);
            lock.setVisible(false);
            background.setColor(Color.BLACK);
        }
    }
    public LevelInfo getLevelInfo() {
        return levelInfo;
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Locked tiles get the extra darkening effect on top of whichever state opacity is chosen
        // below.
        Color lockEffect;
        if (isLocked) {
            lockEffect = ColorUtils.DARKEN_20;
        }
        else {
            lockEffect = ColorUtils.CLEAR_EFFECT;
        }
        // Pressed is checked before hover, so a pressed button under the pointer gets the pressed
        // opacity.
        if (background.isPressed()) {
            levelThumbnail.setColor(ColorUtils.combineEffects(levelThumbnail.getColor(), ColorUtils.OPACITY_DOWN, lockEffect));
            frame.setColor(ColorUtils.combineEffects(frame.getColor(), ColorUtils.OPACITY_DOWN, lockEffect));
            levelName.setColor(ColorUtils.combineEffects(levelName.getColor(), ColorUtils.OPACITY_DOWN, lockEffect));
        }
        else if (background.isOver()) {
            levelThumbnail.setColor(ColorUtils.combineEffects(levelThumbnail.getColor(), ColorUtils.OPACITY_HOVER, lockEffect));
            frame.setColor(ColorUtils.combineEffects(frame.getColor(), ColorUtils.OPACITY_HOVER, lockEffect));
            levelName.setColor(ColorUtils.combineEffects(levelName.getColor(), ColorUtils.OPACITY_HOVER, lockEffect));
        }
        else {
            levelThumbnail.setColor(ColorUtils.combineEffects(levelThumbnail.getColor(), ColorUtils.OPACITY_UP, lockEffect));
            frame.setColor(ColorUtils.combineEffects(frame.getColor(), ColorUtils.OPACITY_UP, lockEffect));
            levelName.setColor(ColorUtils.combineEffects(levelName.getColor(), ColorUtils.OPACITY_UP, lockEffect));
        }
        super.draw(batch, parentAlpha);
    }
    public void refreshLocalization() {
        // The new font is written into the label's existing style, and setStyle is called again so
        // the label rebuilds its layout with it; refreshLevelState then sets the text again in the
        // new language.
        levelName.getStyle().font = myGame.localizationManager.getSmallFont();
        levelName.setStyle(levelName.getStyle());
        refreshLevelState();
    }
}
