/*
 * Shows a read-only summary of the player's progress as a two-column table: left-aligned names and
 * right-aligned numbers, grouped under three separator headers, with a single close button at the
 * bottom. The constructor creates every label with empty text and starts the window hidden.
 * refreshLocalization applies the current fonts and bundle strings to the headers, names and
 * button. The numbers are written only by refreshValues, which onShow runs before the base show,
 * so each opening reads the latest preferences. reconstruct arranges the rows, and the close
 * button hands the window back to the window manager.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.LevelType;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.models.ui.SeparatorLabel;
import com.miriro.chroma.utils.AppSpecificUtils;
import com.miriro.chroma.utils.CommonUtils;

public class StatsWindow extends AbstractWindow {

    private Label title;
    private Label message;
    private SeparatorLabel userSectionLabel;
    private SeparatorLabel levelSectionLabel;
    private SeparatorLabel actionsSectionLabel;

    /**
     * Holds the eleven name labels so the constructor and refreshLocalization can style them in
     * one loop. reconstruct still places each field by name, so adding a statistic means adding it
     * in both places.
     */
    private Array<Label> labelsArray;
    private Label userLevelLabel;
    private Label experienceLabel;
    private Label normalLevelCompletedLabel;
    private Label hexLevelCompletedLabel;
    private Label challengeLevelCompletedLabel;
    private Label dailyPuzzleLevelCompletedLabel;
    private Label galleryLevelCompletedLabel;
    private Label hintsUsedLabel;
    private Label restartUsedLabel;
    private Label tilesPlacedLabel;
    private Label playTimeLabel;

    /**
     * Holds the eleven value labels for the same bulk styling, while refreshValues writes to each
     * field individually.
     */
    private Array<Label> countsArray;
    private Label userLevelCount;
    private Label experienceCount;
    private Label normalLevelCompletedCount;
    private Label hexLevelCompletedCount;
    private Label challengeLevelCompletedCount;
    private Label dailyPuzzleLevelCompletedCount;
    private Label galleryLevelCompletedCount;
    private Label hintsUsedCount;
    private Label restartUsedCount;
    private Label tilesPlacedCount;
    private Label playTimeCount;

    private NinePatchDrawable buttonBackgroundPatch;

    private AbstractPopUpButton close;

    public StatsWindow(final MyGame myGame) {
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        userSectionLabel = new SeparatorLabel(myGame);
        levelSectionLabel = new SeparatorLabel(myGame);
        actionsSectionLabel = new SeparatorLabel(myGame);

        labelsArray = new Array<>();

        // Every name label starts empty and gets its caption in refreshLocalization.
        userLevelLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        experienceLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        normalLevelCompletedLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hexLevelCompletedLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        challengeLevelCompletedLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        dailyPuzzleLevelCompletedLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        galleryLevelCompletedLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hintsUsedLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        restartUsedLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        tilesPlacedLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        playTimeLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());

        labelsArray.addAll(
                userLevelLabel,
                experienceLabel,
                normalLevelCompletedLabel,
                hexLevelCompletedLabel,
                challengeLevelCompletedLabel,
                dailyPuzzleLevelCompletedLabel,
                galleryLevelCompletedLabel,
                hintsUsedLabel,
                restartUsedLabel,
                tilesPlacedLabel,
                playTimeLabel
        );

        for (Label label : labelsArray) {
            label.setTouchable(Touchable.disabled);
            label.setAlignment(Align.left);
            // Names are drawn at 92% of the small font, slightly smaller than the message text.
            label.setFontScale(0.92f);
        }

        countsArray = new Array<>();

        userLevelCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        experienceCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        normalLevelCompletedCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hexLevelCompletedCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        challengeLevelCompletedCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        dailyPuzzleLevelCompletedCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        galleryLevelCompletedCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hintsUsedCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        restartUsedCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        tilesPlacedCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        playTimeCount = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());

        countsArray.addAll(
                userLevelCount,
                experienceCount,
                normalLevelCompletedCount,
                hexLevelCompletedCount,
                challengeLevelCompletedCount,
                dailyPuzzleLevelCompletedCount,
                galleryLevelCompletedCount,
                hintsUsedCount,
                restartUsedCount,
                tilesPlacedCount,
                playTimeCount
        );

        for (Label label : countsArray) {
            label.setTouchable(Touchable.disabled);
            // Values align right so that numbers line up against the right edge of the second
            // column.
            label.setAlignment(Align.right);
            label.setFontScale(0.92f);
        }

        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        // This is the window's only button, and it uses the rounded nine-patch as its background.
        close = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Closing goes through the window manager rather than calling hide directly.
                myGame.windowsManager.closeWindow(StatsWindow.this);
            }
        });

        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_WINDOW_MESSAGE.value));

        // Each section header takes its caption from the bundle through its own
        // refreshLocalization.
        userSectionLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.STATS_USER_SECTION.value));
        levelSectionLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.STATS_LEVEL_SECTION.value));
        actionsSectionLabel.refreshLocalization(myGame.localizationManager.getBundle().get(MyBundle.STATS_ACTIONS_SECTION.value));

        for (Label label : labelsArray) {
            label.getStyle().font = myGame.localizationManager.getSmallFont();
            // Re-setting the same style makes each label rebuild its font cache for the new font.
            // Assigning font alone would not take effect.
            label.setStyle(label.getStyle());
        }
        userLevelLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_LEVEL_LABEL.value));
        experienceLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_EXPERIENCE_LABEL.value));
        playTimeLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_PLAYTIME_LABEL.value));
        normalLevelCompletedLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_NORMAL_LEVEL_LABEL.value));
        hexLevelCompletedLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_HEX_LEVEL_LABEL.value));
        challengeLevelCompletedLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_CHALLENGE_LEVEL_LABEL.value));
        dailyPuzzleLevelCompletedLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_DAILY_PUZZLE_LEVEL_LABEL.value));
        galleryLevelCompletedLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_GALLERY_LEVEL_LABEL.value));
        hintsUsedLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_HINTS_LABEL.value));
        restartUsedLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_RESTART_LABEL.value));
        tilesPlacedLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STATS_TILES_PLACED_LABEL.value));

        // The value labels only receive the font here, and their text comes from refreshValues
        // each time the window is shown.
        for (Label label : countsArray) {
            label.getStyle().font = myGame.localizationManager.getSmallFont();
            label.setStyle(label.getStyle());
        }

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    private void refreshValues() {
        // The user level is derived from the experience balance through the shared experience
        // config, and the raw balance is shown on the next row.
        userLevelCount.setText(GlobalConstants.getInstance().experienceConfig.getUserLevel(myGame.preferences.getExperienceBalance()));
        experienceCount.setText(myGame.preferences.getExperienceBalance());

        // Play time is multiplied by 1000 and truncated to whole milliseconds, so 90.75 becomes
        // 90750.
        long userTotalPlaytimeMs = (long) (myGame.preferences.getPlayTime() * 1000);
        // Zero and negative totals both format as formatTimeWithDays(0), so the row always shows a
        // zero duration rather than a negative one.
        String formattedPlaytime = userTotalPlaytimeMs > 0 ? CommonUtils.formatTimeWithDays(userTotalPlaytimeMs) : CommonUtils.formatTimeWithDays(0);
        playTimeCount.setText(formattedPlaytime);

        // Each completion count is recomputed from the full level-state map for one level type,
        // and the map is fetched again for every call.
        normalLevelCompletedCount.setText(AppSpecificUtils.getTotalLevelCompleteCount(
                myGame.preferences.getPlayerLevelStatesMap(),
                LevelType.NORMAL
        ));
        hexLevelCompletedCount.setText(AppSpecificUtils.getTotalLevelCompleteCount(
                myGame.preferences.getPlayerLevelStatesMap(),
                LevelType.HEX
        ));
        dailyPuzzleLevelCompletedCount.setText(AppSpecificUtils.getTotalLevelCompleteCount(
                myGame.preferences.getPlayerLevelStatesMap(),
                LevelType.DAILY
        ));
        // Challenge completions are counted across normal and daily levels together, so hex and
        // gallery levels never add to this number.
        challengeLevelCompletedCount.setText(AppSpecificUtils.getTotalLevelChallengeCompleteCount(
                myGame.preferences.getPlayerLevelStatesMap(),
                LevelType.NORMAL,
                LevelType.DAILY
        ));
        galleryLevelCompletedCount.setText(AppSpecificUtils.getTotalLevelCompleteCount(
                myGame.preferences.getPlayerLevelStatesMap(),
                LevelType.GALLERY
        ));

        // Hint and restart totals are read straight from their preference counters with no further
        // processing.
        hintsUsedCount.setText(myGame.preferences.getHintsUsedStats());

        restartUsedCount.setText(myGame.preferences.getLevelRestartStats());

        // Tiles placed is the sum of the play-area and inventory counters, so 120 and 35 show as
        // 155. The addition is plain int arithmetic.
        int colorTilesPlacedCount = myGame.preferences.getColorTilesPlacedPlayAreaStats() + myGame.preferences.getColorTilesPlacedInventoryStats();
        tilesPlacedCount.setText(colorTilesPlacedCount);
    }

    @Override
    protected void refreshColors() {
        // Only the close button is tinted, using the theme's call-to-action color.
        close.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    public void onShow() {
        /**
         * Refresh the stats before displaying
         */
        refreshValues();

        // Each opening logs one analytics event under the stats-window name with the fixed
        // parameter onShow.
        myGame.firebaseServices.logSingleStringParamEvent(
                FirebaseServices.AnalyticsEvents.STATS_WINDOW_EVENT.value,
                "onShow"
        );

        // The base show runs last, after every value label already holds fresh numbers.
        super.onShow();
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        // The divider under the title is stretched to the full window width.
        divider.setDividerWidth(getWidth());

        clearChildren();
        // Full-width rows use colspan(2) to cover both the name and value columns, and the title
        // is capped at 80% of the width.
        add(title).expandX().prefWidth(getWidth() * 0.8f).colspan(2);
        row();
        add(divider).pad(65f, 0f, 100f, 0f).colspan(2);
        row();

        /** User-related section **/
        add(userSectionLabel).expandX().prefWidth(getWidth()).pad(100f, 0f, 20f, 0f).colspan(2);
        // The header above spans both columns with 100 units of space above and 20 below, so
        // groups stand further apart than the 20-unit gap between rows.
        row();
        // Each stat row has two cells: the name pinned left with a 50-unit inset and the value
        // pinned right with the same inset.
        add(userLevelLabel).align(Align.left).padLeft(50f);
        add(userLevelCount).align(Align.right).padRight(50f);
        // row() returns the defaults for the next row, so spaceTop(20) puts 20 units between
        // consecutive stat rows.
        row().spaceTop(20f);
        add(experienceLabel).align(Align.left).padLeft(50f);
        add(experienceCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        // Play time is shown in the user section even though its label is declared last.
        add(playTimeLabel).align(Align.left).padLeft(50f);
        add(playTimeCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        /** END User-related section **/

        /** Level-related section **/
        add(levelSectionLabel).expandX().prefWidth(getWidth()).pad(100f, 0f, 20f, 0f).colspan(2);
        row();
        // The level section lists completion counts per level type, each paired with the value
        // written by refreshValues.
        add(normalLevelCompletedLabel).align(Align.left).padLeft(50f);
        add(normalLevelCompletedCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        add(hexLevelCompletedLabel).align(Align.left).padLeft(50f);
        add(hexLevelCompletedCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        // Daily comes before challenge here, unlike the declaration order, because display order
        // is set only by this method.
        add(dailyPuzzleLevelCompletedLabel).align(Align.left).padLeft(50f);
        add(dailyPuzzleLevelCompletedCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        add(challengeLevelCompletedLabel).align(Align.left).padLeft(50f);
        add(challengeLevelCompletedCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        add(galleryLevelCompletedLabel).align(Align.left).padLeft(50f);
        add(galleryLevelCompletedCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        /** END Level-related section **/

        /** Misc. Actions section **/
        add(actionsSectionLabel).expandX().prefWidth(getWidth()).pad(100f, 0f, 20f, 0f).colspan(2);
        row();
        // The actions section shows the hint, restart and tile totals in the same two-column
        // pattern.
        add(hintsUsedLabel).align(Align.left).padLeft(50f);
        add(hintsUsedCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        add(restartUsedLabel).align(Align.left).padLeft(50f);
        add(restartUsedCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        add(tilesPlacedLabel).align(Align.left).padLeft(50f);
        add(tilesPlacedCount).align(Align.right).padRight(50f);
        row().spaceTop(20f);
        /** END Misc. Actions section **/

        /** Close button section **/
        add(getButtonsTableVertical(close)).padTop(150f).colspan(2);
        /** END Close button section **/

        pack();
        // Positioning follows pack so that it uses the window's final packed size, which grows
        // with the number of rows.
        refreshPosition();
        addCloseButton();
    }

    @Override
    protected void refreshConfig() {

    }
}
