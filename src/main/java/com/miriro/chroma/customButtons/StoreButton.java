/*
 * A store entry widget built on a scene2d Button: a left column of text rows, each optionally
 * marked with "+ ", plus a right column that holds either a text label or an image. The image,
 * right label and badge are non-touchable inner buttons whose drawable and font-colour lookups
 * read this button's disabled, pressed, hover, checked and focus state, so the whole entry changes
 * look as one. Left rows come from a pool of label pairs that grows on demand and is never shrunk.
 * The two layout modes rebuild the row only when switching, and setButtonColorTheme tints the
 * nine-patches of the three inner styles in place.
 */
package com.miriro.chroma.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chroma.Theme.ColorUtils;

public class StoreButton extends Button
{
    /**
     * Read by every inner widget's drawable and colour lookup, so it must be assigned before those
     * widgets are built.
     */
    private StoreButtonStyle style;


    /**
     * Pooled in step with listItemsLabels: index x of each list forms row x of the left table.
     */
    private Array<Label> listDotLabels = new Array<Label>();
    private Array<Label> listItemsLabels = new Array<Label>();

    /**
     * Left column of the row; its children are rebuilt by setLeftLabelStrings.
     */
    private Table leftLabelTable;

    private TextButton bestValueLabel;

    /**
     * The two right-column candidates: the layout modes put one of them in the row at a time.
     */
    private ImageButton image;
    private TextButton rightLabel;

