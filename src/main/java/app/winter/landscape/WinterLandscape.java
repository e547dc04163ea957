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

/**
 * Builds every part of the valley scene. Owns the wind model and, if a sound manager exists, a
 * sound controller.
 */
public class WinterLandscape extends Landscape {
    private DynamicWindModel windModel;
    private ValleySoundController soundController;

    public WinterLandscape() {
    }

    public DynamicWindModel getWindModel() {
        return this.windModel;
    }

    protected void doContentPlay(boolean play) {
        super.doContentPlay(play);
        // windModel exists only after doInit, so play changes must not arrive before it.
        this.windModel.setPlay(play);
        if (this.soundController != null) {
            this.soundController.setPlay(play);
        }

    }

    protected void doDispose() {
        this.windModel.dispose();
        this.windModel = null;
        // The sound controller exists only if a sound manager was present at init.
        if (this.soundController != null) {
            this.soundController.dispose();
            this.soundController = null;
        }

        // Own resources are released before the base class disposes the rest.
        super.doDispose();
    }

    protected void doInit() {
        LandscapeView view = new LandscapeView(this);
        // 1200 is the land's parallax distance. Parts at 1000 sit nearer, parts at 1500 or 2000
        // farther.
        view.setParallaxDistanceToLand(1200.0F);
        this.setView(view);
        ClassicSkyPart skyPart = new ClassicSkyPart("sky");
        view.addSkyPart(skyPart);
        LandPart landPart = new LandPart("land");
        view.addLandPart(landPart);
        SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
        book.setServerResidenceForNativeLandscape(this, 0);
        landPart.add(book);
        // Created before any part attaches, because FirsPart reads getWindModel in its doAttach
        // and the sound controller takes it too.
        this.windModel = new DynamicWindModel();
        this.windModel.setContext(this.getContext());
        this.windModel.setPlay(this.isPlay());
        // The second argument is the object's distance, the same value WindMillPart passes on to
        // its house.
        StaticObjectPart statics = new StaticObjectPart("front", 50.0F);
        // Objects flagged snowInWinter get their snow variant in winter.
        statics.snowInWinter = true;
        statics.setParallaxDistance(1000.0F);
        book.add(statics);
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
        LandscapePart haystack1Part = haystack1;
        book.add(haystack1Part);
        haystack1Part.setParallaxDistance(1200.0F);
        StaticObjectPart haystack2 = new StaticObjectPart("haystack2", 400.0F);
        LandscapePart haystack2Part = haystack2;
        book.add(haystack2Part);
        haystack2Part.setParallaxDistance(1200.0F);
        StaticObjectPart fence = new StaticObjectPart("fence", 350.0F);
        LandscapePart fencePart = fence;
        book.add(fencePart);
        fencePart.setParallaxDistance(1200.0F);
        SheepPart sheep = new SheepPart();
        book.add(sheep);
        sheep.setParallaxDistance(1500.0F);
        StaticObjectPart barn = new StaticObjectPart("barn", 450.0F);
        book.add(barn);
        barn.setParallaxDistance(1200.0F);
        // The name "windMill" matches the holder EggHuntPart looks up.
        WindMillPart windMill = new WindMillPart("windMill", 450.0F);
        LandscapePart streetLightsLeft = windMill;
        book.add(streetLightsLeft);
        streetLightsLeft.setParallaxDistance(1200.0F);
        StaticObjectPart bridge = new StaticObjectPart("bridge", 1500.0F);
        LandscapePart bridgePart = bridge;
        bridge.snowInWinter = true;
        book.add(bridgePart);
        bridgePart.setParallaxDistance(1200.0F);
        StaticObjectPart bridgeShadow = new StaticObjectPart("bridgeShadow", 1500.0F);
        LandscapePart bridgeShadowPart = bridgeShadow;
        bridgeShadow.snowInWinter = true;
        book.add(bridgeShadowPart);
        bridgeShadowPart.setParallaxDistance(1200.0F);
        RiverWaterPart waterPart = new RiverWaterPart();
        LandscapePart water = waterPart;
        book.add(water);
        water.setParallaxDistance(1200.0F);
        StaticObjectPart bushRight = new StaticObjectPart("riverBushRight", 400.0F);
        LandscapePart bushRightPart = bushRight;
        bushRight.snowInWinter = true;
        bushRightPart.setParallaxDistance(1200.0F);
        book.add(bushRightPart);
        StaticObjectPart bushLeft = new StaticObjectPart("riverBushLeft", 1000.0F);
        LandscapePart bushLeftPart = bushLeft;
        bushLeft.snowInWinter = true;
        bushLeftPart.setParallaxDistance(1200.0F);
        book.add(bushLeftPart);
        // Birds refer to the "hillLeft" part by name, so that part must keep its name.
        BirdsPart birds = new BirdsPart(500.0F, "birds", "hillLeft");
        LandscapePart birdsPart = birds;
        book.add(birdsPart);
        birds.setParallaxDistance(1500.0F);
        birds.setVectorHeight(500.0F);
        StaticObjectPart villageHill = new StaticObjectPart("villageHill", 1500.0F);
        LandscapePart villageHillPart = villageHill;
        villageHill.snowInWinter = true;
        villageHillPart.setParallaxDistance(1500.0F);
        book.add(villageHillPart);
        VillageLightsPart villagePart = new VillageLightsPart("village");
        LandscapePart lights = villagePart;
        lights.setParallaxDistance(1500.0F);
        book.add(lights);
        StaticObjectPart woodland = new StaticObjectPart("woodland", 2000.0F);
        LandscapePart woodlandPart = woodland;
        woodland.snowInWinter = true;
        woodlandPart.setParallaxDistance(1500.0F);
        book.add(woodlandPart);
        StaticObjectPart hillRight = new StaticObjectPart("hillRight", 1000.0F);
        LandscapePart hillRightPart = hillRight;
        hillRight.snowInWinter = true;
        hillRightPart.setParallaxDistance(1200.0F);
        book.add(hillRightPart);
        StaticObjectPart statics1 = new StaticObjectPart("hillRightFrontForest", 1000.0F);
        LandscapePart statics1Part = statics1;
        statics1.snowInWinter = true;
        statics1Part.setParallaxDistance(1200.0F);
        book.add(statics1Part);
        StaticObjectPart forest = new StaticObjectPart("hillRightBackForest", 1800.0F);
        LandscapePart forestPart = forest;
        forest.snowInWinter = true;
        forestPart.setParallaxDistance(1200.0F);
        book.add(forestPart);
        TreesPart tr = new TreesPart();
        LandscapePart trees = tr;
        trees.setParallaxDistance(1200.0F);
        book.add(trees);
        SnowmanPart snowman = new SnowmanPart("snowman");
        snowman.vectorX = 250.0F;
        snowman.vectorY = 950.0F;
        LandscapePart snowmanPart = snowman;
        snowmanPart.setParallaxDistance(1000.0F);
        book.add(snowmanPart);
        AirplanesPart airplanes = new AirplanesPart();
        airplanes.identityDistance = 1000.0F;
        airplanes.identityScale = 0.1F;
        // Planes fly between vector y 400 and 820 at distances 350 to 1100, drawn at scale 0.1 at
        // distance 1000.
        airplanes.yRange = new Range(400.0F, 820.0F);
        airplanes.distanceRange = new Range(350.0F, 1100.0F);
        LandscapePart planes = airplanes;
        book.add(planes);
        BalloonsPart balloonsPart = new BalloonsPart("balloons", "hillRight");
        // Fiesta balloons spawn in the left band 0..350 with 40% chance, otherwise in 650..1280,
        // so 350..650 stays empty. With vectorScale 2 the bands are 0..700 and 1300..2560.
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
        // Ground level is vector y 890, scaled like the spawn x.
        balloonsPart.setGroundLevel((float)890 * this.getView().getVectorScale());
        LandscapePart balloons = balloonsPart;
        balloons.setParallaxDistance(1500.0F);
        book.add(balloons);
        DrivingWagonsPart dr = new DrivingWagonsPart();
        LandscapePart drivingWagons = dr;
        book.add(drivingWagons);
        drivingWagons.setParallaxDistance(2000.0F);
        HalloweenPumpkinPart halloweenPumpkinPart = new HalloweenPumpkinPart(50.0F);
        HalloweenPumpkinPart pumpkin = halloweenPumpkinPart;
        pumpkin.setParallaxDistance(1000.0F);
        // The pumpkin stands at 240, 954, next to the snowman at 250, 950.
        pumpkin.x = 240.0F;
        pumpkin.y = 954.0F;
        pumpkin.scaleRadiusPercent = 0.1F;
        pumpkin.identityScale = 1.0F;
        book.add(pumpkin);
        // Egg hunt is checked only at init. Enabling it later adds no part until the landscape is
        // built again.
        if(getContext().eggHuntModel.isEnabled()) book.add(new EggHuntPart());
        ValleySoundController soundController;
        // Sound is optional. The controller shares this wind model and starts at once in the
        // current play state.
        if (this.getContext().soundManager != null) {
            soundController = new ValleySoundController(this.getContext(), this.windModel);
            this.soundController = soundController;
            soundController.setPlay(this.isPlay());
            soundController.start();
        }

    }
}
