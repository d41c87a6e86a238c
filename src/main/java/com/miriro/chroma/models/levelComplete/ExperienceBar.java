/*
 * Builds and animates the experience bar shown when a level is completed: a currency badge on the
 * left, a three-layer progress line and a gift circle on the right, the gained amount above it,
 * and an optional rewarded-ad button that multiplies the gain. setData must run first, because it
 * turns a starting total and a gained amount into per-level fractions (start, projected fill,
 * final level) that show, fillAndHide and the ad reward all read. show reveals the bar with the
 * gain only projected, and fillAndHide then sweeps the filled layer through every level crossed
 * before calling hide. The labels are not animated directly: act rebuilds their text every frame
 * from currentLevel, currentBarTarget, the filled line's scale and the alpha of an invisible
 * driver actor.
 */
package com.miriro.chroma.models.levelComplete;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.customButtons.MyImageTextButton;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.listeners.RewardedAdEventListener;
import com.miriro.chroma.managers.services.FirebaseServices;
import com.miriro.chroma.managers.services.GoogleAdsServices;
import com.miriro.chroma.utils.AppSpecificUtils;

public class ExperienceBar extends Group {
    private MyGame myGame;

    /**
     * Shows the gained amount; its text is rewritten each frame in act as the added amount times
     * the driver actor's alpha.
     */
    private Label experienceGainLabel;

    /**
     * Text of the form "current / target" for the level now shown, rebuilt in act from
     * filledLine's scale.
     */
    private Label barRatio;
    private Label level;

    private Image experienceLosange;
    private Image experienceInsideLosange;

    private Image giftCircle;
    private Image giftHighlight;
    private Image gift;

    /**
     * The three lines share one size and position and differ only in colour, draw order and
     * horizontal scale, which acts as the fill fraction around the left origin.
     */
    private Image emptyLine;
    private Image filledLine;
    private Image toBeFilledLine;

    private Image experienceGainImage;

    private MyImageTextButton doubleExperience;


    /**
     * Total experience before the gain, as passed to setData; the ad reward reuses it to rebuild
     * the data with a multiplied gain.
     */
    private int startingExpData;
    private int addedExpData;
    /**
     * Whether show makes the multiply button visible and touchable; the ad reward passes false so
     * the button stays hidden.
     */
    private boolean showDoubleExpData;
    private ExperienceBarListener listener;

    private int startingLevel;
    /**
     * Experience needed to complete the starting level; the denominator of every starting-level
     * fraction.
     */
    private int startingLevelTargetExp;
    /**
     * Experience in the starting level once the gain is added, capped at startingLevelTargetExp,
     * so a gain that crosses a level reads as a full bar.
     */
    private int startingLevelToBeFilledExp;
    /**
     * Experience already earned inside the starting level before the gain.
     */
    private int startingLevelStartingExp;
    private int finalExp;
    private int finalLevel;
    private int finalLevelTargetExp;
    /**
     * Experience inside the final level after the gain, capped at that level's target.
     */
    private int finalLevelToBeFilledExp;

    /**
     * Target shown in barRatio and used in act to turn filledLine's scale back into an experience
     * count; it changes as fillAndHide crosses levels.
     */
    private int currentBarTarget;

    private int currentLevel;

    private Table experienceGainTable;
    /**
     * Y of the gain table after layout; show restores it because fillAndHide moves the table down
     * onto the bar.
     */
    private float experienceGainTableStartingYPosition;

    /**
     * An invisible actor whose alpha, from 0 to 1, is used only as a tween value that act
     * multiplies by addedExpData to count the gain label upward.
     */
    private Actor displayAddedXpController;

    /**
     * Kept in a field so the fill sequence can stop the looping progress sound it started in an
     * earlier step.
     */
    private Sound barProgressSound;


