/*
 * Assembles the winter valley landscape. doInit creates the view with sky and land, puts a season
 * book under the land and adds every scene part to that book with its own parallax distance. The
 * landscape owns a wind model that parts such as FirsPart and the sound controller read, plus a
 * sound controller made only when the context has a sound manager. Play changes and disposal are
 * passed on to both, and the sound controller is checked for null each time.
 */
package app.winter.landscape;

import rs.lib.mp.Range;

import yo.lib.gl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.SnowmanPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.gl.stage.sky.ClassicSkyPart;
import yo.lib.gl.stage.util.DynamicWindModel;
import yo.lib.sound.ValleySoundController;

import kit.core.util.RandomUtils;

public class WinterLandscape extends Landscape {
    /**
     * Created in doInit and read by parts through getWindModel; it is null before doInit and after
     * doDispose.
     */
    private DynamicWindModel windModel;
    /**
     * Stays null when there is no sound manager, so every use checks it first.
     */
    private ValleySoundController soundController;

    public WinterLandscape() {
    }

    /**
     * FirsPart casts its landscape to this class to reach the wind model, so this is only useful
     * after doInit.
     */
    public DynamicWindModel getWindModel() {
        return this.windModel;
    }

    protected void doContentPlay(boolean play) {
        super.doContentPlay(play);
        // The wind model is used without a null check, so content play must not change before
        // doInit or after doDispose.
        this.windModel.setPlay(play);
        if (this.soundController != null) {
            this.soundController.setPlay(play);
        }

    }

    protected void doDispose() {
        // The owned wind and sound objects are released before the base class teardown runs.
        this.windModel.dispose();
        this.windModel = null;
        if (this.soundController != null) {
            this.soundController.dispose();
            this.soundController = null;
        }

        super.doDispose();
    }

