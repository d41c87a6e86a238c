package com.miriro.chroma;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Viewport that always shows at least the min world size, then grows the world along the short
 * axis, up to the max size, to fill leftover screen space.
 */
public class CustomViewport extends Viewport
{
	private Scaling scaling = Scaling.fit;
	private float minWorldWidth;
	private float minWorldHeight;
	private float maxWorldWidth;
	private float maxWorldHeight;

	/** Creates a new viewport with the given min and max world sizes, using the given camera. */
	public CustomViewport(float minWorldWidth, float minWorldHeight, float maxWorldWidth, float maxWorldHeight,
						  Camera camera) {
		this.minWorldWidth = minWorldWidth;
		this.minWorldHeight = minWorldHeight;
		this.maxWorldWidth = maxWorldWidth;
		this.maxWorldHeight = maxWorldHeight;
		setCamera(camera);
	}

	/** Creates a new viewport with the specified width and height in world units and default scaling (fit). */
	public CustomViewport(float minWorldWidth, float minWorldHeight, Camera camera) {
		// A max of 0 turns off the cap, so the world may grow to fill the whole screen.
		this(minWorldWidth, minWorldHeight, 0, 0, camera);
	}

	public void update (int screenWidth, int screenHeight, boolean centerCamera) {
		// Fit min size to the screen.
		float worldWidth = minWorldWidth;
		float worldHeight = minWorldHeight;
		// Fit keeps the aspect ratio, so one axis matches the screen. Example: min 100x200 on a
		// 1000x1000 screen scales by 5 to 500x1000.
		Vector2 scaled = scaling.apply(worldWidth, worldHeight, screenWidth, screenHeight);
		int viewportWidth = Math.round(scaled.x);
		int viewportHeight = Math.round(scaled.y);

		// See if we need to resize the viewport further to meet the requested min size.
		if (viewportWidth < screenWidth) {
			float toViewportSpace = viewportHeight / worldHeight;
			float toWorldSpace = worldHeight / viewportHeight;
			// Leftover pixels in world units; in the example (1000 - 500) * 0.2 = 100.
			float lengthen = (screenWidth - viewportWidth) * toWorldSpace;
			// Cap so the world never passes max. With a max width of 150, 100 becomes 50 and the
			// viewport grows by round(50 * 5) = 250 to 750.
			if (maxWorldWidth > 0) lengthen = Math.min(lengthen, maxWorldWidth - minWorldWidth);

			worldWidth += lengthen;
			viewportWidth += Math.round(lengthen * toViewportSpace);
		}
		if (viewportHeight < screenHeight) {
			// Reads the width just widened; the ratio is still the fit scale, up to rounding.
			float toViewportSpace = viewportWidth / worldWidth;
			float toWorldSpace = worldWidth / viewportWidth;
			float lengthen = (screenHeight - viewportHeight) * toWorldSpace;
			if (maxWorldHeight > 0) lengthen = Math.min(lengthen, maxWorldHeight - minWorldHeight);

			worldHeight += lengthen;
			viewportHeight += Math.round(lengthen * toViewportSpace);
		}

		setWorldSize(worldWidth, worldHeight);
		setScreenBounds((screenWidth - viewportWidth) / 2, (screenHeight - viewportHeight) / 2, viewportWidth, viewportHeight);
		apply(centerCamera);
	}
}