    /**
     * Creates every child and lays them out around the line centred on the origin, then shifts
     * them all so the group starts at its own bottom-left corner; runs once, and setData must be
     * called before show or fillAndHide.
     */
    public ExperienceBar(MyGame myGame) {
        this.setTransform(false);
        this.myGame = myGame;

        // The placeholder "9999" only fixes the label's preferred width, which sizes both cells of
        // the gain table below so later, shorter numbers do not reflow it.
        this.experienceGainLabel = new Label("9999", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        this.experienceGainLabel.setAlignment(Align.left);
        this.experienceGainLabel.setFontScale(1);

        this.barRatio = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        this.barRatio.setAlignment(Align.topRight);
        this.barRatio.setFontScale(0.84f);

        this.level = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        this.level.setAlignment(Align.topLeft);
        this.level.setFontScale(0.84f);

        this.experienceLosange = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.CURRENCY_LOSANGE_IMAGE))), Scaling.fit);
        this.experienceLosange.setSize(225, 225);
        this.experienceLosange.setOrigin(Align.center);

        this.experienceInsideLosange = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.CURRENCY_IMAGE))), Scaling.fit);
        this.experienceInsideLosange.setSize(125, 125);
        this.experienceInsideLosange.setOrigin(Align.center);

        this.giftCircle = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.GIFT_CIRCLE_IMAGE))), Scaling.fit);
        this.giftCircle.setSize(225, 225);
        this.giftCircle.setOrigin(Align.center);

        // The highlight reuses the gift circle texture and stays hidden until fillAndHide crosses
        // a level, when it is scaled up and faded out over the circle.
        this.giftHighlight = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.GIFT_CIRCLE_IMAGE))), Scaling.fit);
        this.giftHighlight.setSize(225, 225);
        this.giftHighlight.setOrigin(Align.center);
        this.giftHighlight.setVisible(false);

        this.gift = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.GIFT_IMAGE))), Scaling.fit);
        this.gift.setSize(125, 125);
        this.gift.setOrigin(Align.center);
        this.gift.rotateBy(25f);

        // The lines use a one-pixel texture stretched to any size; the left origin makes
        // horizontal scale grow from the bar's left end.
        this.emptyLine = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL))), Scaling.stretch);
        this.emptyLine.setOrigin(Align.left);

        this.filledLine = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL))), Scaling.stretch);
        this.filledLine.setOrigin(Align.left);

        this.toBeFilledLine = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL))), Scaling.stretch);
        this.toBeFilledLine.setOrigin(Align.left);

        this.experienceGainImage = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.CURRENCY_IMAGE))), Scaling.fit);

        TextureRegionDrawable watchAdImageDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.WATCH_AD_IMAGE));
        NinePatchDrawable roundCornerDrawable = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));
        // The label shows the configured reward multiplier, read once here, so a later change in
        // config is not reflected in the text.
        this.doubleExperience = new MyImageTextButton("x " + GlobalConstants.getInstance().rewardedAdConfig.getExperienceRewardMultiplier(), myGame.localizationManager.getSmallFontBoldGdpr(), watchAdImageDrawable, roundCornerDrawable);
        this.doubleExperience.getImageCell().size(135);
        this.doubleExperience.getLabel().setFontScale(0.9f);
        this.doubleExperience.align(Align.left);
        this.doubleExperience.getImageCell().padLeft(35).padTop(20).padBottom(20);
        // Image and label ignore touches, so clicks fall through to the button itself, where the
        // ClickListener is attached.
        this.doubleExperience.getImage().setTouchable(Touchable.disabled);
        this.doubleExperience.getLabel().setTouchable(Touchable.disabled);
        this.doubleExperience.getLabelCell().padLeft(35).padRight(50);
        this.doubleExperience.invalidate();
        this.doubleExperience.pack();
        this.doubleExperience.setOrigin(Align.center);

        setDoubleExperienceRewardListener();

        emptyLine.setSize(1100, 12);
        filledLine.setSize(1100, 12);
        toBeFilledLine.setSize(1100, 12);

        // Centred on the origin, so the lines first span x from -550 to 550; every other child is
        // placed relative to them.
        emptyLine.setPosition(0, 0, Align.center);
        filledLine.setPosition(0, 0, Align.center);
        toBeFilledLine.setPosition(0, 0, Align.center);

        experienceGainImage.setAlign(Align.right);

        experienceGainTable = new Table();
        // Both cells take the placeholder label's preferred width, so image and number keep a
        // fixed layout as the number changes.
        experienceGainTable.add(experienceGainImage).height(125).padRight(30).width(experienceGainLabel.getPrefWidth());
        experienceGainTable.add(experienceGainLabel).width(experienceGainLabel.getPrefWidth());
        experienceGainTable.pack();
        experienceGainImage.setOrigin(Align.center);

        // The badge sits just left of the bar and the gift circle just right of it, both
        // vertically centred on the line.
        experienceLosange.setPosition(emptyLine.getX(Align.left), 0, Align.right);
        experienceInsideLosange.setPosition(experienceLosange.getX(Align.center), experienceLosange.getY(Align.center), Align.center);
        giftCircle.setPosition(emptyLine.getX(Align.right), 0, Align.left);
        giftHighlight.setPosition(giftCircle.getX(), giftCircle.getY());
        // The gift is nudged 5 units left and up from the circle's centre, which along with its 25
        // degree rotation sets its resting pose.
        gift.setPosition(giftCircle.getX(Align.center) - 5, giftCircle.getY(Align.center) + 5, Align.center);

        // Both labels hang 20 units below the line, inset 25 units from each end.
        barRatio.setPosition(emptyLine.getX(Align.right) - 25, emptyLine.getY(Align.bottom) - 20, Align.topRight);
        level.setPosition(emptyLine.getX(Align.left) + 25, emptyLine.getY(Align.bottom) - 20, Align.topLeft);

        // The gain table is centred 300 units above the line's top edge, with the multiply button
        // 140 units to its right.
        experienceGainTable.setPosition(emptyLine.getX(Align.center), emptyLine.getY(Align.top) + 300, Align.center);

        doubleExperience.setPosition(experienceGainTable.getX(Align.right) + 140, experienceGainTable.getY(Align.center), Align.left);

        // Width runs from the badge's left edge to the gift circle's right edge and height from
        // the circle's bottom to the gain table's top, so the group bounds enclose all visible
        // children.
        setSize(giftCircle.getX(Align.right) - experienceLosange.getX(Align.left), experienceGainTable.getY(Align.top) - giftCircle.getY(Align.bottom));

        // shift all children so the group's bottom-left corner sits at the origin
        float deltaX = -experienceLosange.getX();
        // The badge gives the leftmost x and the gift circle the lowest y, so subtracting them
        // moves the bounds' bottom-left corner to the group origin.
        float deltaY = -giftCircle.getY();

        experienceLosange.setPosition(experienceLosange.getX() + deltaX, experienceLosange.getY() + deltaY);
        experienceInsideLosange.setPosition(experienceInsideLosange.getX() + deltaX, experienceInsideLosange.getY() + deltaY);
        giftCircle.setPosition(giftCircle.getX() + deltaX, giftCircle.getY() + deltaY);
        giftHighlight.setPosition(giftHighlight.getX() + deltaX, giftHighlight.getY() + deltaY);
        gift.setPosition(gift.getX() + deltaX, gift.getY() + deltaY);
        barRatio.setPosition(barRatio.getX() + deltaX, barRatio.getY() + deltaY);
        level.setPosition(level.getX() + deltaX, level.getY() + deltaY);
        experienceGainTable.setPosition(experienceGainTable.getX() + deltaX, experienceGainTable.getY() + deltaY);
        // Stored after the shift so that show puts the table back exactly where the layout left
        // it.
        this.experienceGainTableStartingYPosition = experienceGainTable.getY();
        doubleExperience.setPosition(doubleExperience.getX() + deltaX, doubleExperience.getY() + deltaY);
        emptyLine.setPosition(emptyLine.getX() + deltaX, emptyLine.getY() + deltaY);
        filledLine.setPosition(filledLine.getX() + deltaX, filledLine.getY() + deltaY);
        toBeFilledLine.setPosition(toBeFilledLine.getX() + deltaX, toBeFilledLine.getY() + deltaY);

        // The driver actor has no size or drawable; it is added only so its actions get advanced
        // by the group's act.
        this.displayAddedXpController = new Actor();

        // Add order is draw order: the projected line is drawn over the empty line, the filled
        // line over both, and the highlight last, above everything.
        addActor(displayAddedXpController);
        addActor(experienceLosange);
        addActor(experienceInsideLosange);
        addActor(giftCircle);
        addActor(gift);
        addActor(emptyLine);
        addActor(toBeFilledLine);
        addActor(filledLine);
        addActor(experienceGainTable);
        addActor(barRatio);
        addActor(level);
        addActor(doubleExperience);
        addActor(giftHighlight);

    }

    /**
     * Wires the multiply button: a click asks the ad service for a rewarded video, and the reward
     * callback credits the extra experience and re-plays the gain with the multiplied amount.
     */
    private void setDoubleExperienceRewardListener() {
        RewardedAdEventListener rewardedAdEventListener = new RewardedAdEventListener() {
            @Override
            public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {
                super.onUserDidEarnReward(rewardType);
                // The base gain is taken to be already in the balance, so only the extra part is
                // added; for example a gain of 100 with a multiplier of 3 adds 200 more.
                myGame.gameScreen.getLevelController().addExperienceBalance(addedExpData * (GlobalConstants.getInstance().rewardedAdConfig.getExperienceRewardMultiplier() - 1));
                doubleExperience.clearActions();
                // Rebuilds every derived fraction with the multiplied gain and showDoubleExpData
                // false, so any later show or fillAndHide uses the larger amount and keeps the
                // button hidden.
                setData(startingExpData, addedExpData * GlobalConstants.getInstance().rewardedAdConfig.getExperienceRewardMultiplier(), false, listener);
                // The button's pending fade was cleared just above, so it is hidden and made
                // untouchable at once.
                doubleExperience.getColor().a = 0;
                doubleExperience.setTouchable(Touchable.disabled);

                // Only the projected layer moves, stretching from its old fraction to the new
                // capped one in the starting level; the filled layer and level are unchanged.
                toBeFilledLine.addAction(Actions.sequence(
                        Actions.delay(0.05f),
                        Actions.scaleTo((float) startingLevelToBeFilledExp/startingLevelTargetExp, 1, 0.5f, Interpolation.exp5Out)
                ));

                // The driver restarts at one third, so the label first shows a third of the new
                // gain and then counts up to the full value; with a multiplier of 3 and a base
                // gain of 100 it goes from 100 to 300.
                displayAddedXpController.getColor().a = 0.3f / 0.9f;
                displayAddedXpController.addAction(Actions.sequence(
                        Actions.delay(0.05f),
                        Actions.alpha(1, 1.3f, Interpolation.pow3)
                ));
            }

            @Override
            public void onTriedToShowAdButVideoIsLoading() {
                super.onTriedToShowAdButVideoIsLoading();
            }
        };
        doubleExperience.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.EXPERIENCE, rewardedAdEventListener);
                // Each click is logged as an analytics event with a fixed string parameter,
                // whether or not an ad is then shown.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MULTIPLY_XP_EVENT.value, "times3");
            }
        });
    }

    /**
     * Stores the inputs and derives the starting and final level fractions from the experience
     * config, without touching any actor, so it can be called before show or again mid-display.
     */
    public void setData(int startingExpData, int addedExpData, boolean showDoubleExpData, ExperienceBarListener listener) {
        this.startingExpData = startingExpData;
        this.addedExpData = addedExpData;
        this.showDoubleExpData = showDoubleExpData;
        this.listener = listener;

        // As an example, if the config puts 250 total experience in a level whose experience sum
        // is 200 and whose target is 100, the starting exp inside it is 50.
        this.startingLevel = GlobalConstants.getInstance().experienceConfig.getUserLevel(this.startingExpData);
        this.startingLevelStartingExp = this.startingExpData - GlobalConstants.getInstance().experienceConfig.getExperienceSumAtLevel(startingLevel);
        this.startingLevelTargetExp = GlobalConstants.getInstance().experienceConfig.getTargetExpAtLevel(startingLevel);
        // Continuing that example, a gain of 30 gives 80, while a gain of 80 gives min(100, 130) =
        // 100, a full bar, and the rest goes to later levels.
        this.startingLevelToBeFilledExp = Math.min(this.startingLevelTargetExp, startingLevelStartingExp + this.addedExpData);

        // The final level and its fill are found independently from the summed total, so a gain
        // spanning many levels needs no loop here.
        this.finalExp = this.startingExpData + this.addedExpData;
        this.finalLevel = GlobalConstants.getInstance().experienceConfig.getUserLevel(this.finalExp);
        this.finalLevelTargetExp = GlobalConstants.getInstance().experienceConfig.getTargetExpAtLevel(finalLevel);
        this.finalLevelToBeFilledExp = Math.min(finalLevelTargetExp, this.finalExp - GlobalConstants.getInstance().experienceConfig.getExperienceSumAtLevel(finalLevel));
    }

    /**
     * Reveals the bar from setData's values: fastForward jumps straight to the final level and
     * fill, otherwise children animate in with staggered delays and the bar stops at the starting
     * level, with the gain only projected.
     */
    public void show(boolean fastForward) {
        // Clearing every child's actions first cancels any running reveal, fill or hide, so show
        // can be called again at any point without old tweens fighting the new ones.
        experienceLosange.clearActions();
        experienceInsideLosange.clearActions();
        experienceGainImage.clearActions();
        experienceGainLabel.clearActions();
        experienceGainTable.clearActions();
        giftCircle.clearActions();
        gift.clearActions();
        emptyLine.clearActions();
        toBeFilledLine.clearActions();
        filledLine.clearActions();
        barRatio.clearActions();
        level.clearActions();
        doubleExperience.clearActions();
        displayAddedXpController.clearActions();
        giftHighlight.clearActions();

        // Also cleared first so a pulse left over from a fill sequence cannot stay visible.
        giftHighlight.setVisible(false);
        // Undoes the drop toward the bar that fillAndHide applies to the gain table.
        experienceGainTable.setY(experienceGainTableStartingYPosition);

        // The level and target set here feed barRatio and level text through act from the next
        // frame on.
        if (fastForward) {
            this.currentBarTarget = finalLevelTargetExp;
            this.currentLevel = finalLevel;
        } else {
            this.currentBarTarget = startingLevelTargetExp;
            this.currentLevel = startingLevel;
        }

        if (fastForward) {
            experienceLosange.getColor().a = 1;
            experienceInsideLosange.getColor().a = 1;
            experienceGainImage.getColor().a = 1;
            experienceGainLabel.getColor().a = 1;
            experienceGainTable.getColor().a = 1;
            giftCircle.getColor().a = 1;
            gift.getColor().a = 1;
            barRatio.getColor().a = 1;
            level.getColor().a = 1;
            // The button is shown only when requested, and touchability follows visibility so a
            // hidden button cannot be clicked.
            doubleExperience.getColor().a = showDoubleExpData ? 1 : 0;
            doubleExperience.setTouchable(showDoubleExpData ? Touchable.enabled : Touchable.disabled);

            experienceLosange.setScale(1);
            experienceInsideLosange.setScale(1);
            experienceGainImage.setScale(1);
            experienceGainLabel.setScale(1);
            giftCircle.setScale(1);
            gift.setScale(1);
            emptyLine.setScale(1);
            // In fast-forward the projected and filled layers match at the final fraction, so no
            // pending gain is shown.
            toBeFilledLine.setScale((float) (finalLevelToBeFilledExp) / finalLevelTargetExp, 1);
            filledLine.setScale(toBeFilledLine.getScaleX(), 1);
            barRatio.setScale(1);
            level.setScale(1);
            doubleExperience.setScale(1);
            // Alpha 1 makes act show the full gained amount at once.
            displayAddedXpController.getColor().a = 1;
        } else {
            // fadeIn animates to alpha 1 from each actor's current alpha, so the staged reveal is
            // only visible if a prior hide(true) or similar left those alphas low.
            experienceGainTable.getColor().a = 1;

            // Starting at 1.3 and easing to 1 gives the pop-in effect used here for the image,
            // badge, gift and circle.
            experienceGainImage.setScale(1.3f);
            experienceGainImage.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.fadeIn(1f, Interpolation.fade),
                            Actions.scaleTo(1, 1, 0.6f, Interpolation.exp5Out)
                    )));

            experienceGainLabel.addAction(Actions.sequence(
                    Actions.delay(0.2f),
                    Actions.fadeIn(1f, Interpolation.fade)
            ));

            // The label shows the full added amount from the start and only fades in.
            displayAddedXpController.getColor().a = 1;

            // Touchability is set before the fade starts, so the button is clickable for the full
            // second it takes to appear.
            doubleExperience.addAction(Actions.sequence(
                    Actions.delay(0.4f),
                    Actions.touchable(showDoubleExpData ? Touchable.enabled : Touchable.disabled),
                    Actions.alpha(showDoubleExpData ? 1 : 0, 1f, Interpolation.fade)
            ));

            experienceLosange.setScale(1.3f);
            experienceLosange.addAction(Actions.sequence(
                    Actions.delay(0.4f),
                    Actions.parallel(
                            Actions.fadeIn(1f, Interpolation.fade),
                            Actions.scaleTo(1, 1, 0.6f, Interpolation.exp5Out)
                    )));

            experienceInsideLosange.setScale(1.3f);
            experienceInsideLosange.addAction(Actions.sequence(
                    Actions.delay(0.5f),
                    Actions.parallel(
                            Actions.fadeIn(1f, Interpolation.fade),
                            Actions.scaleTo(1, 1, 0.6f, Interpolation.exp5Out)
                    )));

            // The empty line grows from zero width from the left, then the projected layer and the
            // filled layer follow 0.2 seconds apart each.
            emptyLine.setScale(0, 1);
            emptyLine.addAction(Actions.sequence(
                    Actions.delay(0.6f),
                    Actions.scaleTo(1, 1, 0.5f, Interpolation.exp5Out)
            ));

            // Projected layer stops at the capped starting-level fill; with start 50, gain 30 and
            // target 100 this is 0.8.
            toBeFilledLine.setScale(0, 1);
            toBeFilledLine.addAction(Actions.sequence(
                    Actions.delay(0.8f),
                    Actions.scaleTo((float)startingLevelToBeFilledExp/startingLevelTargetExp, 1, 0.5f, Interpolation.exp5Out)
            ));

            // Filled layer stops at the pre-gain fraction (0.5 in that example), leaving the
            // projected colour visible between 0.5 and 0.8.
            filledLine.setScale(0, 1);
            filledLine.addAction(Actions.sequence(
                    Actions.delay(1f),
                    Actions.scaleTo((float)startingLevelStartingExp/startingLevelTargetExp, 1, 0.5f, Interpolation.exp5Out),
                    Actions.delay(0.2f)
            ));

            // The circle's target alpha is read from the projected line when the gain fills the
            // bar, otherwise from the empty line, at the moment show runs.
            giftCircle.setScale(1.3f);
            giftCircle.addAction(Actions.sequence(
                    Actions.delay(0.8f),
                    Actions.parallel(
                            Actions.alpha((float)startingLevelToBeFilledExp/(float)startingLevelTargetExp >= 1 ? toBeFilledLine.getColor().a : emptyLine.getColor().a, 1f, Interpolation.fade),
                            Actions.scaleTo(1, 1, 0.6f, Interpolation.exp5Out)
                    )));

            gift.setScale(1.3f);
            gift.addAction(Actions.sequence(
                    Actions.delay(0.8f),
                    Actions.parallel(
                            Actions.fadeIn(1f, Interpolation.fade),
                            Actions.scaleTo(1, 1, 0.6f, Interpolation.exp5Out)
                    )));

            // Both labels fade in together once the filled layer starts to grow.
            barRatio.addAction(Actions.sequence(
                    Actions.delay(1f),
                    Actions.fadeIn(1f, Interpolation.fade)
            ));

            level.addAction(Actions.sequence(
                    Actions.delay(1f),
                    Actions.fadeIn(1f, Interpolation.fade)
            ));
        }
    }

    /**
     * Plays the fill: hides the button, drops the gain table onto the bar, then sweeps the filled
     * layer through every level crossed at one fixed total speed and finally calls hide(false);
     * expects show to have run so layers sit at their starting fractions.
     */
    public void fillAndHide() {
        doubleExperience.addAction(Actions.sequence(
                Actions.touchable(Touchable.disabled),
                Actions.fadeOut(0.5f, Interpolation.fade)
        ));

        // The table jumps 25 units up, then falls to 50 units below the filled line while fading
        // out; the start-filling sound plays 0.05 seconds into the fall.
        experienceGainTable.addAction(Actions.sequence(
                Actions.moveBy(0, 25, 0.12f, Interpolation.pow2Out),
                Actions.parallel(
                        Actions.fadeOut(0.3f, Interpolation.fade),
                        Actions.moveTo(experienceGainTable.getX(), filledLine.getY() - 50, 0.3f, Interpolation.pow2In),
                        Actions.sequence(
                                Actions.delay(0.05f),
                                Actions.run(() -> myGame.assets.playSound(Assets.SOUND_EXP_START_FILLING_BAR))
                        )),
                Actions.run(() -> {
                    // The per-level sequence is built only when the table has landed, so it is
                    // computed from the fields as they are at that moment, including any reward
                    // applied meanwhile.
                    int levelsGained = finalLevel - startingLevel;
                    // relative weight of each level segment; the last one is slowed down threefold
                    float totalDuration = 0;
                    // Example: start 50 of 100, two levels gained, final 20 of 100 gives 0.5 + 1 +
                    // 0.2 × 3 = 2.1.
                    for (int i = 0; i < levelsGained + 1; i++) {
                        if (i == 0) {
                            totalDuration += (float)(startingLevelToBeFilledExp - startingLevelStartingExp) / (float)startingLevelTargetExp;
                        } else if (i < levelsGained) {
                            totalDuration += 1;
                        } else {
                            totalDuration += (float)finalLevelToBeFilledExp / (float)finalLevelTargetExp * 3;
                        }

                    }
                    // All steps go in one sequence on filledLine, so each scaleTo animates that
                    // line and the next level starts only after the previous one ends.
                    SequenceAction xpProgressSequence = Actions.sequence();

                    xpProgressSequence.addAction(Actions.run(() -> barProgressSound = myGame.assets.playSound(Assets.SOUND_EXP_PROGRESS)));

                    // One segment per level touched: the starting level, each full level in
                    // between, and the final level; with no level gained only the first branch
                    // runs and it is also the final segment.
                    for (int i = 0; i < levelsGained + 1; i++) {
                        boolean isFinalLevel = i == levelsGained;
                        Interpolation interpolation = isFinalLevel ? Interpolation.pow3Out : Interpolation.linear;
                        float targetScale;
                        float duration;
                        // The first segment takes the starting level to its capped fill; with no
                        // level gained this is also where the bar stops.
                        if (i == 0) {
                            targetScale = (float) startingLevelToBeFilledExp / (float) startingLevelTargetExp;
                            // Durations are weights divided by the total, so all segments add up
                            // to 0.9 seconds; the example gives about 0.214, 0.429 and 0.257
                            // seconds.
                            duration = 0.9f * (((float)(startingLevelToBeFilledExp - startingLevelStartingExp) / (float) startingLevelTargetExp)) / totalDuration;
                        } else if (i < levelsGained) {
                            targetScale = 1;
                            duration = 0.9f / totalDuration;
                        } else {
                            targetScale = (float) finalLevelToBeFilledExp / (float)finalLevelTargetExp;
                            // The final segment ends at the final level's fill and is given three
                            // times its share, which along with pow3Out slows the last stretch.
                            duration = 0.9f * targetScale * 3f / totalDuration;
                        }
                        float finalTargetScale = targetScale;
                        // The projected layer jumps to the segment's target before the filled
                        // layer animates toward it, so the gap ahead of the filled layer shows
                        // what is left to fill in this level.
                        xpProgressSequence.addAction(Actions.run(() -> toBeFilledLine.setScaleX(finalTargetScale)));
                        // Vertical scale is kept at filledLine's current value, read while the
                        // sequence is built.
                        xpProgressSequence.addAction(Actions.scaleTo(targetScale, filledLine.getScaleY(), duration, interpolation));
                        // Every non-final segment ends by filling a level, so it plays the unlock
                        // sound, pulses the highlight outward while fading and bumps the gift.
                        if (!isFinalLevel) {
                            xpProgressSequence.addAction(Actions.run(() -> {
                                myGame.assets.playSound(Assets.SOUND_PACK_UNLOCK);
                                giftHighlight.getColor().a = 1;
                                giftHighlight.setScale(1);
                                giftHighlight.setVisible(true);
                                giftHighlight.clearActions();

                                giftHighlight.addAction(Actions.sequence(
                                        Actions.parallel(
                                                Actions.scaleTo(1.5f, 1.5f, 1.2f, Interpolation.pow3Out),
                                                Actions.fadeOut(1f, Interpolation.fade)
                                        ),
                                        Actions.visible(false)
                                ));

                                gift.clearActions();
                                gift.addAction(Actions.sequence(
                                        Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.pow3Out),
                                        Actions.scaleTo(1, 1, 0.5f, Interpolation.pow3Out)
                                ));

                            }));
                        }

                        // On crossing a level, the shown level and target move on and the filled
                        // layer resets to 0 so the next segment grows from the left.
                        if (i < levelsGained) {
                            xpProgressSequence.addAction(Actions.run(() -> {
                                currentLevel++;
                                currentBarTarget = GlobalConstants.getInstance().experienceConfig.getTargetExpAtLevel(currentLevel);
                                filledLine.setScaleX(0);
                            }));
                        }
                        // The progress sound started at the head of the sequence is stopped only
                        // after the final segment.
                        if (i == levelsGained) {
                            xpProgressSequence.addAction(Actions.run(() -> barProgressSound.stop()));
                        }
                    }

                    // A short pause at the final fill before the whole bar fades out.
                    xpProgressSequence.addAction(Actions.delay(0.4f));
                    xpProgressSequence.addAction(Actions.run(() -> hide(false)));

                    // Calling show clears filledLine's actions and so cancels this whole sequence.
                    filledLine.addAction(xpProgressSequence);
                })
        ));
    }

    /**
     * Hides all children, at once or with half-second fades; giftHighlight's actions are not
     * cleared, so a running pulse can finish.
     */
    public void hide(boolean immediately) {
        // Pending show or fill actions are cancelled so they cannot reveal the bar again during or
        // after hiding.
        experienceLosange.clearActions();
        experienceInsideLosange.clearActions();
        experienceGainImage.clearActions();
        experienceGainLabel.clearActions();
        experienceGainTable.clearActions();
        giftCircle.clearActions();
        gift.clearActions();
        emptyLine.clearActions();
        toBeFilledLine.clearActions();
        filledLine.clearActions();
        barRatio.clearActions();
        level.clearActions();
        doubleExperience.clearActions();
        displayAddedXpController.clearActions();

        // The gain table's own alpha is left as it is; its image and label are hidden directly
        // instead.
        if (immediately) {
            experienceLosange.getColor().a = 0;
            experienceInsideLosange.getColor().a = 0;
            experienceGainImage.getColor().a = 0;
            experienceGainLabel.getColor().a = 0;
            giftCircle.getColor().a = 0;
            gift.getColor().a = 0;
            barRatio.getColor().a = 0;
            level.getColor().a = 0;
            // Lines collapse vertically while keeping horizontal scale, so the fill fraction is
            // kept; show resets both scales.
            emptyLine.setScaleY(0);
            toBeFilledLine.setScaleY(0);
            filledLine.setScaleY(0);
            doubleExperience.getColor().a = 0;
            doubleExperience.setTouchable(Touchable.disabled);
        } else {
            experienceLosange.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
            experienceInsideLosange.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
            experienceGainImage.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
            experienceGainLabel.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
            giftCircle.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
            gift.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
            barRatio.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
            level.addAction(Actions.fadeOut(0.5f, Interpolation.fade));
            // Each line's current horizontal scale is kept as the end value, so only thickness
            // animates to zero.
            emptyLine.addAction(Actions.scaleTo(emptyLine.getScaleX(), 0, 0.5f, Interpolation.fade));
            filledLine.addAction(Actions.scaleTo(filledLine.getScaleX(), 0, 0.5f, Interpolation.fade));
            toBeFilledLine.addAction(Actions.scaleTo(toBeFilledLine.getScaleX(), 0, 0.5f, Interpolation.fade));
            doubleExperience.addAction(Actions.sequence(
                    Actions.touchable(Touchable.disabled),
                    Actions.fadeOut(0.5f, Interpolation.fade)
            ));
        }
    }

    /**
     * Reapplies fonts from the localization manager after a language change; setStyle is called
     * with the changed style so each label picks up the new font.
     */
    public void refreshLocalization() {
        experienceGainLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        experienceGainLabel.setStyle(experienceGainLabel.getStyle());

        barRatio.getStyle().font = myGame.localizationManager.getSmallFont();
        barRatio.setStyle(barRatio.getStyle());


        level.getStyle().font = myGame.localizationManager.getSmallFont();
        level.setStyle(level.getStyle());

        // This text uses the level from the stored balance, but act rewrites it from currentLevel
        // on its next call.
        level.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.LEVEL.value), GlobalConstants.getInstance().experienceConfig.getUserLevel(myGame.preferences.getExperienceBalance())));

        doubleExperience.getStyle().font = myGame.localizationManager.getSmallFontBoldGdpr();
        doubleExperience.setStyle(doubleExperience.getStyle());
    }

    /**
     * Recolours from the current theme while keeping each actor's alpha, so an animation in
     * progress keeps its fade state.
     */
    public void refreshColors() {

        experienceLosange.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, experienceLosange.getColor().a);
        experienceInsideLosange.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, experienceInsideLosange.getColor().a);
        gift.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, gift.getColor().a);
        experienceGainImage.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, experienceGainImage.getColor().a);
        ((MyImageTextButton) doubleExperience).setBackgroundColor(myGame.colorTheme.EXPERIENCE_MULTIPLIER.r, myGame.colorTheme.EXPERIENCE_MULTIPLIER.g, myGame.colorTheme.EXPERIENCE_MULTIPLIER.b, doubleExperience.getColor().a);
        // The empty track uses 40% of each UI colour channel, a darker version of the filled
        // colour.
        emptyLine.setColor(0.4f * myGame.colorTheme.GAMEPLAY_UI_COLOR.r, 0.4f * myGame.colorTheme.GAMEPLAY_UI_COLOR.g, 0.4f * myGame.colorTheme.GAMEPLAY_UI_COLOR.b, emptyLine.getColor().a);
        toBeFilledLine.setColor(myGame.colorTheme.EXPERIENCE_MULTIPLIER.r, myGame.colorTheme.EXPERIENCE_MULTIPLIER.g, myGame.colorTheme.EXPERIENCE_MULTIPLIER.b, toBeFilledLine.getColor().a);
        filledLine.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, filledLine.getColor().a);
        barRatio.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, barRatio.getColor().a);
        level.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, barRatio.getColor().a);
        experienceGainLabel.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, experienceGainLabel.getColor().a);

        // A projected layer at full width means the gain reaches the level end, so the circle
        // takes the projected colour; otherwise it matches the empty track.
        if (toBeFilledLine.getScaleX() >= 1) {
            giftCircle.setColor(toBeFilledLine.getColor().r, toBeFilledLine.getColor().g, toBeFilledLine.getColor().b, giftCircle.getColor().a);
        } else {
            giftCircle.setColor(emptyLine.getColor().r, emptyLine.getColor().g, emptyLine.getColor().b, giftCircle.getColor().a);
        }

        giftHighlight.setColor(myGame.colorTheme.GAMEPLAY_UI_COLOR.r, myGame.colorTheme.GAMEPLAY_UI_COLOR.g, myGame.colorTheme.GAMEPLAY_UI_COLOR.b, giftHighlight.getColor().a);
    }

    /**
     * Rebuilds the three label texts from current state before advancing the children's actions,
     * so text follows the tweens frame by frame.
     */
    @Override
    public void act(float delta) {
        // The filled fraction is taken relative to the empty line and scaled to the current
        // target; for example 0.5 / 1 with a target of 120 gives "60 / 120".
        int barRatioText = Math.round(filledLine.getScaleX()/emptyLine.getScaleX() * currentBarTarget);
        barRatio.setText(barRatioText + " / " + currentBarTarget);
        level.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.LEVEL.value), currentLevel));
        // Rounds added experience times the driver's alpha, so tweening that alpha from 0 to 1
        // counts the label up from 0 to the full gain.
        experienceGainLabel.setText(Math.round(addedExpData * displayAddedXpController.getColor().a));
        super.act(delta);
    }
}
