package app.landscape.parts2;

import app.landscape.TownSoundController;
import app.landscape.parts.OzerkiBuildingPart;
import app.landscape.parts.WaterPumpPart;
import app.landscape.parts.WaterTowerPart;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.sky.ClassicSkyPart;

/**
 * The village ("com.yowindow.village"): a house whose windows light up in the evening and whose
 * chimney smokes at meal times, a water pump turning in the wind, the water tower with the
 * place's name and a new-year garland, a distant block of flats, and roosters in the morning.
 */
public class VillageLandscape extends Landscape {
    private TownSoundController soundController;

    @Override
    protected void doInit() {
        LandscapeView view = new LandscapeView(this);
        view.setParallaxDistanceToLand(500);
        setView(view);
        view.addSkyPart(new ClassicSkyPart("sky"));
        LandPart land = new LandPart("land");
        view.addLandPart(land);
        SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
        book.setServerResidenceForNativeLandscape(this, 0);
        land.add(book);
        OzerkiBuildingPart ozerki = new OzerkiBuildingPart();
        ozerki.setParallaxDistance(1200);
        book.add(ozerki);
        DistanceTintPart hills = new DistanceTintPart("hills");
        hills.setParallaxDistance(1000);
        book.add(hills);
        WaterTowerPart waterTower = new WaterTowerPart();
        waterTower.setParallaxDistance(1200);
        book.add(waterTower);
        WindowLightsPart house = new WindowLightsPart("house");
        house.setParallaxDistance(700);
        book.add(house);
        WaterPumpPart waterPump = new WaterPumpPart();
        waterPump.setParallaxDistance(1200);
        book.add(waterPump);
        book.add(new DistanceTintPart("fence"));
        if (getContext().eggHuntModel.isEnabled()) book.add(new EggHuntPart());
        if (getContext().soundManager != null) {
            soundController = new TownSoundController(getContext(), true);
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
