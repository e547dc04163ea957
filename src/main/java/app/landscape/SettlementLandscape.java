package app.landscape;

import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.sky.ClassicSkyPart;

/**
 * The village, the town and the station: the classic sky over a land of season content, and the
 * town sounds (TownSoundController) while the landscape plays.
 */
public abstract class SettlementLandscape extends Landscape {
    private TownSoundController soundController;

    /**
     * Makes the view (sky, land at the given parallax distance) and returns the land's season book.
     */
    protected SpriteTreeSeasonBook createSeasonBook(float parallaxDistanceToLand) {
        LandscapeView view = new LandscapeView(this);
        view.setParallaxDistanceToLand(parallaxDistanceToLand);
        setView(view);
        view.addSkyPart(new ClassicSkyPart("sky"));
        LandPart land = new LandPart("land");
        view.addLandPart(land);
        SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
        book.setServerResidenceForNativeLandscape(this, 0);
        land.add(book);
        return book;
    }

    /**
     * Starts the sounds (with roosters in the morning, if asked) when the stage has a sound manager.
     */
    protected void startSound(boolean roosters) {
        if (getContext().soundManager != null) {
            soundController = new TownSoundController(getContext(), roosters);
            soundController.setPlay(isPlay());
            soundController.start();
        }
    }

    @Override
    protected void doContentPlay(boolean play) {
        super.doContentPlay(play);
        if (soundController != null) {
            soundController.setPlay(play);
        }
    }

    @Override
    protected void doDispose() {
        if (soundController != null) {
            soundController.dispose();
            soundController = null;
        }
        super.doDispose();
    }
}
