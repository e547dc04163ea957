/*
 * Landscape view that shows only a classic sky above a land part, with the sky model sized to the
 * viewport. doLayout sets the sky scale from screen density unless the scale is fixed. When the
 * viewport is known and the content is visible, it lays out the sky and resizes the view if its
 * size changed. Transform changes run the sky layout again. Shiner occlusion is always 1.
 */
package yo.lib.gl.stage.landscape;

import shared.core.DisplayConfig;

import kotlin.jvm.internal.Intrinsics;

import yo.lib.gl.stage.sky.ClassicSkyPart;
import yo.lib.gl.stage.sky.model.SkyModel;

/**
 * Stub for the sky borrowed landscape functionality
 */
public final class SkyLandscapeView extends LandscapeView {
	public SkyLandscapeView(Landscape landscape) {
		super(landscape);
		Intrinsics.checkNotNullParameter(landscape, "landscape");

	}

	private final void layoutSky() {
		ClassicSkyPart classicSkyPart = this.skyPart;
		if (classicSkyPart == null) {
			throw new IllegalStateException("Required value was null.");
		}
		float width = getLandscape().getViewportWidth();
		float height = getLandscape().getViewportHeight();
		// -1 marks an unknown viewport dimension, and the sky is left untouched until both
		// dimensions are known.
		if (width != -1.0f) {
			if (height != -1.0f) {
				float horizonLevel = getInfo().getManifest().getHorizonLevel();
				// A manifest horizon level other than -1 replaces the viewport height, so the sky
				// ends at the horizon.
				if (horizonLevel != -1.0f) {
					height = horizonLevel;
				}

				SkyModel model = classicSkyPart.getSkyView().getModel();
				if (model == null) {
					throw new IllegalStateException("Required value was null.");
				}

				// The model works in unscaled units: a 1080-pixel viewport at scale 2 gives width
				// 540, which is used for both the size and the sun azimuth width.
				float scale = model.getScale();
				model.setLocation(0.0f, 0.0f);
				float scaledWidth = width / scale;
				model.setSize(scaledWidth, height / scale);
				model.setSunAzimuthWidth(scaledWidth);
			}
		}
	}

	@Override
	protected void doInit() {
		addSkyPart(new ClassicSkyPart("sky"));
		addLandPart(new LandPart("land"));
	}

	@Override
	protected void doLayout() {

		ClassicSkyPart classicSkyPart = this.skyPart;
		if (classicSkyPart == null) {
			throw new IllegalStateException("Required value was null.");
		}


		if (!DisplayConfig.isScaleFixed) {
			// Density-based scale: 320 dpi gives (320 / 160) * 1.2 = 2.4.
			classicSkyPart.getSkyView().getModel().setScale((DisplayConfig.dpi / 160.0f) * 1.2f);
		}

		float width = getLandscape().getViewportWidth();
		float height = getLandscape().getViewportHeight();
		if (width != -1.0f && height != -1.0f) {
			if (!getLandscape().isContentVisible()) {
				return;
			}

			layoutSky();
			if ((getLandscape().getWidth() == width && getLandscape().getHeight() == height ? 0 : 1) != 0) {
				setSize(width, height);
			}
		}
	}

	@Override
	protected void doReflectTransform() {
		layoutSky();
	}

	@Override
	protected float doFindShinerOcclusion(float x, float y, float radius) {
		return 1.0f;
	}
}
