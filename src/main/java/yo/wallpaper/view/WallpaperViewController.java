/*
 * Lays out the HUD and the screen overlays from current settings on each layout pass. doLayout
 * stacks the optional inspector and the landscape panel below the status bar and centres the
 * location info. It then sizes the top cover, vertical shift, stage cover, dark glass and info
 * panel against the stage's pixel size, flushes the GL queue and requests a render. Layout does
 * nothing until createControllers has made the inspector controller, and it stops after the HUD
 * part when the stage has zero width or height.
 */
package yo.wallpaper.view;

import app.host.display.DisplayInfo;

import rs.lib.mp.Logger;
import kit.core.display.util.DisplayUtil;

import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.Stage;
import rs.lib.mp.thread.ThreadManager;
import rs.lib.mp.gl.display.PlayableObject;

import yo.app.view.InfoPanel;
import yo.app.view.landscape.LandscapePanel;
import yo.host.config.info.InfoPanelConfig;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.ui.inspector.phone.PhoneInspector;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.settings.InspectorSettings;
import yo.wallpaper.model.settings.WallpaperSettings;

import app.gl.fade.SimpleFadeRenderer;
import kit.core.graphics.ColorSheet;

public class WallpaperViewController extends BaseWallpaperView {

	private BackgroundInspectorController inspectorController;

	public WallpaperViewController(Wallpaper.WallpaperEngine engine)
	{
		super(engine);
	}

	/**
	 * Returns -1 when shift is off. Otherwise a stored shift px wins; without one, the display's
	 * default shift is used, or 0 when the stage has no status bar.
	 */
	private int computeTopInset() {
		int topInset = -1;
		if (WallpaperSettings.isShiftEnabled()) {
			topInset = WallpaperSettings.getShiftPx();
			if (topInset == -1) {
				DisplayInfo displayInfo = DisplayInfo.getInstance();
				topInset = (int)(displayInfo.getDefaultShiftPx() * 1.0f);
				if (!getStage().hasStatusBar())
					topInset = 0;
			}
		}
		return topInset;
	}

	@Override
	protected void createControllers() {
		inspectorController = new BackgroundInspectorController(engine.getMomentModelHolder());
	}

	@Override
	protected void doBeforeChildrenDispose() {
		if(inspectorController != null) {
			// Clearing the controller makes any later doLayout return at its first check.
			inspectorController = null;
		}
		super.doBeforeChildrenDispose();
	}

