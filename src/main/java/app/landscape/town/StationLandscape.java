package app.landscape.town;

import app.landscape.SettlementLandscape;
import rs.lib.mp.task.LoadTaskGroup;
import yo.lib.gl.effects.flag.FlagPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.town.car.CarStreet;
import yo.lib.gl.town.street.Street;
import yo.lib.gl.town.street.StreetLane;
import yo.lib.gl.town.street.StreetLife;

/**
 * The station ("com.yowindow.station"): the station building with its clock, name board, doors
 * and the national flag (raised on the national day), plain houses beside it, trains passing
 * behind, and the station square with cars and dog walkers. The trains' art (TrainLoadTask) is
 * preloaded with the landscape.
 */
public class StationLandscape extends SettlementLandscape {
    private TrainLoadTask trainLoadTask;

    @Override
    protected void doInit() {
        SpriteTreeSeasonBook book = createSeasonBook(170);
        trainLoadTask = new TrainLoadTask(this);
        book.add(new TrainPart(trainLoadTask, "rails", 400));
        book.add(new PlainHouse("houseLeft", 260));
        book.add(new PlainHouse("houseRight", 260));
        book.add(new DoorHouse("station", 170));
        FlagPart flag = new FlagPart("flag", 170);
        flag.vectorY = 60;
        book.add(flag);
        StaticObjectPart square = new StaticObjectPart("square", 150);
        square.snowInWinter = true;
        book.add(square);
        Street[] streets = {new Street(-60, 1340, 165), new CarStreet(-120, 1400, 140, new StreetLane(130, 2), new StreetLane(145, 1))};
        book.add(new StreetLife("street", new float[]{1156, 170, 1060, 300}, 170, streets, null));
        if (getContext().eggHuntModel.isEnabled()) book.add(new EggHuntPart());
        startSound(false);
    }

    @Override
    protected void doContributePreloadTask(LoadTaskGroup group) {
        group.add(trainLoadTask);
    }
}
