/*
 * A grid cell actor that shows a colored fill, a selection outline and an additive highlight glow,
 * and fires a particle burst when a color is placed. The constructor builds the images as children
 * and preloads drawables for square, flat-top hex and pointy-top hex grids; refreshLayout swaps
 * them to match the level's GridLayout and sizes them by a content ratio. setCurrentColorInfo
 * stores the ColorInfo and animates the fill in or out, while draw re-tints fill and outline from
 * it every frame. positionChanged and sizeChanged rebuild the outline polygon returned by
 * getPolygonVectors, and act advances the particle effect, which the owner renders by calling
 * drawColorPlaceExplosion.
 */
package com.miriro.chroma.models.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.Theme.ColorUtils;
import com.miriro.chroma.controllers.LevelController;
import com.miriro.chroma.enums.GridLayout;
import com.miriro.chroma.managers.Assets;
import com.miriro.chroma.managers.Assets.RegionName;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public abstract class ColorContainerObject extends BaseObject {
    /**
     * Cell coordinates in the level grid; setGridPos mutates this instance in place, so a
     * reference taken from getGridPos sees later changes.
     */
    protected final GridPoint2 gridPos = new GridPoint2();

    private boolean isSelected;
    protected ColorInfo colorInfo;

    /**
     * Fraction of the cell's width and height given to each image: square layouts use
     * contentRatioSquare, both hex layouts contentRatioHex. For a 100 by 100 cell the images
     * become 96 by 96, centered, leaving a 2-unit margin on each side.
     */
    protected float contentRatioSquare = 0.96f;
    protected float contentRatioHex = 0.96f;

    private final Interpolation highlightSwingInterpolation = new Interpolation.SwingOut(2);

    /**
     * Set once the highlight animation settles: at once on the instant path, otherwise delay + 1.7
     * s after showHighlight starts (0.4 s tint, 0.5 s hold, then 0.8 s into the fade back to
     * black); reset clears it.
     */
    protected boolean levelCompleteHighlightDone;

    /**
     * Tint the highlight fades up to; with the blend used by highlightImage the result is dst × (1
     * + src), so this grey brightens what lies beneath by up to 70% while a black tint adds
     * nothing.
     */
    private final Color highlightWhiteColor = new Color(0.7f, 0.7f, 0.7f, 1f);
    /**
     * Scratch color reused by colorPlacedParticleEffect, so tinting the burst allocates no Color.
     */
    private final Color tempColor = new Color();

    private TextureRegionDrawable colorImageSquareDrawable;
    private TextureRegionDrawable selectedImageSquareDrawable;
    private TextureRegionDrawable highlightImageSquareDrawable;

    private TextureRegionDrawable colorImageHexFlatDrawable;
    private TextureRegionDrawable selectedImageHexFlatDrawable;
    private TextureRegionDrawable highlightImageHexFlatDrawable;

    private TextureRegionDrawable colorImageHexPointyDrawable;
    private TextureRegionDrawable selectedImageHexPointyDrawable;
    private TextureRegionDrawable highlightImageHexPointyDrawable;

    protected Image colorImage;
    protected Actor colorImageFadeController;
    protected Image selectedImage;
    protected Image highlightImage;

    /**
     * Built from the asset manager's loaded effect, so each cell has its own effect whose emitter
     * it can tint and position without touching other cells.
     */
    private final ParticleEffect peOnColorPlaced;

    /**
     * Allocated on the first refreshPolygon call and then reused; both shapes are kept so changing
     * layout needs no new allocation.
     */
    private Array<Vector2> squarePolygonVectors;
    private Array<Vector2> hexPolygonVectors;

    public ColorContainerObject(MyGame game, LevelController levelController) {
        super(game, levelController);

        colorImageSquareDrawable = new TextureRegionDrawable(game.assets.getRegion(RegionName.SQUARE_COLOR));
        selectedImageSquareDrawable = new TextureRegionDrawable(game.assets.getRegion(RegionName.SQUARE_SELECT_CURVED));
        highlightImageSquareDrawable = new TextureRegionDrawable(game.assets.getRegion(RegionName.SQUARE_HIGHLIGHT));

        colorImageHexFlatDrawable = new TextureRegionDrawable(game.assets.getRegion(RegionName.HEX_FLAT_COLOR));
        selectedImageHexFlatDrawable = new TextureRegionDrawable(game.assets.getRegion(RegionName.HEX_FLAT_SELECT));
        highlightImageHexFlatDrawable = new TextureRegionDrawable(game.assets.getRegion(RegionName.HEX_FLAT_HIGHLIGHT));

        colorImageHexPointyDrawable = new TextureRegionDrawable(game.assets.getRegion(RegionName.HEX_POINTY_COLOR));
        selectedImageHexPointyDrawable = new TextureRegionDrawable(game.assets.getRegion(RegionName.HEX_POINTY_SELECT));
        highlightImageHexPointyDrawable = new TextureRegionDrawable(game.assets.getRegion(RegionName.HEX_POINTY_HIGHLIGHT));

        // Starts with the square drawable; refreshLayout swaps it for the level's layout.
        // Scaling.fit keeps the region's aspect ratio inside the image bounds.
        colorImage = new Image(colorImageSquareDrawable, Scaling.fit);
        colorImage.setOrigin(Align.center);
        colorImage.setTouchable(Touchable.disabled);
        // Children draw in the order they are added, so the highlight, added last, blends over the
        // fill and outline already drawn.
        addActor(colorImage);

        colorImageFadeController = new Actor();
        addActor(colorImageFadeController);

        selectedImage = new Image(selectedImageSquareDrawable, Scaling.fit);
        selectedImage.setOrigin(Align.center);
        selectedImage.setTouchable(Touchable.disabled);
        addActor(selectedImage);

        // Starts with the square selection drawable; refreshLayout replaces it with the highlight
        // region for the current layout.
        highlightImage = new Image(selectedImageSquareDrawable, Scaling.fit) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // additive glow weighted by what is already drawn underneath
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
                super.draw(batch, parentAlpha);
                // Restores the usual alpha blending; without this every actor drawn after the
                // highlight in the same batch would also be brightened additively.
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };
        highlightImage.setOrigin(Align.center);
        highlightImage.setTouchable(Touchable.disabled);
        addActor(highlightImage);

        peOnColorPlaced = new ParticleEffect(game.assets.manager.get(Assets.ON_COLOR_PLACE_EXPLOSION_PARTICLE_EFFECT));
    }

    /**
     * Drawables and image sizes are set only here and depend on the cell size at the time of the
     * call, so it has to run again after the cell is resized.
     */
    @Override
    public void refreshLayout() {
        super.refreshLayout();

        // A layout value matching none of these branches leaves the current drawables in place.
        if(levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE) {
            colorImage.setDrawable(colorImageSquareDrawable);
            selectedImage.setDrawable(selectedImageSquareDrawable);
            highlightImage.setDrawable(highlightImageSquareDrawable);
        } else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_FLAT) {
            colorImage.setDrawable(colorImageHexFlatDrawable);
            selectedImage.setDrawable(selectedImageHexFlatDrawable);
            highlightImage.setDrawable(highlightImageHexFlatDrawable);
        } else if (levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_POINTY) {
            colorImage.setDrawable(colorImageHexPointyDrawable);
            selectedImage.setDrawable(selectedImageHexPointyDrawable);
            highlightImage.setDrawable(highlightImageHexPointyDrawable);
        }

        float contentRatio;
        if(levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE) {
            contentRatio = contentRatioSquare;
        } else {
            contentRatio = contentRatioHex;
        }

        colorImage.setSize(getWidth() * contentRatio, getHeight() * contentRatio);
        selectedImage.setSize(getWidth() * contentRatio, getHeight() * contentRatio);
        highlightImage.setSize(getWidth() * contentRatio, getHeight() * contentRatio);

        // Origins are recomputed after resizing because setOrigin(Align) uses the size at the time
        // of the call; scale animations then pivot on the new center.
        colorImage.setOrigin(Align.center);
        selectedImage.setOrigin(Align.center);
        highlightImage.setOrigin(Align.center);

        // Coordinates are local to this actor, so each image is centered in the cell.
        colorImage.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        selectedImage.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        highlightImage.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }

    public void showHighlight(float delay, boolean instant) {
        // Clearing both first lets a repeated call restart cleanly instead of stacking competing
        // scale and color actions.
        highlightImage.clearActions();
        colorImage.clearActions();

        if(instant) {
            colorImage.setScale(1);
            highlightImage.setScale(1);
            highlightImage.getColor().a = 1;

            highlightImage.setVisible(true);

            levelCompleteHighlightDone = true;
        } else {
            // The fill dips to 60% scale over 0.2 s and springs back over 0.35 s, matching the
            // highlight's own scale pulse so both move together.
            colorImage.addAction(sequence(delay(delay), scaleTo(0.6f, 0.6f, 0.2f, Interpolation.pow2Out), scaleTo(1, 1, 0.35f, Interpolation.pow3Out)));
            highlightImage.setVisible(true);
            highlightImage.addAction(sequence(delay(delay),
                    parallel(
                            sequence(
                                    color(highlightWhiteColor, 0.4f, Interpolation.fade),
                                    delay(0.5f),
                                    parallel(sequence(
                                                    delay(0.8f, run(() -> levelCompleteHighlightDone = true))),
                                            color(Color.BLACK, 1f, Interpolation.fade))
                            ),
                            sequence(
                                    scaleTo(0.6f, 0.6f, 0.2f, Interpolation.pow2Out), scaleTo(1, 1, 0.35f, Interpolation.pow3Out)
                            )
                    )));
        }
    }

    public void popInColor(float delay, boolean instant) {
        colorImage.clearActions();
        // The base class builds the pop animation; clearing first keeps it from running alongside
        // a fill animation started by setCurrentColorInfo.
        colorImage.addAction(getPopInActionImage(colorImage, null, delay, instant));
    }

    public void popOutColor(float delay, boolean instant) {
        colorImage.clearActions();
        colorImage.addAction(getPopOutActionImage(null, delay, instant));
    }

    /**
     * Actor calls this from setPosition and setBounds, keeping the polygon in step with moves.
     */
    @Override
    protected void positionChanged() {
        refreshPolygon();
    }

    @Override
    protected void sizeChanged() {
        refreshPolygon();
    }

    /**
     * Vertices are in parent coordinates (from getX/getY). Only the array for the current layout
     * is rewritten. Flat hex example: cell at (0,0), size 100 by 100, center (50,50), gives
     * (100,50), (75,100), (25,100), (0,50), (25,0), (75,0), counterclockwise from the right.
     */
    private void refreshPolygon() {
        if(squarePolygonVectors == null) {
            squarePolygonVectors = new Array<>(true, 4, Vector2.class);
            for(int i = 0; i < 4; i++)
                squarePolygonVectors.add(new Vector2());
        }

        if(hexPolygonVectors == null) {
            hexPolygonVectors = new Array<>(true, 6, Vector2.class);
            for(int i = 0; i < 6; i++)
                hexPolygonVectors.add(new Vector2());
        }

        // Square corners run clockwise from bottom-left: bottom-left, top-left, top-right,
        // bottom-right.
        if(levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE) {
            squarePolygonVectors.get(0).set(getX(Align.bottomLeft), getY(Align.bottomLeft));
            squarePolygonVectors.get(1).set(getX(Align.topLeft), getY(Align.topLeft));
            squarePolygonVectors.get(2).set(getX(Align.topRight), getY(Align.topRight));
            squarePolygonVectors.get(3).set(getX(Align.bottomRight), getY(Align.bottomRight));
        } else if(levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_FLAT) {
            hexPolygonVectors.get(0).set(getX(Align.center) + getWidth() / 2f, getY(Align.center));
            hexPolygonVectors.get(1).set(getX(Align.center) + getWidth() / 4f, getY(Align.center) + getHeight() / 2f);
            hexPolygonVectors.get(2).set(getX(Align.center) - getWidth() / 4f, getY(Align.center) + getHeight() / 2f);
            hexPolygonVectors.get(3).set(getX(Align.center) - getWidth() / 2f, getY(Align.center));
            hexPolygonVectors.get(4).set(getX(Align.center) - getWidth() / 4f, getY(Align.center) - getHeight() / 2f);
            hexPolygonVectors.get(5).set(getX(Align.center) + getWidth() / 4f, getY(Align.center) - getHeight() / 2f);
        } else if(levelController.getLevelInfo().getGridLayout() == GridLayout.HEX_POINTY) {
            // Pointy hex for the same 100 by 100 cell: (50,100), (0,75), (0,25), (50,0), (100,25),
            // (100,75), counterclockwise from the top.
            hexPolygonVectors.get(0).set(getX(Align.center), getY(Align.center) + getHeight() / 2f);
            hexPolygonVectors.get(1).set(getX(Align.center) - getWidth() / 2f, getY(Align.center) + getHeight() / 4f);
            hexPolygonVectors.get(2).set(getX(Align.center) - getWidth() / 2f, getY(Align.center) - getHeight() / 4f);
            hexPolygonVectors.get(3).set(getX(Align.center), getY(Align.center) - getHeight() / 2f);
            hexPolygonVectors.get(4).set(getX(Align.center) + getWidth() / 2f, getY(Align.center) - getHeight() / 4f);
            hexPolygonVectors.get(5).set(getX(Align.center) + getWidth() / 2f, getY(Align.center) + getHeight() / 4f);
        }
    }

    /**
     * Returns the live square array for SQUARE and the hex array for both hex layouts; it is null
     * until the first position or size change.
     */
    public Array<Vector2> getPolygonVectors() {
        if(levelController.getLevelInfo().getGridLayout() == GridLayout.SQUARE)
            return squarePolygonVectors;
        else
            return hexPolygonVectors;
    }

    @Override
    public void act(float delta) {
        // The effect advances by the frame time from Gdx.graphics, not by the delta handed to act.
        peOnColorPlaced.update(Gdx.graphics.getDeltaTime());
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The fill takes its RGB from the ColorInfo every frame but keeps its own alpha, so fade
        // actions still work; the outline copies the fill and has its lightness scaled by 1.8.
        if(colorInfo != null) {
            colorImage.setColor(colorInfo.getCurrentColor().r, colorInfo.getCurrentColor().g, colorInfo.getCurrentColor().b, colorImage.getColor().a);
            selectedImage.setColor(colorImage.getColor());
            ColorUtils.scaleLightness(selectedImage.getColor(), 1.8f);
        }

        super.draw(batch, parentAlpha);
    }

    /**
     * draw does not render the effect, so it shows only where the owner calls this.
     */
    public void drawColorPlaceExplosion(Batch batch) {
        peOnColorPlaced.draw(batch);
    }

    /**
     * Returns the cell to an empty, hidden state; a black highlight tint adds nothing under the
     * additive blend. colorInfo is nulled before setCurrentColorInfo(null, ...), so that call sees
     * no change and skips the animation branch; the fill is already hidden by the lines above.
     */
    @Override
    public void reset() {
        super.reset();

        clearActions();
        colorImage.clearActions();
        colorImage.getColor().a = 1;
        colorImage.setScale(1);
        colorImage.setVisible(false);
        selectedImage.clearActions();
        selectedImage.getColor().a = 1;
        selectedImage.setScale(1);
        selectedImage.setVisible(false);
        highlightImage.clearActions();
        highlightImage.setColor(Color.BLACK);
        highlightImage.setScale(1);
        highlightImage.setVisible(false);
        isSelected = false;
        colorInfo = null;
        levelCompleteHighlightDone = false;
        setCurrentColorInfo(null, true, true);
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    public boolean containsColor() {
        return colorInfo != null;
    }

    /**
     * updatedAdjacentTiles is not used here; the call forwards to the three-argument version.
     */
    public void setCurrentColorInfo(ColorInfo colorInfo, boolean silent, boolean instant, boolean updatedAdjacentTiles) {
        setCurrentColorInfo(colorInfo, silent, instant);
    }

    protected void setCurrentColorInfo(ColorInfo colorInfo, boolean silent, boolean instant) {
        // Compares references, so setting the same ColorInfo again skips the fill animation but
        // still recenters and, unless silent, still fires the particle burst.
        boolean changed = this.colorInfo != colorInfo;

        this.colorInfo = colorInfo;

        // Recentered on every call, so the fill sits in the middle of the cell even if its size
        // changed since refreshLayout.
        colorImage.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        selectedImage.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

        if(colorInfo != null && !silent)
            colorPlacedParticleEffect();

        if(changed) {
            colorImage.clearActions();

            if(instant) {
                if(colorInfo == null) {
                    colorImage.setVisible(false);
                    colorImage.setScale(0);
                    colorImage.getColor().a = 0;
                } else {
                    colorImage.setVisible(true);
                    colorImage.setScale(1);
                    colorImage.getColor().a = 1;
                }
            } else {
                if(colorInfo == null) {
                    // Fades out over 0.4 s while growing to 1.3 times over 0.5 s; visible(false)
                    // runs only after the longer 0.5 s branch ends.
                    colorImage.addAction(sequence(
                            parallel(
                                    fadeOut(0.4f, Interpolation.fade),
                                    scaleTo(1.3f, 1.3f, 0.5f, Interpolation.exp5Out)
                            ),
                            visible(false)
                    ));
                } else {
                    colorImage.setVisible(true);
                    // Starting from scale 0 and alpha 0 makes the fill pop in to full size and
                    // opacity over 0.4 s.
                    colorImage.setScale(0);
                    colorImage.getColor().a = 0;
                    colorImage.addAction(sequence(
                            parallel(
                                    fadeIn(0.4f, Interpolation.fade),
                                    scaleTo(1, 1, 0.4f, Interpolation.exp5Out)
                            )));
                }
            }
        }
    }

    public void colorPlacedParticleEffect() {
        // Work runs inside a run action, on this actor's next act rather than at once; by then the
        // color may have been cleared, so the null check is needed.
        addAction(sequence(run(() -> {
            if(getColorInfo() == null)
                return;

            tempColor.set(getColorInfo().getCurrentColor());
            // The burst uses the fill color lightened by 1.35; one RGB triple gives the emitter a
            // single-color tint gradient.
            ColorUtils.scaleLightness(tempColor, 1.35f);
            ParticleEmitter.GradientColorValue tint = ((ParticleEmitter)peOnColorPlaced.getEmitters().first()).getTint();
            tint.setColors(new float[]{tempColor.r, tempColor.g, tempColor.b});

            ((ParticleEmitter)peOnColorPlaced.getEmitters().first()).setPosition(getX(Align.center), getY(Align.center));
            peOnColorPlaced.reset();
        })));
    }

    public GridPoint2 getGridPos() {
        return gridPos;
    }

    public void setGridPos(int x, int y) {
        gridPos.set(x, y);
    }

    /**
     * Only toggles the outline's visibility; its tint is set in draw.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        selectedImage.setVisible(isSelected);
    }
}