    protected void doInit() {
        LandscapeView view = new LandscapeView(this);
        // Parts below set their own parallax distances of 1000, 1200, 1500 or 2000 relative to
        // this land distance.
        view.setParallaxDistanceToLand(1200.0F);
        this.setView(view);
        ClassicSkyPart skyPart = new ClassicSkyPart("sky");
        view.addSkyPart(skyPart);
        LandPart landPart = new LandPart("land");
        view.addLandPart(landPart);
        SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
        book.setServerResidenceForNativeLandscape(this, 0);
        landPart.add(book);
        // Created before the parts that read it are added and before the sound controller that is
        // built from it.
        this.windModel = new DynamicWindModel();
        this.windModel.setContext(this.getContext());
        this.windModel.setPlay(this.isPlay());
        StaticObjectPart statics = new StaticObjectPart("front", 50.0F);
        statics.snowInWinter = true;
        statics.setParallaxDistance(1000.0F);
        book.add(statics);
        // FirsPart subscribes to the wind model on attach, so the model created above must already
        // exist.
        LandscapePart firs = new FirsPart();
        firs.setParallaxDistance(1000.0F);
        book.add(firs);
        StaticObjectPart stump = new StaticObjectPart("stump", 50.0F);
        stump.snowInWinter = true;
        stump.setParallaxDistance(1000.0F);
        book.add(stump);
        StaticObjectPart hillLeft = new StaticObjectPart("hillLeft", 500.0F);
        hillLeft.snowInWinter = true;
        hillLeft.setParallaxDistance(1200.0F);
        book.add(hillLeft);
        StaticObjectPart haystack1 = new StaticObjectPart("haystack1", 400.0F);
        book.add(haystack1);
        haystack1.setParallaxDistance(1200.0F);
        StaticObjectPart haystack2 = new StaticObjectPart("haystack2", 400.0F);
        book.add(haystack2);
        haystack2.setParallaxDistance(1200.0F);
        StaticObjectPart fence = new StaticObjectPart("fence", 350.0F);
        book.add(fence);
        fence.setParallaxDistance(1200.0F);
        // SheepPart builds no flock in winter, so in that season this part shows nothing.
        SheepPart sheep = new SheepPart();
        book.add(sheep);
        sheep.setParallaxDistance(1500.0F);
        StaticObjectPart barn = new StaticObjectPart("barn", 450.0F);
        book.add(barn);
        barn.setParallaxDistance(1200.0F);
        // WindMillPart adds its own house part at the same distance of 450, and EggHuntPart finds
        // this part's holder by the windMill name.
        WindMillPart windMill = new WindMillPart("windMill", 450.0F);
        book.add(windMill);
        windMill.setParallaxDistance(1200.0F);
        StaticObjectPart bridge = new StaticObjectPart("bridge", 1500.0F);
        bridge.snowInWinter = true;
        book.add(bridge);
        bridge.setParallaxDistance(1200.0F);
        StaticObjectPart bridgeShadow = new StaticObjectPart("bridgeShadow", 1500.0F);
        bridgeShadow.snowInWinter = true;
        book.add(bridgeShadow);
        bridgeShadow.setParallaxDistance(1200.0F);
        RiverWaterPart waterPart = new RiverWaterPart();
        book.add(waterPart);
        waterPart.setParallaxDistance(1200.0F);
        StaticObjectPart bushRight = new StaticObjectPart("riverBushRight", 400.0F);
        bushRight.snowInWinter = true;
        bushRight.setParallaxDistance(1200.0F);
        book.add(bushRight);
        StaticObjectPart bushLeft = new StaticObjectPart("riverBushLeft", 1000.0F);
        bushLeft.snowInWinter = true;
        bushLeft.setParallaxDistance(1200.0F);
        book.add(bushLeft);
        // The birds part refers to hillLeft, the name of the static hill part added earlier in
        // this book.
        BirdsPart birds = new BirdsPart(500.0F, "birds", "hillLeft");
        book.add(birds);
        birds.setParallaxDistance(1500.0F);
        birds.setVectorHeight(500.0F);
        StaticObjectPart villageHill = new StaticObjectPart("villageHill", 1500.0F);
        villageHill.snowInWinter = true;
        villageHill.setParallaxDistance(1500.0F);
        book.add(villageHill);
        // The village lights shade at distance 1500, the same as the villageHill part and their
        // shared parallax distance.
        VillageLightsPart villagePart = new VillageLightsPart("village");
        villagePart.setParallaxDistance(1500.0F);
        book.add(villagePart);
        StaticObjectPart woodland = new StaticObjectPart("woodland", 2000.0F);
        woodland.snowInWinter = true;
        woodland.setParallaxDistance(1500.0F);
        book.add(woodland);
        StaticObjectPart hillRight = new StaticObjectPart("hillRight", 1000.0F);
        hillRight.snowInWinter = true;
        hillRight.setParallaxDistance(1200.0F);
        book.add(hillRight);
        StaticObjectPart frontForest = new StaticObjectPart("hillRightFrontForest", 1000.0F);
        frontForest.snowInWinter = true;
        frontForest.setParallaxDistance(1200.0F);
        book.add(frontForest);
        StaticObjectPart forest = new StaticObjectPart("hillRightBackForest", 1800.0F);
        forest.snowInWinter = true;
        forest.setParallaxDistance(1200.0F);
        book.add(forest);
        TreesPart trees = new TreesPart();
        trees.setParallaxDistance(1200.0F);
        book.add(trees);
        SnowmanPart snowman = new SnowmanPart("snowman");
        snowman.vectorX = 250.0F;
        snowman.vectorY = 950.0F;
        snowman.setParallaxDistance(1000.0F);
        book.add(snowman);
        AirplanesPart airplanes = new AirplanesPart();
        airplanes.identityDistance = 1000.0F;
        airplanes.identityScale = 0.1F;
        airplanes.yRange = new Range(400.0F, 820.0F);
        airplanes.distanceRange = new Range(350.0F, 1100.0F);
        book.add(airplanes);
        BalloonsPart balloonsPart = new BalloonsPart("balloons", "hillRight");
        // Fiesta balloon spawns skip the screen band from 350 to 650: about 40% of draws pick
        // 0..350 and the rest 650..1280, each multiplied by the vector scale, so 300 at scale 2
        // gives 600.
        balloonsPart.fiestaSpawnScreenXRandomizer = new BalloonsPart.FiestaSpawnScreenXRandomizer(balloonsPart) {
            public float randomize() {
                float x;
                float scale;
                if (Math.random() < 0.4) {
                    x = RandomUtils.randomFloat(0.0F, 350.0F);
                    scale = WinterLandscape.this.getView().getVectorScale();
                } else {
                    x = RandomUtils.randomFloat(650.0F, 1280.0F);
                    scale = WinterLandscape.this.getView().getVectorScale();
                }

                return x * scale;
            }
        };
        // The view read here already exists because setView ran at the top; e.g. scale 2 puts the
        // ground at 1780.
        balloonsPart.setGroundLevel((float)890 * this.getView().getVectorScale());
        balloonsPart.setParallaxDistance(1500.0F);
        book.add(balloonsPart);
        DrivingWagonsPart drivingWagons = new DrivingWagonsPart();
        book.add(drivingWagons);
        drivingWagons.setParallaxDistance(2000.0F);
        // The pumpkin sits at 240, 954, close to the snowman at 250, 950.
        HalloweenPumpkinPart pumpkin = new HalloweenPumpkinPart(50.0F);
        pumpkin.setParallaxDistance(1000.0F);
        pumpkin.x = 240.0F;
        pumpkin.y = 954.0F;
        pumpkin.scaleRadiusPercent = 0.1F;
        pumpkin.identityScale = 1.0F;
        book.add(pumpkin);
        // EggHuntPart is added only when the hunt is enabled, so it runs only against an enabled
        // model.
        if(getContext().eggHuntModel.isEnabled()) book.add(new EggHuntPart());
        ValleySoundController soundController;
        // A sound controller is made only when a sound manager exists; it shares the wind model,
        // takes the current play state and starts right away.
        if (this.getContext().soundManager != null) {
            soundController = new ValleySoundController(this.getContext(), this.windModel);
            this.soundController = soundController;
            soundController.setPlay(this.isPlay());
            soundController.start();
        }

    }
}
