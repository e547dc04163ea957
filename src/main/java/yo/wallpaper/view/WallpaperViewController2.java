/*
 * Lays out the wallpaper view on each doLayout pass from settings that are read again every time.
 * A background inspector, created lazily through BackgroundInspectorHolder, is stacked from the
 * top together with the landscape panel. Then the screen stage is sized, and the screen shift,
 * dark glass, top cover and info panel are applied. The animator is advanced and a GL render is
 * requested last.
 */
package yo.wallpaper.view;

import app.device.display.ScreenInfo;
import app.gl.fade.SimpleFadeRenderer;
import kit.core.CloudTiming;
import kit.core.graphics.ColorSheet;
import kit.core.display.util.DisplayUtil;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.Stage;
import rs.lib.mp.engine.Engine;
import rs.lib.mp.gl.display.PlayableObject;
import rs.lib.mp.ui.style.UiManager;
import yo.app.view.InfoPanel;
import yo.host.config.info.InfoPanelConfig;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.ui.inspector.classic.ClassicInspector;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.settings.InspectorSettings;
import yo.wallpaper.model.settings.WallpaperSettings;

public class WallpaperViewController2 extends BaseWallpaperView {

	private BackgroundInspectorHolder inspectorHolder;

	public WallpaperViewController2(Wallpaper.WallpaperEngine engine) {
		super(engine);
	}

	@Override
	protected void createControllers() {
		inspectorHolder = new BackgroundInspectorHolder(engine.getModelHolder());
	}


	@Override
	protected void doBeforeChildrenDispose() {
		if (inspectorHolder != null) {
			// Clearing the holder makes every later doLayout call return at once.
			inspectorHolder = null;
		}
		super.doBeforeChildrenDispose();
	}

	@Override
	protected void doLayout() {
		if (inspectorHolder == null) return;

		Stage stage = engine.getScreenController().getStage();

		UiManager uiManager = stage.getUiManager();
		float scale = uiManager.scale;

		float CLASSIC_INSPECTOR_MARGIN_LANDSCAPE = 90 * scale;
		float CLASSIC_INSPECTOR_MARGIN_X = 10 * scale;

		// Vertical cursor for the top stack. For scale 2, y starts at 180, and an inspector 100
		// tall moves it to 180 + 100 + 5 = 285 for the landscape panel.
		float y = CLASSIC_INSPECTOR_MARGIN_LANDSCAPE;
		
		float gap = 2.5f * scale;
		
		boolean inspectorVisible = InspectorSettings.isInspectorVisible();
		
		ClassicInspector inspector = inspectorHolder.getInspector();
		// The inspector is built and added to the hud only the first time it is wanted. After that
		// it is only shown or hidden.
		if (inspectorVisible && inspector == null) {
			inspector = inspectorHolder.createInspector();
			hud.addChild(inspector);
		}
		if (inspector != null) inspector.setVisible(inspectorVisible);
		
		if (inspectorVisible) {
			inspector.validate();
    		// Right-aligned inside the margin: a view width of 1080, scale 2 and an inspector
    		// width of 300 give x = floor(1080 - 20 - 300) = 760.
    		inspector.setX((float)Math.floor(getWidth() - CLASSIC_INSPECTOR_MARGIN_X - inspector.getWidth()));
			inspector.setY((float)Math.floor(y));
			y += inspector.getHeight() + gap;
		}
		
		if (landscapePanel != null) {
			landscapePanel.validate();
			landscapePanel.setX((int)(getWidth() / 2 - landscapePanel.getWidth() / 2));
			landscapePanel.setY(y);
		}
		
		if (hudBackground.isVisible()) {
			hudBackground.validate();
			hudBackground.setX((float)Math.floor((getWidth() / 2 - hudBackground.getWidth() / 2)));
			hudBackground.setY((float)Math.floor((getHeight() / 2 - hudBackground.getHeight() / 2)));
		}

		WallpaperScreenController wc = engine.getScreenController();
		int width = stage.getPixelWidth();
		int height = stage.getPixelHeight();
		Landscape landscape;
		// A zero-sized stage ends the pass here, before the stage, covers and info panel are laid
		// out and before a render is requested.
		if (width == 0 || height == 0) {
			CloudTiming.log("WallpaperViewController.doLayout(), stage.width=" + width + ", stage.height=" + height);
			return;
		}

		// The top cover is shown only with a dark status bar background and no dark glass. It is
		// filled with color 0 at alpha 1 and is 82 scaled pixels tall.
		boolean needSkyDivider = WallpaperSettings.isDarkStatusBarBackground() && !WallpaperSettings.isDarkGlass();
		SimpleFadeRenderer topCover = getTopCover();
		DisplayUtil.toggleChild(this, topCover, needSkyDivider);
		if (needSkyDivider) {
			ColorTransformUtils.setColor(topCover.requestColorTransform(), 0, 1.0f);
			topCover.applyColorTransform();
			topCover.setSize(width,(int)(scale * 82f));
		}

		// screen
		PlayableObject screenStage = wc.screen.yostage;
        screenStage.setSize(width, height);
		landscape = this.yostage.getLandscape();

        // shift
		boolean needScreenShift = WallpaperSettings.isShiftEnabled() && !isSkyOrOcean(landscape);
		topInset = 0;
		if (needScreenShift) {
			topInset = computeScreenTop();
		}
		this.yostage.getContext().setScreenTopY(topInset);
		animateOffset(darkGlassSuppressed ? 0: -topInset);
		DisplayUtil.toggleChild(stageContainer, stageCover, needScreenShift);
		// stageCover sits just below the stage and is topInset tall, with its source y at the
		// stage height minus topInset. A height of 1920 and a topInset of 1440 put it at y 1920
		// with source y 480.
		if (needScreenShift) {
			stageCover.setX(0);
			stageCover.setY(screenStage.getHeight());
			stageCover.setSize(getWidth(), topInset);
			stageCover.setSourceY(screenStage.getHeight() - topInset);
		}

		// darkGlass
        boolean needDarkGlass = WallpaperSettings.isDarkGlass() && !darkGlassSuppressed;
		if (needDarkGlass) {
			ColorSheet darkGlass = getDarkGlass();
			darkGlass.setSize(width, height);
			updateDarkGlassAlpha(darkGlass);
		}
		DisplayUtil.toggleChild(stageContainer, darkGlass, needDarkGlass);

        boolean isInfoPanelVisible = InfoPanelConfig.isVisible();
        InfoPanel infoPanel = this.infoPanel;
        if (isInfoPanelVisible && infoPanel.parent == null) {
            addChild(infoPanel);
        }
        infoPanel.setVisible(isInfoPanelVisible);

        if (isInfoPanelVisible) {
            infoPanel.validate();
            infoPanel.setX(0);
            infoPanel.setY((int)(height / 2));
        }

		Engine.getInstance().getAnimator().update();
		engine.glView.requestRender();
	}
	
	private int computeScreenTop() {
		int shift = -1;
		// With shift enabled, no explicit pixel value and a screen height of 2000, the shift is
		// (int)(2000 * 0.75) = 1500. A suppressed dark glass forces 0 in every case.
		if (WallpaperSettings.isShiftEnabled()) {
			shift = WallpaperSettings.getShiftPx();
			// -1 means no explicit shift, derive it from the screen
			if (shift == -1) {
				shift = (int)(ScreenInfo.getInstance().getHeight() * 0.75f);
			}
		}
		if (darkGlassSuppressed) {
			shift = 0;
		}
		return shift;
	}
}
