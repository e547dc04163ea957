/*
 * Sets up the parallax landscape stage for the wallpaper engine, using the engine's renderer,
 * moment model, sound controller and sensor controller. The constructor names the stage and its
 * context, sets the clip directory and app role, and seeds egg hunt from settings. Parallax is
 * first set from the platform flag, then replaced by the user setting once the context is ready.
 * updatePanRatio applies a pan ratio to an initialised landscape and always requests a render.
 */
package yo.wallpaper.view;

import app.gl.fade.LandscapeParallaxController;

import rs.lib.mp.Platform;

import rs.lib.mp.texture.GlRenderer;

import yo.lib.gl.stage.landscape.Landscape;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.settings.WallpaperSettings;

public class WallpaperStage extends LandscapeParallaxController {

	private Wallpaper.WallpaperEngine engine;

	public WallpaperStage(Wallpaper.WallpaperEngine engine) {
		super((GlRenderer)engine.getScreenController().getStage().getRenderer(),
				engine.getMomentModelHolder().getMomentModel(),
				engine.getSoundController());

		this.engine = engine;

		this.stage.name = this.stage.getContext().name = "YoStage Wallpaper";
		this.stage.getContext().clipDir = "clip";
		this.stage.getContext().appRole = 4;
		this.stage.getContext().eggHuntModel.setEnabled(WallpaperSettings.isEggHuntEnabled());
		this.stage.getContext().setParallaxEnabled(!Platform.parallaxDisabled);
		
		setSensorController(engine.getSensorController());
	}
	
	@Override
	protected void onLandscapeSwitched()
	{
		updatePanRatio(engine.getPanRatio());
	}
	
	@Override
	protected void onContextReady()
	{
		stage.getContext().setParallaxEnabled(WallpaperSettings.isParallaxEnabled());
	}
	
	public void updatePanRatio(float value) {
		Landscape landscape = this.stage.getLandscape();
		// A centered wallpaper ignores the given ratio and uses 0.5; switching landscapes
		// reapplies the engine's ratio.
		if (WallpaperSettings.isCentered()) 
			value = 0.5f;
		if (landscape.isInitialised())
			landscape.getView().setXPanRatio(value);
		engine.glView.requestRender();
	}
}