	@Override
    protected void doLayout() {
        if (inspectorController == null) {
            return;
        }
        Stage stage = this.engine.getScreenController().getStage();
        float scale = stage.getUiManager().dpiScale;
        float inspectorPaddings = 2.5f * scale;
        // With dpiScale 2 the padding is 5 px and the panel starts at topMargin + 5 + 112.5; for
        // example, topMargin 48 gives 165.5.
        float panelY = this.topMargin + inspectorPaddings + (1.125f * 50) * scale;
        boolean inspectorIsVisible = InspectorSettings.isInspectorVisible();
        PhoneInspector inspector = this.inspectorController.getInspector();
        // The inspector is created on the first layout that needs it; when the setting later turns
        // off it is only hidden, not removed.
        if (inspectorIsVisible && inspector == null) {
            inspector = this.inspectorController.createInspector();
            this.hud.addChild(inspector);
        }
        if (inspector != null)
            inspector.setVisible(inspectorIsVisible);
        if (inspectorIsVisible) {
            float inspectorWidth;
            // Validated before its height is read, so the panel below is pushed down by the
            // inspector's current height plus one padding.
            inspector.validate();
            inspector.setX(inspectorPaddings);
            inspector.setY((float) Math.floor(panelY));
            inspectorWidth = getWidth() - inspectorPaddings * 2;
            inspector.setWidth(inspectorWidth);
            panelY += inspector.getHeight() + inspectorPaddings;
        }
        LandscapePanel panel = this.landscapePanel;
        if (panel != null) {
            // Centred horizontally and truncated to whole pixels.
            panel.setX((int) (getWidth() / 2.0f - panel.getWidth() / 2.0f));
            panel.setY(panelY);
        }
        LocationInfoView hudBackground = this.hudBackground;
        if (hudBackground.isVisible()) {
            hudBackground.validate();
            hudBackground.setX((float) Math.floor(getWidth() / 2.0f - hudBackground.getWidth() / 2.0f));
            hudBackground.setY((float) Math.floor(getHeight() / 2.0f - hudBackground.getHeight() / 2.0f));
        }
        int stageWidth = stage.getPixelWidth();
        int stageHeight = stage.getPixelHeight();
        // With no pixel size yet, the overlays are left untouched and no render is requested.
        if (stageWidth == 0 || stageHeight == 0) {
            Logger.warn("WallpaperViewController.doLayout(), stage.width=" + stageWidth + ", stage.height=" + stageHeight);
            return;
        }
        // The status bar cover shows only when dark glass is off; its height is 82 scaled by dpi.
        boolean enableTopCover = WallpaperSettings.isDarkStatusBarBackground() && !WallpaperSettings.isDarkGlass();
        SimpleFadeRenderer topCover = getTopCover();
        DisplayUtil.toggleChild(this, topCover, enableTopCover);
        if (enableTopCover) {
            ColorTransformUtils.setColor(topCover.requestColorTransform(), 0, 1.0f);
            topCover.applyColorTransform();
            topCover.setSize(stageWidth, (int) (82 * scale));
        }
        Landscape landscape = this.yostage.getLandscape();
        boolean shiftEnabled = false;
        // Shift applies only with the setting on, a status bar present, and a landscape other than
        // sky or ocean.
        if (WallpaperSettings.isShiftEnabled () && getStage().hasStatusBar() && !isSkyOrOcean(landscape)) {
            shiftEnabled = true;
        }
        WallpaperScreenController controller = this.engine.getScreenController();
        int topInset = 0;
        if (shiftEnabled) {
            topInset = computeTopInset();
        }
        this.topInset = topInset;
        // The context learns the shifted top, and the container slides up by topInset unless dark
        // glass is suppressed; for example, topInset 120 animates y to -120.
        this.yostage.getContext().setScreenTopY((float) this.topInset);
        animateOffset(this.darkGlassSuppressed ? 0 : -this.topInset);
        PlayableObject screenStage = controller.screen.yostage;
        screenStage.setSize((float) stageWidth, (float) stageHeight);
        // When shifted, the cover sits right below the stage and copies its bottom topInset rows
        // into the gap the upward slide leaves; for example, height 2000 and inset 120 draws
        // source rows from 1880 at y 2000.
        DisplayUtil.toggleChild(this.stageContainer, stageCover, shiftEnabled);
        if (shiftEnabled) {
            stageCover.setX(0.0f);
            stageCover.setY((float) screenStage.getHeight());
            stageCover.setSize((float) getWidth(), (float) this.topInset);
            stageCover.setSourceY((float) (screenStage.getHeight() - this.topInset));
        }
        // Dark glass is sized to the full stage and retinted on every layout while enabled, and it
        // is toggled out of the tree when disabled.
        boolean enableDarkGlass = WallpaperSettings.isDarkGlass() && !this.darkGlassSuppressed;
        if (enableDarkGlass) {
            ColorSheet glass = getDarkGlass();
            glass.setSize((float) stageWidth, (float) stageHeight);
            updateDarkGlassAlpha(glass);
        }
        DisplayUtil.toggleChild(this, this.darkGlass, enableDarkGlass);
        boolean infoPanelVisible = InfoPanelConfig.isVisible();
        InfoPanel infoPanel = this.infoPanel;
        // The info panel is added once, then only its visibility changes; when visible it is
        // placed at half the stage height.
        if (infoPanelVisible && infoPanel.parent == null) {
            addChild(infoPanel);
        }
        infoPanel.setVisible(infoPanelVisible);
        if (infoPanelVisible) {
            infoPanel.validate();
            infoPanel.setX(0.0f);
            infoPanel.setY((int) (stageHeight / 2.0f));
        }
        // Flushes the queued GL thread work, then asks for a frame so the new layout is drawn.
        getThreadController().getQueue().flush();
        this.engine.glView.requestRender();
    }
}
