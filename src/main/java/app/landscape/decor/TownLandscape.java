package app.landscape.decor;

import app.landscape.SettlementLandscape;
import app.house.ClassicHousePart;
import app.landscape.buildinglights.KupchinoLights;
import app.landscape.buildinglights.OzerkiLights;
import app.landscape.decor.model.LightModel;
import yo.lib.gl.effects.newyearTree.NewyearTreePart;
import yo.lib.gl.stage.landscape.LandscapePoint;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.town.car.CarStreet;
import yo.lib.gl.town.street.Street;
import yo.lib.gl.town.street.StreetLane;
import yo.lib.gl.town.street.StreetLife;

/**
 * The town ("com.yowindow.town"): a street of a northern city before a classic house with its
 * clock, doors, chimney smoke and new-year garlands, a new-year tree with them, a porch lamp lit
 * with the room behind it, a statue of a chimney sweep (an angel at Christmas), a poster stand,
 * and the lit windows of the blocks of flats behind; cars, dog walkers and, on Halloween, Death
 * on the street.
 */
public class TownLandscape extends SettlementLandscape {

    @Override
    protected void doInit() {
        SpriteTreeSeasonBook book = createSeasonBook(310);
        NightLightsPart nightLights = new NightLightsPart("nightLights");
        nightLights.setParallaxDistance(1500);
        book.add(nightLights);
        book.add(new KupchinoLights());
        book.add(new BuildingLightsPart("buildings"));
        book.add(new OzerkiLights());
        StaticObjectPart secondLine = new StaticObjectPart("secondLine", 310);
        secondLine.snowInWinter = true;
        book.add(secondLine);
        ClassicHousePart house = new ClassicHousePart("house");
        book.add(house);
        // The porch lamp burns while the room of both doors (w14) is lit.
        book.add(new LightPart("porchLight", new LightModel(house, "w14")));
        book.add(new GarlandPart2("statue"));
        book.add(new PosterPart("poster"));
        book.add(new DayContentPart());
        NewyearTreePart tree = new NewyearTreePart(300, "newyearTree", "ground");
        tree.vectorX = 240;
        tree.vectorY = 1030;
        book.add(tree);
        StaticObjectPart ground = new StaticObjectPart("ground", 200);
        ground.snowInWinter = true;
        book.add(ground);
        Street[] streets = {new Street(-60, 1340, 300), new CarStreet(-120, 1400, 240, new StreetLane(230, 2), new StreetLane(255, 1))};
        LandscapePoint[] ghostPoints = {new LandscapePoint(330, Float.NaN, 290), new LandscapePoint(880, Float.NaN, 290)};
        book.add(new StreetLife("street", new float[]{1030, 310, 1180, 170}, 310, streets, ghostPoints));
        if (getContext().eggHuntModel.isEnabled()) book.add(new EggHuntPart());
        startSound(false);
    }
}
