/*
 * Adds a full-screen shader pass to the menu background. Each frame a sprite is drawn into a frame
 * buffer through one of two shader programs, chosen by the theme's fog flag, and the result is
 * drawn under the inherited tiles and particles. The shader receives a blue-noise texture, a noise
 * size picked from screen density, the buffer resolution and a running time that act advances.
 */
package com.miriro.chroma.models.background;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ScreenUtils;

public class GradientBackground extends BaseBackground {
    private FrameBuffer fboScreen;
    private TextureRegion fboRegion;
    private Sprite bgSprite;

    private boolean backgroundFboReady;

    private ShaderProgram shaderProgramWithoutFog;
    private ShaderProgram shaderProgramWithFog;

    private float backgroundNoiseTime;

    protected GradientBackground(
    ) {
        super(null);
    }


    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        bgSprite.setSize(width, height);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        backgroundNoiseTime += delta;
    }

    /**
     * The batch is ended before the frame buffer begins and restarted afterwards if it was
     * drawing, and its previous shader is put back, so callers can invoke this in the middle of a
     * batch.
     */
    public void prepareBackgroundFBO(Batch batch) {
        backgroundFboReady = true;

        ShaderProgram usedShader = null;
        if (!myGame.colorTheme.FOG_ENABLED) {
            usedShader = shaderProgramWithoutFog;
        } else {
            usedShader = shaderProgramWithFog;
        }

        // Blue noise is bound to texture unit 2, then unit 0 is made active again so the batch's
        // own texture binds stay on unit 0.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
        myGame.assets.blueNoise.bind(2);

        usedShader.bind();
        usedShader.setUniformi("u_blue_dither", 2);


        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        float size;
        // Screens under 300 ppi on their lower axis get 0.02 and denser ones get 0.04; u_small is
        // always half of that.
        if (Math.min(Gdx.graphics.getPpiX(), Gdx.graphics.getPpiY()) < 300.0f) {
            size = 0.02f;
        } else {
            size = 0.04f;
        }
        usedShader.setUniformf("u_big", size);
        usedShader.setUniformf("u_small", size / 2.0f);

        usedShader.setUniformf("u_resolution", fboScreen.getWidth(), fboScreen.getHeight());
        usedShader.setUniformf("u_time", backgroundNoiseTime);

        ShaderProgram currentShader = batch.getShader();
        batch.setShader(usedShader);

        boolean willEndBatch = batch.isDrawing();
        if (willEndBatch) batch.end();

        fboScreen.begin();

        ScreenUtils.clear(Color.CLEAR);
        batch.begin();
        bgSprite.draw(batch);
        batch.end();

        fboScreen.end();

        if (willEndBatch) batch.begin();

        batch.setShader(currentShader);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!backgroundFboReady)
            prepareBackgroundFBO(batch);

        fboRegion.setRegion(fboScreen.getColorBufferTexture());
        // Frame-buffer textures are stored bottom-up, so the region is flipped vertically;
        // setRegion resets the coordinates first, so the flip does not build up across frames.
        fboRegion.flip(false, true);
        batch.draw(fboRegion, 0, 0, this.getWidth(), this.getHeight());
        super.draw(batch, parentAlpha);

        // Resetting the flag makes the next draw render the buffer again unless
        // prepareBackgroundFBO is called before it.
        backgroundFboReady = false;
    }

    @Override
    public void dispose() {
        shaderProgramWithFog.dispose();
        shaderProgramWithoutFog.dispose();
        fboScreen.dispose();
    }
}
