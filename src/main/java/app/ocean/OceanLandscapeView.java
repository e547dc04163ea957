/*
 * Overrides shiner occlusion for the ocean view. It samples eight points on a circle of the given
 * radius around (x, y) and counts those whose y exceeds the global horizon level. The result is 1
 * minus that fraction, so 3 of 8 points beyond the horizon give 0.625.
 */
package app.ocean;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;

public final class OceanLandscapeView extends LandscapeView {
	public OceanLandscapeView(Landscape oceanLandscape) {
		super(oceanLandscape);
	}

	@Override
	protected float doFindShinerOcclusion(float x, float y, float radius) {
		float horizonLevel = getGlobalHorizonLevel();
		int sampleN = 8 * 1;
		float dA = 1 / (float) sampleN * (float) Math.PI * 2;
		float occlusion = 0;
		for (int i = 0; i < 8; i++) {
			this.tempPoint.x = x + (float) Math.sin(i * dA) * radius;
			this.tempPoint.y = y + (float) Math.cos(i * dA) * radius;
			occlusion += this.tempPoint.y > horizonLevel ? 1f : 0f;
		}

		return 1 - occlusion / (float) sampleN;
	}
}
