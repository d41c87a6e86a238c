/*
 * Draws one tile of the menu background as a group holding two images: a base square tinted with
 * the theme's background colour and, over it, a colour square whose alpha pulses forever between
 * random levels. The tile keeps its grid cell and the matching pixel offset, and the owning
 * background uses both to place it. When built with particles, it also owns a particle effect. act
 * keeps that effect on the tile's centre while the group's alpha is at least 0.7, and the owner
 * draws it separately through drawEmitter.
 */
package com.miriro.chroma.models.background;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chroma.MyGame;
import com.miriro.chroma.managers.Assets;

class BackgroundColorSquare extends Group {

    private MyGame myGame;
    private Image colorImage;
    private Image backgroundColor;
    private ParticleEffect particleEffect;

    private boolean isParticlesEnabled;

    private GridPoint2 gridPos;
    private Vector2 worldPos;

    public BackgroundColorSquare(MyGame myGame, int gridPosX, int gridPosY, Drawable atlasDrawableSquare, boolean activateParticles) {
        this.myGame = myGame;

        //create image and set properties
        this.setSize(220, 220);
        this.setOrigin(Align.center);
        this.setTouchable(Touchable.disabled);
        this.setTransform(false);

        // Both images use the same drawable at 90% of the 220 tile and are centred, which leaves
        // 11 units of padding on each side; the base is added first, so it is drawn under the
        // colour square.
        backgroundColor = new Image(atlasDrawableSquare, Scaling.fit);
        backgroundColor.setSize(this.getWidth() * 0.9f, this.getHeight() * 0.9f);
        backgroundColor.setPosition(this.getWidth() / 2.0f, this.getHeight() / 2.0f, Align.center);
        this.addActor(backgroundColor);

        colorImage = new Image(atlasDrawableSquare, Scaling.fit);
        colorImage.setSize(this.getWidth() * 0.9f, this.getHeight() * 0.9f);
        colorImage.setPosition(this.getWidth() / 2.0f, this.getHeight() / 2.0f, Align.center);
        this.addActor(colorImage);

        gridPos = new GridPoint2(gridPosX, gridPosY);
        // The pixel offset is the grid cell times the tile size, so cell (2,-1) gives (440,-220);
        // it is computed once here and not changed when the tile is resized.
        worldPos = new Vector2(gridPosX * this.getWidth(), gridPosY * this.getHeight());

        // Both actions are created once and reused on every pass of the endless sequence. The run
        // step rewrites them before they execute, so each cycle fades the colour image to a fresh
        // random alpha between 0.5 and 1 over 2 seconds.
        final DelayAction delayAction = Actions.delay(0.5f);
        final AlphaAction alphaAction = Actions.alpha(0.5f, 2);
        colorImage.addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        delayAction.setDuration(MathUtils.random(0.0f));
                        alphaAction.setAlpha(MathUtils.random(0.5f, 1.0f));
                    }
                }),
                delayAction,
                alphaAction)));


        //initialize particle
        if (activateParticles) {
            isParticlesEnabled = true;

            // Each tile builds its own effect from the loaded one, so the tint set in setColor
            // applies to this tile's emitter alone.
            particleEffect = new ParticleEffect(myGame.assets.manager.get(Assets.MAIN_MENU_PARTICLE_EFFECT));
            particleEffect.reset();
        }
    }

    /**
     * Splits one colour across three targets. The group keeps only the alpha, which drives fading
     * and the particle threshold in act. The colour image takes the RGB but keeps its own alpha,
     * so the pulse goes on. The first emitter's tint also takes the RGB.
     */
    @Override
    public void setColor(Color color) {
        this.getColor().a = color.a;
        colorImage.setColor(color.r, color.g, color.b, colorImage.getColor().a);

        if (particleEffect != null) {
            ((ParticleEmitter) particleEffect.getEmitters().first()).getTint().setColors(new float[]{color.r, color.g, color.b});
        }
    }

    public void refreshBackgroundColor() {
        this.backgroundColor.setColor(myGame.colorTheme.BACKGROUND_COLOR);
    }

    @Override
    public void act(float delta) {
        //update particle emitter positions
        if (isParticlesEnabled) {
            // Below 0.7 alpha the effect is parked far off-screen rather than stopped, so it keeps
            // updating and is already running when the tile fades back in.
            if (getColor().a >= 0.7f) {
                particleEffect.setPosition(this.getX(Align.center), this.getY(Align.center));
            } else {
                particleEffect.setPosition(-5000, -5000);
            }
            particleEffect.update(delta);
        }


        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    public void drawEmitter(Batch batch) {
        if (isParticlesEnabled) {
            particleEffect.draw(batch);
        }
    }

    public GridPoint2 getGridPos() {
        return gridPos;
    }

    public Vector2 getWorldPos() {
        return worldPos;
    }

    public float getColorPadding() {
        // With the sizes set in the constructor this is (220 - 198) / 2 = 11.
        return (getWidth() - colorImage.getWidth()) / 2.0f;
    }


}
