/*
 * Renders a scene2d store tile with up to four perks: no ads, hints, square packs and hex packs.
 * Each perk is an image-over-label column, and plus images join the columns. The tile also holds
 * an optional badge and one of three actions: a price button, an image button or an owned
 * checkmark. A Builder gathers the options, and the private constructor creates every child actor
 * once. refreshLayoutAndPositions then rebuilds the child tree and places it whenever the size,
 * price, ownership or localized text changes; every label starts empty, so refreshLocalization
 * must run before any text appears.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.components.PackInfo;
import com.miriro.chroma.components.PackState;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.GlobalConstants;
import com.miriro.chroma.managers.LocalizationManager;
import com.miriro.chroma.utils.AppSpecificUtils;

public class NewStoreButton extends Button {
  /**
   * Chooses the action shown: the checkmark when true, otherwise the image button or the price
   * button. It starts false, so only setOwned can change it.
   */
  private boolean isOwned;
  private MyGame myGame;
  private ButtonStyle style;
  private boolean noAds;
  private boolean unlimitedHints;
  private boolean squarePacks;
  private boolean hexPacks;
  /**
   * Counts hints for the label text; any value above zero, or unlimitedHints, makes the hints
   * column appear.
   */
  private int hintCount;
  private Layout layout;
  private boolean isImageButton;
  private Type type;
  private TextureRegionDrawable imageButtonDrawable;
  private Image checkMarkOwned;
  private Image noAdsImage;
  private Label noAdsLabel;
  private Image squarePacksImage;
  private Image hexPacksImage;
  private Label squarePacksLabel;
  private Label hexPacksLabel;
  private Image hintsImage;
  private Label hintsLabel;
  private Label hintsSubLabel;
  /**
   * Optional key for the grey line under the hints label; null leaves that row out of both the
   * layout and the localization pass.
   */
  private MyBundle hintSubLabelBundle;
  /**
   * Stacks the hints label and its optional sub-label so the pair fills a single cell, sized like
   * the other perk labels.
   */
  private Table hintLabelSubLabelTable;
  /**
   * Three separate plus images exist because one actor can sit in only one table cell at a time,
   * and as many as three separators can show together.
   */
  private Image plus1;
  private Image plus2;
  private Image plus3;
  private MyTextButton priceButton;
  private MyImageButton imageButton;
  private MyLabel typeLabel;
  private Table noAdsTable;
  private Table hintsTable;
  private Table squarePacksTable;
  private Table hexPacksTable;
  /**
   * Outer container that holds each perk column and separator; it is rebuilt from scratch on every
   * layout pass.
   */
  private Table perksTable;
  /**
   * Stays false until the last line of the constructor, so size callbacks that fire during
   * construction skip layout while the fields are still unset.
   */
  private boolean initComplete;

  /**
   * This button handles the positioning and sizing of its own children based on its width and
   * height.
   *
   * <p>The default size is 550x810 for the VERTICAL layout and 1600x420 for the HORIZONTAL layout.
   */
  private NewStoreButton(NewStoreButton.Builder builder) {
    // Button uses the style for its own background states; the children built below are drawn on
    // top of it.
    super(builder.style);
    this.myGame = builder.myGame;
    this.style = builder.style;
    this.noAds = builder.noAds;
    this.unlimitedHints = builder.unlimitedHints;
    this.squarePacks = builder.squarePacks;
    this.hexPacks = builder.hexPacks;
    this.hintCount = builder.hintCount;
    this.hintSubLabelBundle = builder.hintSubLabelBundle;
    this.layout = builder.layout;
    this.isImageButton = builder.isImageButton;
    this.type = builder.type;
    this.imageButtonDrawable = builder.imageButtonDrawable;

    // Zero padding, because every child is placed by hand with setPosition rather than through
    // Button's table layout.
    this.pad(0f);

    this.checkMarkOwned =
        new Image(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.STORE_CHECKMARK)),
            Scaling.fit);
    checkMarkOwned.setAlign(Align.center);
    checkMarkOwned.setOrigin(Align.center);
    // Decorative children are not touchable, so clicks anywhere on the tile reach this button's
    // own listener.
    checkMarkOwned.setTouchable(Touchable.disabled);

    noAdsImage =
        new Image(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.REMOVE_ADS)),
            Scaling.fit);
    noAdsImage.setAlign(Align.center);
    noAdsImage.setOrigin(Align.center);
    noAdsImage.setTouchable(Touchable.disabled);
    noAdsLabel =
        new Label(
            "",
            new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
    noAdsLabel.setAlignment(Align.center);
    // Perk labels use 0.85 scale and wrap; their width is set later in each layout pass, so
    // wrapping only takes effect from then.
    noAdsLabel.setFontScale(0.85f);
    noAdsLabel.setWrap(true);

    squarePacksImage =
        new Image(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SQUARE_PACKS_IMAGE)),
            Scaling.fit);
    squarePacksImage.setAlign(Align.center);
    squarePacksImage.setOrigin(Align.center);
    squarePacksImage.setTouchable(Touchable.disabled);
    hexPacksImage =
        new Image(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.HEX_PACKS_IMAGE)),
            Scaling.fit);
    hexPacksImage.setAlign(Align.center);
    hexPacksImage.setOrigin(Align.center);
    hexPacksImage.setTouchable(Touchable.disabled);
    squarePacksLabel =
        new Label(
            "",
            new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
    squarePacksLabel.setAlignment(Align.center);
    squarePacksLabel.setFontScale(0.85f);
    squarePacksLabel.setWrap(true);
    hexPacksLabel =
        new Label(
            "",
            new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
    hexPacksLabel.setAlignment(Align.center);
    hexPacksLabel.setFontScale(0.85f);
    hexPacksLabel.setWrap(true);

    hintsImage =
        new Image(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.MAGNIFIER_IMAGE)),
            Scaling.fit);
    hintsImage.setAlign(Align.center);
    hintsImage.setOrigin(Align.center);
    hintsImage.setTouchable(Touchable.disabled);
    hintsLabel =
        new Label(
            "",
            new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
    hintsLabel.setAlignment(Align.center);
    // Unlike the other labels, no font scale is set here, because refreshLocalization picks it per
    // language.
    hintsLabel.setWrap(true);
    hintsSubLabel =
        new Label(
            "",
            new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .setFontColor(ColorUtils.OPACITY_70)
                .build());
    hintsSubLabel.setAlignment(Align.center);
    hintsSubLabel.setFontScale(0.72f);
    hintsSubLabel.setWrap(true);
    hintLabelSubLabelTable = new Table();

    plus1 =
        new Image(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.PLUS_IMAGE)),
            Scaling.fit);
    plus1.setAlign(Align.center);
    plus1.setOrigin(Align.center);
    plus1.setTouchable(Touchable.disabled);
    plus2 =
        new Image(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.PLUS_IMAGE)),
            Scaling.fit);
    plus2.setAlign(Align.center);
    plus2.setOrigin(Align.center);
    plus2.setTouchable(Touchable.disabled);
    plus3 =
        new Image(
            new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.PLUS_IMAGE)),
            Scaling.fit);
    plus3.setAlign(Align.center);
    plus3.setOrigin(Align.center);
    plus3.setTouchable(Touchable.disabled);
    priceButton =
        new MyTextButton(
            "",
            myGame.localizationManager.getSmallFont(),
            new NinePatchDrawable(
                myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
    priceButton.getLabel().setFontScale(0.9f);
    // The price button only displays; touches pass through to the tile, which handles the purchase
    // click.
    priceButton.setTouchable(Touchable.disabled);
    imageButton =
        new MyImageButton(
            imageButtonDrawable,
            new NinePatchDrawable(
                myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
    // Fixes the image height at 140 and keeps the drawable's aspect ratio: a 200x100 preferred
    // image gets a 280x140 cell.
    imageButton
        .getImageCell()
        .size(
            (140f / imageButton.getImage().getPrefHeight()) * imageButton.getImage().getPrefWidth(),
            140f);
    imageButton.setTouchable(Touchable.disabled);

    typeLabel =
        new MyLabel(
            "",
            myGame.localizationManager.getSmallFont(),
            new NinePatchDrawable(
                myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_15_PATCH)));
    typeLabel.setAlignment(Align.center);
    typeLabel.setFontScale(0.8f);
    // The badge colour is gold for BEST_VALUE and bronze for any other type, including NONE,
    // though a NONE badge is never added.
    Color tableColor;
    if (type == Type.BEST_VALUE) {
      // A copy is taken because scaleLightness, whose result is unused, must change the colour it
      // is given; working on the copy leaves the shared constant as it was.
      tableColor = new Color(ColorUtils.GOLD);
    } else {
      tableColor = new Color(ColorUtils.BRONZE);
    }
    ColorUtils.scaleLightness(tableColor, 0.8f);
    typeLabel.setBackgroundColor(tableColor);
    typeLabel.setForegroundColor(Color.WHITE);

    noAdsTable = new Table();
    hintsTable = new Table();
    squarePacksTable = new Table();
    hexPacksTable = new Table();

    perksTable = new Table();
    perksTable.defaults().space(50f);

    // Default sizing for each layout
    if (layout == Layout.VERTICAL) {
      // This setSize fires sizeChanged, but initComplete is still false, so no layout happens
      // here; the first real layout comes from a later setter, resize or localization call.
      setSize(550f, 810f);
    } else {
      setSize(1600f, 420f);
    }

    initComplete = true;
  }

  @Override
  public void sizeChanged() {
    // Any resize, including a parent layout assigning new bounds, rebuilds and repositions every
    // child.
    refreshLayoutAndPositions();
  }

  public void setPriceText(String priceText) {
    // Layout is redone right away because the new text can change the label's preferred size.
    priceButton.setText(priceText);
    refreshLayoutAndPositions();
  }

  public void setOwned(boolean isOwned) {
    this.isOwned = isOwned;
    refreshLayoutAndPositions();
  }

  /**
   * Rebuilds the tile in three steps. It sizes the action buttons, then fills perksTable with only
   * the enabled perk columns and their separators, and finally adds and positions the children for
   * the current layout. Each call clears the earlier contents first, so calling it again is
   * idempotent.
   */
  private void refreshLayoutAndPositions() {
    if (!initComplete) {
      return;
    }

    // Heights are fixed; widths follow the width of this button.
    priceButton.setSize(
        layout == Layout.VERTICAL ? getWidth() * 0.85f : getWidth() * 0.3f, 165f);
    // A vertical 550 wide tile gives a 467.5x165 price button and a 440x180 image button; a
    // horizontal 1600 wide tile gives 480x165 and 400x180.
    imageButton.setSize(layout == Layout.VERTICAL ? getWidth() * 0.8f : getWidth() * 0.25f, 180f);

    // Both this button and the sub-tables are emptied before re-adding. Otherwise, repeated calls
    // would stack duplicate cells and actors.
    clearChildren();
    noAdsTable.clear();
    squarePacksTable.clear();
    hexPacksTable.clear();
    hintsTable.clear();
    perksTable.clear();

    // Each perk column is 90% of the width when stacked vertically and 30% when laid side by side:
    // 495 for a 550 wide tile, 480 for a 1600 wide one.
    float cellWidth = getWidth() * (layout == Layout.VERTICAL ? 0.9f : 0.3f);
    noAdsLabel.setWidth(cellWidth);
    squarePacksLabel.setWidth(cellWidth);
    hexPacksLabel.setWidth(cellWidth);
    hintsLabel.setWidth(cellWidth);
    // Widths must be set before the preferred heights below are read, because wrapped labels
    // report their height for the current width.
    hintsSubLabel.setWidth(cellWidth);

    hintLabelSubLabelTable.clearChildren();
    hintLabelSubLabelTable.add(hintsLabel).width(cellWidth).align(Align.center);
    if (hintSubLabelBundle != null) {
      hintLabelSubLabelTable.row();
      hintLabelSubLabelTable
          .add(hintsSubLabel)
          .width(cellWidth)
          .align(Align.center)
          .padTop(10f);
    }

    // Every label cell gets the tallest label's height, so images and text line up across columns
    // even when one text wraps onto more lines than another.
    float labelHeight =
        Math.max(
            Math.max(
                Math.max(hintLabelSubLabelTable.getPrefHeight(), noAdsLabel.getPrefHeight()),
                squarePacksLabel.getPrefHeight()),
            hexPacksLabel.getPrefHeight());

    if (noAds) {
      // Images are 175 square, with 60 units of space between the image and its label.
      noAdsTable.add(noAdsImage).size(175f).space(60f);
      noAdsTable.row();
      noAdsTable.add(noAdsLabel).size(cellWidth, labelHeight).align(Align.center);
      perksTable.add(noAdsTable);
      if (layout == Layout.VERTICAL) {
        // In VERTICAL each perk or separator gets its own row, forming a column; in HORIZONTAL
        // they all share one row.
        perksTable.row();
      }
    }

    if (hintCount > 0 || unlimitedHints) {
      hintsTable.add(hintsImage).size(175f).space(60f);
      hintsTable.row();
      hintsTable.add(hintLabelSubLabelTable).size(cellWidth, labelHeight).align(Align.center);

      // A plus goes before a perk only when some earlier perk is shown, so no separator ever
      // leads. With only hints and hex packs, just plus3 appears, between them.
      if (noAds) {
        perksTable.add(plus1).size(175f / 3f);
        if (layout == Layout.VERTICAL) {
          perksTable.row();
        }
      }
      perksTable.add(hintsTable);
      if (layout == Layout.VERTICAL) {
        perksTable.row();
      }
    }

    if (squarePacks) {
      squarePacksTable.add(squarePacksImage).size(175f).space(60f);
      squarePacksTable.row();
      squarePacksTable.add(squarePacksLabel).size(cellWidth, labelHeight).align(Align.center);

      if (noAds || hintCount > 0 || unlimitedHints) {
        // Separators are one third of the 175 image size, about 58.3.
        perksTable.add(plus2).size(175f / 3f);
        if (layout == Layout.VERTICAL) {
          perksTable.row();
        }
      }
      perksTable.add(squarePacksTable);
      if (layout == Layout.VERTICAL) {
        perksTable.row();
      }
    }

    if (hexPacks) {
      hexPacksTable.add(hexPacksImage).size(175f).space(60f);
      hexPacksTable.row();
      hexPacksTable.add(hexPacksLabel).size(cellWidth, labelHeight).align(Align.center);

      if (noAds || hintCount > 0 || unlimitedHints || squarePacks) {
        perksTable.add(plus3).size(175f / 3f);
        if (layout == Layout.VERTICAL) {
          perksTable.row();
        }
      }
      perksTable.add(hexPacksTable);
      if (layout == Layout.VERTICAL) {
        perksTable.row();
      }
    }

    // pack sets perksTable to its preferred size, which the centred setPosition calls below depend
    // on.
    perksTable.pack();
    addActor(perksTable);
    // No badge is added for NONE. In the horizontal branch typeLabel still gets a position,
    // because the checkmark is placed from its x.
    if (type != Type.NONE) {
      addActor(typeLabel);
    }

    // Owned items show a checkmark instead of a buy button
    if (isOwned) {
      addActor(checkMarkOwned);
    } else {
      if (isImageButton) {
        addActor(imageButton);
      } else {
        addActor(priceButton);
      }
    }

    // Vertical: the action sits centred 50 above the bottom, and the perks are centred between the
    // tile top and the price button top. For 550x810 the button spans 50 to 215, so the perks
    // centre at (810+215)/2 = 512.5. The vertical branch never positions the badge.
    if (layout == Layout.VERTICAL) {
      imageButton.setPosition(getWidth() / 2f, 50f, Align.bottom);
      priceButton.setPosition(getWidth() / 2f, 50f, Align.bottom);
      // The checkmark uses the price button's centre even when the image button is the one in use,
      // since the price button is always positioned.
      checkMarkOwned.setPosition(getWidth() / 2f, priceButton.getY(Align.center), Align.center);
      perksTable.setPosition(getWidth() / 2f, (getHeight() + priceButton.getY(Align.top)) / 2f, Align.center);
    } else {
      // Horizontal: the action's right edge sits 50 from the tile's right edge, vertically
      // centred. For a 1600 wide tile a 480 wide price button starts at x=1070, so the perks
      // centre at x=535.
      imageButton.setPosition(getWidth() - 50f, getHeight() / 2f, Align.right);
      priceButton.setPosition(getWidth() - 50f, getHeight() / 2f, Align.right);
      perksTable.setPosition(priceButton.getX() / 2, getHeight() / 2f, Align.center);
      // The badge's right edge sits 50 in from the right, and its vertical centre sits 10 below
      // the top edge.
      typeLabel.setPosition(getWidth() - 50f, getHeight() - 10f, Align.right);
      checkMarkOwned.setPosition(
          typeLabel.getX(Align.center) + 20f, getHeight() / 2f, Align.center);
    }
  }

  /**
   * Fills in every label from the current language bundle, reassigns the current small font to
   * each style and then lays out again. Call it after construction and after any change of
   * language or pack state, since the square and hex pack texts depend on saved progress.
   */
  public void refreshLocalization() {
    noAdsLabel.getStyle().font = myGame.localizationManager.getSmallFont();
    // The style is passed back into setStyle so each widget picks up the font that was just
    // swapped into its style object.
    noAdsLabel.setStyle(noAdsLabel.getStyle());
    noAdsLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.STORE_NO_ADS_LABEL.value));

    squarePacksLabel.getStyle().font = myGame.localizationManager.getSmallFont();
    squarePacksLabel.setStyle(squarePacksLabel.getStyle());
    int squarePacksLevelsTotal = 0;
    int squarePacksLevelsUnlocked = 0;
    // This sums the level counts of UNLOCKABLE_SQUARE packs. A pack counts as unlocked once its
    // state is anything other than NEED_MORE_ADS. Every such pack id needs an entry in the state
    // map, or the getState call fails.
    for (PackInfo info : GlobalConstants.getInstance().getNormalPacksInfo()) {
      if (info.getAccessType() == PackInfo.AccessType.UNLOCKABLE_SQUARE) {
        squarePacksLevelsTotal += info.getLevelCount();
        PackState packState = myGame.preferences.getLevelPacksStateMap().get(info.getId());
        if (packState.getState() != PackState.State.NEED_MORE_ADS) {
          squarePacksLevelsUnlocked += info.getLevelCount();
        }
      }
    }
    // With no square levels unlocked, the label shows the count of locked levels, which then
    // equals the total; for example, packs of 20 and 30 levels give 50. Once any pack is unlocked,
    // the label switches to the text that takes no count.
    if (squarePacksLevelsUnlocked == 0) {
      squarePacksLabel.setText(
          String.format(
              myGame
                  .localizationManager
                  .getBundle()
                  .get(MyBundle.STORE_UNLOCK_LEVELS_SQUARE_PACKS_LABEL.value),
              squarePacksLevelsTotal - squarePacksLevelsUnlocked));
    } else {
      squarePacksLabel.setText(
          String.format(
              myGame
                  .localizationManager
                  .getBundle()
                  .get(MyBundle.STORE_UNLOCK_ALL_SQUARE_PACKS_LABEL.value)));
    }

    hexPacksLabel.getStyle().font = myGame.localizationManager.getSmallFont();
    hexPacksLabel.setStyle(hexPacksLabel.getStyle());
    int hexPacksLevelsTotal = 0;
    int hexPacksLevelsUnlocked = 0;
    // Works like the square pack count, but uses the hex pack list, the UNLOCKABLE_HEX access type
    // and the same saved state map.
    for (PackInfo info : GlobalConstants.getInstance().getHexPacksInfo()) {
      if (info.getAccessType() == PackInfo.AccessType.UNLOCKABLE_HEX) {
        hexPacksLevelsTotal += info.getLevelCount();
        PackState packState = myGame.preferences.getLevelPacksStateMap().get(info.getId());
        if (packState.getState() != PackState.State.NEED_MORE_ADS) {
          hexPacksLevelsUnlocked += info.getLevelCount();
        }
      }
    }
    if (hexPacksLevelsUnlocked == 0) {
      hexPacksLabel.setText(
          String.format(
              myGame
                  .localizationManager
                  .getBundle()
                  .get(MyBundle.STORE_UNLOCK_LEVELS_HEX_PACKS_LABEL.value),
              hexPacksLevelsTotal - hexPacksLevelsUnlocked));
    } else {
      hexPacksLabel.setText(
          String.format(
              myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLOCK_ALL_HEX_PACKS_LABEL.value)));
    }

    hintsLabel.getStyle().font = myGame.localizationManager.getSmallFont();
    hintsLabel.setStyle(hintsLabel.getStyle());
    // Unlimited takes priority over any count; a count of 1 uses the singular text, and every
    // other count, including 0, is formatted into the plural text.
    if (unlimitedHints) {
      hintsLabel.setText(
          myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLIMITED_HINTS_LABEL.value));
    } else if (hintCount == 1) {
      hintsLabel.setText(
          myGame.localizationManager.getBundle().get(MyBundle.STORE_WATCH_AD_1.value));
    } else {
      hintsLabel.setText(
          String.format(
              myGame.localizationManager.getBundle().get(MyBundle.STORE_WATCH_AD_X.value), hintCount));
    }
    // Italian text gets a slightly smaller scale, 0.82 against 0.85 for the other languages.
    hintsLabel.setFontScale(
        myGame
                .localizationManager
                .getBundle()
                .getLocale()
                .equals(LocalizationManager.SupportedLanguage.ITALIAN.getLocale())
            ? 0.82f
            : 0.85f);

    if (hintSubLabelBundle != null) {
      hintsSubLabel.getStyle().font = myGame.localizationManager.getSmallFont();
      hintsSubLabel.setStyle(hintsSubLabel.getStyle());
      hintsSubLabel.setText(myGame.localizationManager.getBundle().get(hintSubLabelBundle.value));
    }

    priceButton.getStyle().font = myGame.localizationManager.getSmallFont();
    priceButton.setStyle(priceButton.getStyle());

    typeLabel.getStyle().font = myGame.localizationManager.getSmallFont();
    typeLabel.setStyle(typeLabel.getStyle());
    // Every type except BEST_VALUE, NONE included, gets the popular text; NONE never shows it.
    typeLabel.setText(
        myGame
            .localizationManager
            .getBundle()
            .get(
                type == Type.BEST_VALUE
                    ? MyBundle.STORE_BEST_VALUE_LABEL.value
                    : MyBundle.STORE_POPULAR_LABEL.value));
    // pack resizes the badge to fit its new text, since the layout pass positions it by size and
    // does not resize it.
    typeLabel.pack();

    // A relayout is needed because new text and fonts change the label heights and the badge size.
    refreshLayoutAndPositions();
  }

  /**
   * Applies the theme's call-to-action colour to both action buttons; call it again whenever the
   * theme changes.
   */
  public void refreshColor() {
    priceButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    imageButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // The children are drawn inside super.draw, so the disabled flags and colours set below take
    // effect on the next frame.
    super.draw(batch, parentAlpha);
    priceButton.setDisabled(isDisabled());
    imageButton.setDisabled(isDisabled());
    // Pressed is checked before hover, and hover before disabled, so a pressed tile always shows
    // the pressed dimming.
    if (isPressed()) {
      typeLabel.setColor(ColorUtils.DARKEN_20);
      perksTable.setColor(ColorUtils.OPACITY_DOWN);
      imageButton.setColor(ColorUtils.OPACITY_DOWN);
      priceButton.setColor(ColorUtils.OPACITY_DOWN);
      checkMarkOwned.setColor(ColorUtils.OPACITY_DOWN);
    } else if (isOver()) {
      typeLabel.setColor(ColorUtils.DARKEN_10);
      perksTable.setColor(ColorUtils.OPACITY_HOVER);
      imageButton.setColor(ColorUtils.OPACITY_HOVER);
      priceButton.setColor(ColorUtils.OPACITY_HOVER);
      checkMarkOwned.setColor(ColorUtils.OPACITY_HOVER);
    } else if (isDisabled()) {
      typeLabel.setColor(ColorUtils.OPACITY_DISABLE);
      perksTable.setColor(ColorUtils.OPACITY_DOWN);
      checkMarkOwned.setColor(ColorUtils.OPACITY_DISABLE);
    } else {
      typeLabel.setColor(ColorUtils.OPACITY_UP);
      perksTable.setColor(ColorUtils.OPACITY_UP);
      imageButton.setColor(ColorUtils.OPACITY_UP);
      priceButton.setColor(ColorUtils.OPACITY_UP);
      checkMarkOwned.setColor(ColorUtils.OPACITY_UP);
    }
  }

  public enum Layout {
    VERTICAL,
    HORIZONTAL,
  }

  public enum Type {
    BEST_VALUE,
    POPULAR,
    NONE,
  }

  /**
   * Collects options for the private constructor. Unset values default to a VERTICAL layout, type
   * NONE, the watch-ad image, every perk flag off, zero hints and no sub-label.
   */
  public static class Builder {
    private MyGame myGame;
    private ButtonStyle style;
    private boolean noAds;
    private boolean unlimitedHints;
    private boolean squarePacks;
    private boolean hexPacks;
    private int hintCount;
    private boolean isImageButton;
    private MyBundle hintSubLabelBundle;
    private float height;
    private float width;
    private Layout layout;
    private Type type;
    private TextureRegionDrawable imageButtonDrawable;

    public Builder(MyGame myGame, ButtonStyle style) {
      this.height = -1f;
      this.width = -1f;
      this.layout = Layout.VERTICAL;
      this.type = Type.NONE;
      this.myGame = myGame;
      this.style = style;
      // The default image is the watch-ad region; setImageButtonDrawable replaces it, which
      // matters only when isImageButton is true.
      this.imageButtonDrawable =
          new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.WATCH_AD_IMAGE));
    }

    public NewStoreButton.Builder setNoAds(boolean noAds) {
      this.noAds = noAds;
      return this;
    }

    public NewStoreButton.Builder setUnlimitedHints(boolean unlimitedHints) {
      this.unlimitedHints = unlimitedHints;
      return this;
    }

    public NewStoreButton.Builder setSquarePacks(boolean squarePacks) {
      this.squarePacks = squarePacks;
      return this;
    }

    /**
     * Any value above zero turns on the hints column; a count of 1 selects the singular label
     * text.
     */
    public NewStoreButton.Builder setHintCount(int hintCount) {
      this.hintCount = hintCount;
      return this;
    }

    public NewStoreButton.Builder setIsImageButton(boolean isImageButton) {
      this.isImageButton = isImageButton;
      return this;
    }

    public NewStoreButton.Builder setImageButtonDrawable(TextureRegionDrawable imageButtonDrawable) {
      this.imageButtonDrawable = imageButtonDrawable;
      return this;
    }

    /**
     * A non-null key adds a second, dimmer and smaller line beneath the hints label.
     */
    public NewStoreButton.Builder setHintSubLabelBundle(MyBundle hintSubLabelBundle) {
      this.hintSubLabelBundle = hintSubLabelBundle;
      return this;
    }

    public NewStoreButton build() {
      // Each build creates a new button with its own child actors, so one Builder can produce
      // several tiles.
      return new NewStoreButton(this);
    }
  }
}
