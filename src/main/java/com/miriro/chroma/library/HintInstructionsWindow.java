/*
 * Builds a pop-up window of hint instructions: a title, a divider, a row pairing a tap gesture
 * with a grid picture, its message, an "or" separator, a row pairing a tap gesture with three
 * tinted color squares, its message, and a close button. The constructor creates every widget once
 * with empty text and wires the close click. refreshLocalization later fills in fonts and strings
 * from the current bundle, and refreshColors themes the button. reconstruct lays everything out as
 * rows of the window table, sized from the window's width at the time it runs.
 */
package com.miriro.chroma.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.enums.MyBundle;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.utils.AppSpecificUtils;

public class HintInstructionsWindow extends AbstractWindow {

    // LABELS & IMAGES
    private Label title;
    private Label or;
    private Label gridMessage;
    private Label colorMessage;
    private Label addition1;
    private Label addition2;
    private Image gridImage;
    private Image tapGestureImage1;
    /**
     * Keeps tap gesture, plus sign and grid picture in one row, added as a single cell in
     * reconstruct so the three stay together.
     */
    private Table gridCellsTable;
    private Image colorImage1;
    private Image colorImage2;
    private Image colorImage3;
    private Image tapGestureImage2;
    /**
     * Same pattern for the color alternative: tap gesture, plus sign and the three color squares,
     * with 20 units between squares.
     */
    private Table colorCellsTable;

    // DRAWABLES
    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;

    // BUTTON
    private AbstractPopUpButton close;

    // CONSTRUCTOR

    public HintInstructionsWindow(final MyGame myGame) {
        super(myGame);

        // messages
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        // Disabled touch makes the label ignore input, so taps pass through to what lies beneath.
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        or = new Label("",  new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        or.setTouchable(Touchable.disabled);
        or.setAlignment(Align.center);
        gridMessage = new Label("",  new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        gridMessage.setTouchable(Touchable.disabled);
        // Wrapping lets the long instruction text break across lines within the width that growX
        // gives it in reconstruct.
        gridMessage.setWrap(true);
        gridMessage.setAlignment(Align.center);
        colorMessage = new Label("",  new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        colorMessage.setTouchable(Touchable.disabled);
        colorMessage.setWrap(true);
        colorMessage.setAlignment(Align.center);
        addition1 = new Label("",  new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        addition1.setTouchable(Touchable.disabled);
        addition1.setAlignment(Align.center);
        addition2 = new Label("",  new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        addition2.setTouchable(Touchable.disabled);
        addition2.setAlignment(Align.center);

        // images
        gridImage = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.SQUARE_GRID))), Scaling.fit);
        tapGestureImage1 = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.TAP_GESTURE))), Scaling.fit);

        gridCellsTable = new Table();
        gridCellsTable.add(tapGestureImage1);
        // 80 units on each side of the plus sign separate the gesture picture from the target
        // picture.
        gridCellsTable.add(addition1).padLeft(80).padRight(80);
        gridCellsTable.add(gridImage);

        colorImage1 = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.SQUARE_COLOR))), Scaling.fit);
        colorImage2 = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.SQUARE_COLOR))), Scaling.fit);
        colorImage3 = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.SQUARE_COLOR))), Scaling.fit);
        tapGestureImage2 = new Image(new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.TAP_GESTURE))), Scaling.fit);
        colorCellsTable = new Table();
        colorCellsTable.add(tapGestureImage2);
        colorCellsTable.add(addition2).padLeft(80).padRight(80);
        colorCellsTable.add(colorImage1).padRight(20);
        colorCellsTable.add(colorImage2).padRight(20);
        colorCellsTable.add(colorImage3);
        // Each square is tinted through its image color with a different theme color; the tints
        // are set once here.
        colorImage1.setColor(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_LEFT_CORNER);
        colorImage2.setColor(myGame.colorTheme.MAIN_MENU_BOTTOM_BOTTOM_RIGHT_CORNER);
        colorImage3.setColor(myGame.colorTheme.MAIN_MENU_BOTTOM_TOP_RIGHT_CORNER);

        // drawables
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        // button
        close = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        // Clicking plays the click sound and asks the windows manager to close this window;
        // HintInstructionsWindow.this is needed because inside the listener "this" is the
        // ClickListener.
        close.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.windowsManager.closeWindow(HintInstructionsWindow.this);
            }
        });

        hide(true);
    }

    // METHODS

    @Override
    protected void refreshLocalization() {

        // Writing the font into the existing style and passing the style back to setStyle makes
        // the label rebuild its cached layout; changing the field alone would not re-measure the
        // text.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_INSTRUCTION_WINDOW_TITLE.value));

        or.getStyle().font = myGame.localizationManager.getSmallFont();
        or.setStyle(or.getStyle());
        // The bundle word is upper-cased and framed with dashes, so a bundle value "or" becomes "-
        // OR -".
        or.setText("- " + myGame.localizationManager.getBundle().get(MyBundle.OR.value).toUpperCase() + " -");

        // The plus signs switch to the medium font, larger than the small font used for the
        // instruction text.
        addition1.getStyle().font = myGame.localizationManager.getMediumFont();
        addition1.setStyle(addition1.getStyle());
        addition1.setText("+");
        addition2.getStyle().font = myGame.localizationManager.getMediumFont();
        addition2.setStyle(addition2.getStyle());
        addition2.setText("+");

        gridMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        gridMessage.setStyle(gridMessage.getStyle());
        gridMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_INSTRUCTION_WINDOW_CELL_MESSAGE.value));

        colorMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        colorMessage.setStyle(colorMessage.getStyle());
        colorMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_INSTRUCTION_WINDOW_COLOR_MESSAGE.value));

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    @Override
    protected void refreshColors() {
        // Only the close button follows the theme here, taking the call-to-action color as its
        // background.
        close.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void refreshConfig() {

    }

    @Override
    protected void reconstruct() {

        // Empties the window table so the rows below are not appended to an earlier layout.
        clearChildren();
        // The divider is sized to the full window width before it is placed.
        divider.setDividerWidth(getWidth());

        clearChildren();
        // expandX lets the title cell span the row while prefWidth asks for 80 percent of the
        // window, e.g. 800 of a 1000-wide window.
        add(title).expandX().prefWidth(getWidth() * 0.8f);
        row();
        add(divider).pad(65, 0, 100, 0);
        row();
        add(gridCellsTable).pad(75, 0, 65, 0);
        row();
        // growX stretches the wrapped message to the row width, giving it a width to wrap against.
        add(gridMessage).growX().pad(0,0,0,0).align(Align.top);
        row();
        // 150 units above and below the "or" line set the two alternatives clearly apart.
        add(or).growX().pad(150,0,150,0).align(Align.center);
        row();
        add(colorCellsTable).pad(0,0,65,0);
        row();
        add(colorMessage).growX().pad(0,0,150,0).align(Align.top);
        row();
        add(getButtonsTableVertical(close));

        // pack sizes the window to the rows just added, so repositioning and the close button come
        // after the new size is known.
        pack();
        refreshPosition();
        addCloseButton();
    }
}
