/*
 * Builds a one-row divider: a thin line, the centered localized text, then a thin line. The two
 * lines grow to share whatever width the text leaves free.
 */
package com.miriro.chroma.models.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.utils.AppSpecificUtils;

public class SeparatorLabel extends Table {

    private MyGame myGame;

    private Image leftLine;
    private Image rightLine;
    private Label label;


    /**
     * Gap in pixels on each side of the text. It is read only while the constructor builds the
     * cells, so changing it later has no effect.
     */
    private float spacing;

    public SeparatorLabel(MyGame myGame) {
        super();
        spacing = 50;

        this.myGame = myGame;

        // Initialize both lines and the label
        TextureRegionDrawable whiteColor = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        // Both lines share one drawable of the unit pixel region, and their cells stretch it into
        // a bar 2 pixels high.
        leftLine = new Image(whiteColor, Scaling.stretch);
        rightLine = new Image(whiteColor, Scaling.stretch);
        // Placeholder text until refreshLocalization supplies the localized string.
        label = new Label("Label", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        label.setFontScale(0.9f);
        label.setTouchable(Touchable.disabled);
        label.setAlignment(Align.center);

        // Construct the separator label
        this.center().padBottom(20);
        this.add(leftLine).growX().height(2);
        this.add(label).spaceLeft(spacing).spaceRight(spacing);
        this.add(rightLine).growX().height(2);
    }

    /**
     * Reassigns the medium font and re-applies the style so the label rebuilds with that font
     * before the new text is set.
     */
    public void refreshLocalization(String text) {
        label.getStyle().font = myGame.localizationManager.getMediumFont();
        label.setStyle(label.getStyle());
        label.setText(text);
    }
}
