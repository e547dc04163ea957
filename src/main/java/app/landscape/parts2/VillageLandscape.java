package app.landscape.parts2;

import app.landscape.SettlementLandscape;
import app.landscape.parts.OzerkiBuildingPart;
import app.landscape.parts.WaterPumpPart;
import app.landscape.parts.WaterTowerPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;

/**
 * The village ("com.yowindow.village"): a house whose windows light up in the evening and whose
 * chimney smokes at meal times, a water pump turning in the wind, the water tower with the
 * place's name and a new-year garland, a distant block of flats, roosters in the morning, and a
 * heart on the house on St Valentine's day.
 */
public class VillageLandscape extends SettlementLandscape {

    @Override
    protected void doInit() {
        SpriteTreeSeasonBook book = createSeasonBook(500);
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
        ValentineHeartPart heart = new ValentineHeartPart("heart", 700);
        heart.setParallaxDistance(700);
        book.add(heart);
        WaterPumpPart waterPump = new WaterPumpPart();
        waterPump.setParallaxDistance(1200);
        book.add(waterPump);
        book.add(new DistanceTintPart("fence"));
        if (getContext().eggHuntModel.isEnabled()) book.add(new EggHuntPart());
        startSound(true);
    }
}