    public StoreButton(String imageName, String labelText, final StoreButtonStyle style)
    {
        // A null style fails here on the backgroundStyle read, before any inner widget exists.
        super(style.backgroundStyle);
        this.style = style;

        // The inner buttons take their visual state from this StoreButton
        image = new ImageButton(style.imageButtonStyle){
            @Override
            protected Drawable getImageDrawable() {
                // The outer field is read on every call, so a later setStyle(StoreButtonStyle)
                // takes effect at the next draw without rebuilding this widget.
                final StoreButtonStyle style = StoreButton.this.style;
                // Priority is disabled, then pressed (checked-down before down), then hover, then
                // checked, then imageUp. Example: hovered, unchecked, with imageOver null, the
                // lookup falls through every branch and returns imageUp.
                if (StoreButton.this.isDisabled() && style.imageButtonStyle.imageDisabled!= null) return style.imageButtonStyle.imageDisabled;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.imageButtonStyle.imageCheckedDown != null) return style.imageButtonStyle.imageCheckedDown;
                    if (style.imageButtonStyle.imageDown != null) return style.imageButtonStyle.imageDown;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.imageButtonStyle.imageCheckedOver != null) return style.imageButtonStyle.imageCheckedOver;
                    }
                    else if (style.imageButtonStyle.imageOver != null) return style.imageButtonStyle.imageOver;
                }
                if (StoreButton.this.isChecked()) {
                    if (style.imageButtonStyle.imageChecked != null) return style.imageButtonStyle.imageChecked;
                    // Reached when the button is checked and hovered but imageCheckedOver is null,
                    // so the plain hover image is used before the checked-up one would be.
                    if (StoreButton.this.isOver() && style.imageButtonStyle.imageOver != null) return style.imageButtonStyle.imageOver;
                }
                return style.imageButtonStyle.imageUp;
            }

            @Override
            protected Drawable getBackgroundDrawable() {
                final StoreButtonStyle style = StoreButton.this.style;
                if (StoreButton.this.isDisabled() && style.imageButtonStyle.disabled != null) return style.imageButtonStyle.disabled;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.imageButtonStyle.checkedDown != null) return style.imageButtonStyle.checkedDown;
                    if (style.imageButtonStyle.down != null) return style.imageButtonStyle.down;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.imageButtonStyle.checkedOver != null) return style.imageButtonStyle.checkedOver;
                    }
                    else if (style.imageButtonStyle.over != null) return style.imageButtonStyle.over;
                }

                // Focus is consulted only after the pressed and hover branches return nothing, so
                // hover beats keyboard focus: hovered, focused and unchecked with over set yields
                // over, not focused.
                final boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.imageButtonStyle.checkedFocused != null) return style.imageButtonStyle.checkedFocused;
                    if (style.imageButtonStyle.checked != null) return style.imageButtonStyle.checked;
                    if (StoreButton.this.isOver() && style.imageButtonStyle.over != null) return style.imageButtonStyle.over;
                }
                if (focused && style.imageButtonStyle.focused != null) return style.imageButtonStyle.focused;
                return style.imageButtonStyle.up;
            }
        };

        // Starts with empty text; callers set it through getRightLabel(). Font colour uses the
        // same state priority as the backgrounds, drawn from textButtonStyle.
        rightLabel = new TextButton("", style.textButtonStyle){
            @Override
            protected Color getFontColor() {
                final StoreButtonStyle style = StoreButton.this.style;
                if (StoreButton.this.isDisabled() && style.textButtonStyle.disabledFontColor != null) return style.textButtonStyle.disabledFontColor;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.textButtonStyle.checkedDownFontColor != null) return style.textButtonStyle.checkedDownFontColor;
                    if (style.textButtonStyle.downFontColor != null) return style.textButtonStyle.downFontColor;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.textButtonStyle.checkedOverFontColor != null) return style.textButtonStyle.checkedOverFontColor;
                    }
                    else if (style.textButtonStyle.overFontColor != null) return style.textButtonStyle.overFontColor;
                }
                final boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.textButtonStyle.checkedFocusedFontColor != null) return style.textButtonStyle.checkedFocusedFontColor;
                    if (style.textButtonStyle.checkedFontColor != null) return style.textButtonStyle.checkedFontColor;
                    if (StoreButton.this.isOver() && style.textButtonStyle.overFontColor != null) return style.textButtonStyle.overFontColor;
                }
                if (focused && style.textButtonStyle.focusedFontColor != null) return style.textButtonStyle.focusedFontColor;
                return style.textButtonStyle.fontColor;
            }

            @Override
            protected Drawable getBackgroundDrawable() {
                final StoreButtonStyle style = StoreButton.this.style;
                if (StoreButton.this.isDisabled() && style.textButtonStyle.disabled != null) return style.textButtonStyle.disabled;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.textButtonStyle.checkedDown != null) return style.textButtonStyle.checkedDown;
                    if (style.textButtonStyle.down != null) return style.textButtonStyle.down;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.textButtonStyle.checkedOver != null) return style.textButtonStyle.checkedOver;
                    }
                    else if (style.textButtonStyle.over != null) return style.textButtonStyle.over;
                }

                final boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.textButtonStyle.checkedFocused != null) return style.textButtonStyle.checkedFocused;
                    if (style.textButtonStyle.checked != null) return style.textButtonStyle.checked;
                    if (StoreButton.this.isOver() && style.textButtonStyle.over != null) return style.textButtonStyle.over;
                }
                if (focused && style.textButtonStyle.focused != null) return style.textButtonStyle.focused;
                return style.textButtonStyle.up;
            }
        };

        // Same state rules as the right label, but drawn from bestValueStyle, which
        // setButtonColorTheme tints with the badge colour.
        bestValueLabel = new TextButton("", style.bestValueStyle){
            @Override
            protected Color getFontColor() {
                final StoreButtonStyle style = StoreButton.this.style;
                if (StoreButton.this.isDisabled() && style.bestValueStyle.disabledFontColor != null) return style.bestValueStyle.disabledFontColor;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.bestValueStyle.checkedDownFontColor != null) return style.bestValueStyle.checkedDownFontColor;
                    if (style.bestValueStyle.downFontColor != null) return style.bestValueStyle.downFontColor;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.bestValueStyle.checkedOverFontColor != null) return style.bestValueStyle.checkedOverFontColor;
                    }
                    else if (style.bestValueStyle.overFontColor != null) return style.bestValueStyle.overFontColor;
                }
                final boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.bestValueStyle.checkedFocusedFontColor != null) return style.bestValueStyle.checkedFocusedFontColor;
                    if (style.bestValueStyle.checkedFontColor != null) return style.bestValueStyle.checkedFontColor;
                    if (StoreButton.this.isOver() && style.bestValueStyle.overFontColor != null) return style.bestValueStyle.overFontColor;
                }
                if (focused && style.bestValueStyle.focusedFontColor != null) return style.bestValueStyle.focusedFontColor;
                return style.bestValueStyle.fontColor;
            }

            @Override
            protected Drawable getBackgroundDrawable() {
                final StoreButtonStyle style = StoreButton.this.style;
                if (StoreButton.this.isDisabled() && style.bestValueStyle.disabled != null) return style.bestValueStyle.disabled;
                if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.bestValueStyle.checkedDown != null) return style.bestValueStyle.checkedDown;
                    if (style.bestValueStyle.down != null) return style.bestValueStyle.down;
                }
                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked()) {
                        if (style.bestValueStyle.checkedOver != null) return style.bestValueStyle.checkedOver;
                    }
                    else if (style.bestValueStyle.over != null) return style.bestValueStyle.over;
                }

                final boolean focused = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (focused && style.bestValueStyle.checkedFocused != null) return style.bestValueStyle.checkedFocused;
                    if (style.bestValueStyle.checked != null) return style.bestValueStyle.checked;
                    if (StoreButton.this.isOver() && style.bestValueStyle.over != null) return style.bestValueStyle.over;
                }
                if (focused && style.bestValueStyle.focused != null) return style.bestValueStyle.focused;
                return style.bestValueStyle.up;
            }
        };

        // Non-touchable actors are skipped by scene2d hit testing, so clicks and hover land on
        // this StoreButton, whose state the inner lookups read.
        image.setTouchable(Touchable.disabled);
        image.pad(40,0,40,0);
        image.getImage().setAlign(Align.center);
        // The image cell is pinned to 440 wide, so the right column keeps one width whatever the
        // image's size.
        image.getImageCell().width(440);

        rightLabel.setTouchable(Touchable.disabled);
        rightLabel.getLabel().setAlignment(Align.right);
        rightLabel.pad(40,0,40,0);
        rightLabel.getLabel().setAlignment(Align.center);
        // Like the image, the label cell is pinned to 440 wide, so the right column does not
        // follow the text length.
        rightLabel.getLabelCell().width(440);

        // Sizes the right label to its preferred size now, ahead of setModeDoubleLabel, which
        // reads getPrefWidth for the column width.
        rightLabel.pack();

        //bestValueLabel
        bestValueLabel.setTouchable(Touchable.disabled);
        bestValueLabel.getLabel().setAlignment(Align.right);
        // Padding of 10 above and below and 16 at each side sets the badge size around its text.
        bestValueLabel.getLabelCell().pad(10,16,10,16);
        bestValueLabel.getLabel().setAlignment(Align.center);

        bestValueLabel.pack();

        leftLabelTable = new Table();
        leftLabelTable.align(Align.left);

        // The argument is a ButtonStyle, so Java resolves this to Button's setStyle, not this
        // class's StoreButtonStyle overload; the inner widgets keep the styles they were built
        // with.
        setStyle(style.backgroundStyle);
        // rightLabel has no cell yet, so the guard in setModeDoubleLabel passes and the initial
        // two-column row is built.
        setModeDoubleLabel();
    }

    /**
     * Shows one left row per string. Labels are reused across calls; extra pooled labels beyond
     * labels.length stay in the pool but are not added to the table.
     */
    public void setLeftLabelStrings(boolean addPlusSign, String... labels)
    {
        // Creates only the missing pairs: with 2 pooled and 5 strings, 3 pairs are added; with 5
        // pooled and 2 strings, the loop does not run.
        for(int x = labels.length - listDotLabels.size; x > 0; x--)
        {
            Label dotLabel = new Label("+ ", style.labelStyle);
            dotLabel.setAlignment(Align.topLeft);
            // New labels copy the right label's current scale so they match labels already scaled
            // by setFontScale.
            dotLabel.setFontScale(rightLabel.getLabel().getFontScaleX());
            listDotLabels.add(dotLabel);

            Label label = new Label("", style.labelStyle);
            label.setAlignment(Align.topLeft);
            label.setWrap(true);
            label.setFontScale(rightLabel.getLabel().getFontScaleX());
            listItemsLabels.add(label);
        }

        // Removes the previous rows from the table only; the pooled labels and their text survive
        // for reuse.
        leftLabelTable.clear();

        for(int x = 0; x < labels.length; x++)
        {
            listItemsLabels.get(x).setText(labels[x]);
            if(addPlusSign) leftLabelTable.add(listDotLabels.get(x)).align(Align.topLeft);
            // grow lets the text cell take the free width so wrapped text fills the column.
            leftLabelTable.add(listItemsLabels.get(x)).align(Align.topLeft).grow();
            leftLabelTable.row();
        }
    }

    public void setStyle(StoreButtonStyle style) {
        // Null is rejected before any field changes, so a failed call leaves the previous style
        // fully in place.
        if (style == null) throw new IllegalArgumentException("style must be a StoreButtonStyle.");
        this.style = style;

        // Calls Button's own overload with the background part; the rest of the StoreButtonStyle
        // is applied piece by piece below.
        super.setStyle(style.backgroundStyle);

        // The null checks let this run even before the inner widgets have been created.
        if (image != null) image.setStyle(style.imageButtonStyle);

        // Every pooled label is restyled, including those not currently shown in the table.
        for(int x = 0; x < listDotLabels.size; x++)
            listDotLabels.get(x).setStyle(style.labelStyle);

        for(int x = 0; x < listItemsLabels.size; x++)
            listItemsLabels.get(x).setStyle(style.labelStyle);

        if (rightLabel != null) rightLabel.setStyle(style.textButtonStyle);
        if (bestValueLabel != null) bestValueLabel.setStyle(style.bestValueStyle);
    }

    @Override
    public void sizeChanged() {
        super.sizeChanged();
        // Runs after Button's own size handling.
        refreshLayout();
    }

    public StoreButtonStyle getStoreButtonStyle() {
        return style;
    }

    private void refreshLayout() {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        //set tintable colors
        Color fontColor = rightLabel.getLabel().getStyle().fontColor;

        // Writes into each label's style object, which the labels built from style.labelStyle
        // share, so the change reaches every widget using that LabelStyle.
        for(Label label : listDotLabels)
            label.getStyle().fontColor = fontColor;

        for(Label label : listItemsLabels)
            label.getStyle().fontColor = fontColor;

        // Drawn after the colours are set so children use them in this same frame.
        super.draw(batch, parentAlpha);
    }

    /**
     * Scales the right label and every pooled left label; the image and badge are left unchanged.
     */
    public void setFontScale(float f)
    {
        rightLabel.getLabel().setFontScale(f);

        for(Label label : listDotLabels)
            label.setFontScale(f);

        for(Label label : listItemsLabels)
            label.setFontScale(f);
    }

    public TextButton getRightLabel()
    {
        return rightLabel;
    }

    public Cell getRightLabelCell()
    {
        // Returns null when rightLabel is not a child cell of this table, which is how the layout
        // modes tell which one is active.
        return getCell(rightLabel);
    }

    public void setModeDoubleLabel()
    {
        // Rebuilds only when switching modes, so repeated calls keep the existing cells and their
        // settings.
        if(getRightLabelCell() == null)
        {
            // Drops every cell, including the image's, before the row is rebuilt.
            clearChildren();
            add(leftLabelTable).pad(30, 50, 30, 50).growX().align(Align.left);
            // The width is fixed to the right label's preferred width at call time; later text
            // changes do not resize this cell until the layout is rebuilt.
            add(rightLabel).pad(15, 40, 15, 30).width(rightLabel.getPrefWidth()).align(Align.center);
            pack();
        }
    }

    /**
     * As setModeDoubleLabel, with the image in the right column. The right label leaves the row,
     * so a later setModeDoubleLabel builds its layout again.
     */
    public void setModeLabelImage()
    {
        // A null cell means the image is not in the row, so the row is rebuilt; otherwise the call
        // does nothing.
        if(getCell(image) == null)
        {
            clearChildren();
            add(leftLabelTable).pad(30, 50, 30, 50).growX().align(Align.left);
            // Same padding as the right label in the other mode, but no explicit width, so the
            // column takes the image's preferred size with its 440-wide cell.
            add(image).pad(15, 40, 15, 30).align(Align.center);
            pack();
        }
    }

    /**
     * Tints the up, down, over and disabled nine-patches of the image and text styles with bgColor
     * and those of the badge style with badgeColor. Only up is null-checked, so down, over and
     * disabled must also be NinePatchDrawables whenever up is set. Each patch's current colour is
     * passed in, so a second call starts from the first call's result, and changes show in every
     * widget drawing those drawables.
     */
    public void setButtonColorTheme(Color bgColor, Color fontColor, Color badgeColor)
    {
        // Skipped entirely when the image style has no up drawable.
        if(style.imageButtonStyle.up != null)
        {
            ((NinePatchDrawable)style.imageButtonStyle.up).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.imageButtonStyle.up).getPatch().getColor(), bgColor));

            ((NinePatchDrawable)style.imageButtonStyle.down).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.imageButtonStyle.down).getPatch().getColor(), bgColor, ColorUtils.OPACITY_DOWN));

            ((NinePatchDrawable)style.imageButtonStyle.over).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.imageButtonStyle.over).getPatch().getColor(), bgColor, ColorUtils.OPACITY_HOVER));

            ((NinePatchDrawable)style.imageButtonStyle.disabled).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.imageButtonStyle.disabled).getPatch().getColor(), bgColor, ColorUtils.OPACITY_DISABLE));
        }

        // Only the text style's backgrounds are tinted; its font colours and the background style
        // are left as they are.
        if(style.textButtonStyle.up != null)
        {
            ((NinePatchDrawable)style.textButtonStyle.up).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.textButtonStyle.up).getPatch().getColor(), bgColor));

            ((NinePatchDrawable)style.textButtonStyle.down).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.textButtonStyle.down).getPatch().getColor(), bgColor, ColorUtils.OPACITY_DOWN));

            ((NinePatchDrawable)style.textButtonStyle.over).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.textButtonStyle.over).getPatch().getColor(), bgColor, ColorUtils.OPACITY_HOVER));

            ((NinePatchDrawable)style.textButtonStyle.disabled).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.textButtonStyle.disabled).getPatch().getColor(), bgColor, ColorUtils.OPACITY_DISABLE));
        }

        if(style.bestValueStyle.up != null)
        {
            ((NinePatchDrawable)style.bestValueStyle.up).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.bestValueStyle.up).getPatch().getColor(), badgeColor));

            ((NinePatchDrawable)style.bestValueStyle.down).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.bestValueStyle.down).getPatch().getColor(), badgeColor, ColorUtils.OPACITY_DOWN));

            ((NinePatchDrawable)style.bestValueStyle.over).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.bestValueStyle.over).getPatch().getColor(), badgeColor, ColorUtils.OPACITY_HOVER));

            ((NinePatchDrawable)style.bestValueStyle.disabled).getPatch().setColor(
                    ColorUtils.combineEffects(((NinePatchDrawable)style.bestValueStyle.disabled).getPatch().getColor(), badgeColor, ColorUtils.OPACITY_DISABLE));

            // Must run before the next three lines, which derive the down, over and disabled font
            // colours from the fontColor just assigned here.
            style.bestValueStyle.fontColor = ColorUtils.combineEffects(style.bestValueStyle.fontColor, fontColor, ColorUtils.CLEAR_EFFECT);
            style.bestValueStyle.downFontColor = ColorUtils.combineEffects(style.bestValueStyle.fontColor, fontColor, ColorUtils.OPACITY_DOWN);
            style.bestValueStyle.overFontColor = ColorUtils.combineEffects(style.bestValueStyle.fontColor, fontColor, ColorUtils.OPACITY_HOVER);
            style.bestValueStyle.disabledFontColor = ColorUtils.combineEffects(style.bestValueStyle.fontColor, fontColor, ColorUtils.OPACITY_DISABLE);
        }
    }

    /**
     * The constructor reads backgroundStyle, imageButtonStyle, textButtonStyle and bestValueStyle,
     * so those need to be filled before a StoreButton is created; labelStyle is read when left
     * labels are created or restyled.
     */
    public static class StoreButtonStyle
    {
        public Button.ButtonStyle backgroundStyle;
        public TextButton.TextButtonStyle textButtonStyle;
        public ImageButton.ImageButtonStyle imageButtonStyle;
        public TextButton.TextButtonStyle bestValueStyle;
        public Label.LabelStyle labelStyle;
    }
}
