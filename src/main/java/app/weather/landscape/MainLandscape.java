/*
 * Builds the main landscape in doInit. It creates a LandscapeView with a classic sky, a land part
 * and a fixed skyline, then fills a season book with ground, trees, buildings, weather, birds and
 * holiday parts, each with its own parallax distance. A SoundController exists only when the
 * context has a sound manager; its play state follows doContentPlay, and it is released in
 * doDispose. Screenshot and video-capture setup use the WeatherPart created here.
 */
package app.weather.landscape;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.FloatPoint;

import shared.base.gl.display.Sprite;

import app.core.weather.landscapes.airport.buildings.BuildingLightsPart;
import app.core.weather.landscapes.airport.aircraft.UmbrellaPart;
import app.core.weather.landscapes.airport.aircraft.WeatherModel;
import app.core.weather.landscapes.airport.aircraft.WeatherPart;
import app.core.weather.landscapes.airport.extra.ExtraPart;

import yo.lib.gl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.SkyLine;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.stage.sky.ClassicSkyPart;

public class MainLandscape extends Landscape {
    /**
     * Assigned in doInit, so getWeatherModel, setupScreenshot and setupVideoCapture need doInit to
     * have run first.
     */
    private WeatherPart weatherPart;
    /**
     * Remains null when the context has no sound manager and after doDispose, which is why each
     * use checks for null.
     */
    private SoundController soundPart;

    public WeatherModel getWeatherModel() {
        return weatherPart.getModel();
    }

    @Override
    protected void doContentPlay(boolean isPlay) {
        super.doContentPlay(isPlay);
        if (soundPart != null) soundPart.setPlay(isPlay);
    }

    @Override
    protected void doDispose() {
        // The sound is stopped and released before the base class disposes the landscape.
        if (this.soundPart != null) {
            soundPart.dispose();
            soundPart = null;
        }
        super.doDispose();
    }

    @Override
    protected void doInit() {
        // The view is set on the landscape before any part is added to it.
        LandscapeView view = new LandscapeView(this);
        view.setParallaxDistanceToLand(200);
        this.setView(view);

        view.addSkyPart(new ClassicSkyPart("sky"));

        LandPart land = new LandPart("land");
        view.addLandPart(land);

        // The skyline is a polyline of 20 points from x 0 to x 960. Neighboring points that share
        // an x value, such as (150, 680) then (150, 760), form vertical steps.
        view.setSkyLine(new SkyLine(new FloatPoint[]{
                new FloatPoint(0, 680),
                new FloatPoint(150, 680),
                new FloatPoint(150, 760),
                new FloatPoint(225, 760),
                new FloatPoint(225, 620),
                new FloatPoint(328, 620),
                new FloatPoint(328, 730),
                new FloatPoint(390, 730),
                new FloatPoint(460, 740),
                new FloatPoint(460, 780),
                new FloatPoint(520, 780),
                new FloatPoint(520, 700),
                new FloatPoint(640, 700),
                new FloatPoint(640, 770),
                new FloatPoint(690, 770),
                new FloatPoint(690, 670),
                new FloatPoint(757, 670),
                new FloatPoint(757, 800),
                new FloatPoint(757, 810),
                new FloatPoint(960, 810)
        }));

        SpriteTreeSeasonBook terrainBook = new SpriteTreeSeasonBook("seasonBook");
        // The season book is registered as this landscape's native resource with index 0, and
        // every land part below is added to it.
        terrainBook.setServerResidenceForNativeLandscape(this, 0);
        land.add(terrainBook);

        AirCoveredPart groundPart = new AirCoveredPart("ground_mc", 10.0F, 250.0F);
        groundPart.snowInWinter = true;
        terrainBook.add(groundPart);
        // The parallax distance is set after add; the birds' vector height below is also set after
        // add.
        groundPart.setParallaxDistance(200);

        LandscapePart trees = new StaticObjectPart("trees_mc", 400);
        trees.setParallaxDistance(400);
        terrainBook.add(trees);

        LandscapePart chimneyPart = new ChimneyPart();
        chimneyPart.setParallaxDistance(200);
        terrainBook.add(chimneyPart);

        LandscapePart fencePart = new FencePart();
        fencePart.setParallaxDistance(200);
        terrainBook.add(fencePart);

        LandscapePart bridgePart = new BridgePart();
        bridgePart.setParallaxDistance(250);
        terrainBook.add(bridgePart);

        LandscapePart stonePart = new StonePart();
        stonePart.setParallaxDistance(250);
        terrainBook.add(stonePart);

        LandscapePart shrubPart = new ShrubPart();
        shrubPart.setParallaxDistance(200);
        terrainBook.add(shrubPart);

        terrainBook.add(new BuildingLightsPart());

        LandscapePart extraPart = new ExtraPart();
        extraPart.setParallaxDistance(280);
        terrainBook.add(extraPart);

        weatherPart = new WeatherPart();
        weatherPart.setParallaxDistance(250);
        terrainBook.add(weatherPart);

        BirdsPart birdsPart = new BirdsPart(300, "birds", "ground_mc");
        birdsPart.setParallaxDistance(300);
        terrainBook.add(birdsPart);
        birdsPart.setVectorHeight(1000);

        // The pumpkin is placed at 310, 940 with a radius scale of 0.1 and an identity scale of 1;
        // the constructor gets a distance of 200.
        HalloweenPumpkinPart pumpkinPart = new HalloweenPumpkinPart(200);
        pumpkinPart.x = 310;
        pumpkinPart.y = 940;
        pumpkinPart.scaleRadiusPercent = 0.1F;
        pumpkinPart.identityScale = 1;
        terrainBook.add(pumpkinPart);

        // The egg hunt part is added only when the model is enabled, so EggHuntPart can assume the
        // model is usable.
        if (getContext().eggHuntModel.isEnabled()) {
            terrainBook.add(new EggHuntPart());
        }

        if (getContext().soundManager != null) {
            this.soundPart = new SoundController(getContext());
            // The play state is copied before start, so the ambient loop begins muted if the
            // landscape is paused.
            this.soundPart.setPlay(isPlay());
            this.soundPart.start();
        }
    }

    @Override
    public void setupScreenshot(String assetsUri, Runnable runnable) {
        LandPart land = getView().land;
        WeatherModel weatherModel = this.weatherPart.getModel();
        UmbrellaPart umbrellaPart = weatherModel.addPart(weatherModel.getRoot(), "elParaguas");

        umbrellaPart.updateLight();
        umbrellaPart.getSprite().setFlipX(true);
        umbrellaPart.init();

        Sprite umbrella = umbrellaPart.getSprite();
        umbrella.name = "screenshot-plane";
        float vectorScale = getView().getVectorScale();
        // The position is relative to the land's centre. For example, a vector scale of 2 and a
        // land width of 1000 give x = 100 + 500 = 600 and y = -400.
        umbrella.setWorldX(50 * vectorScale + land.getWidth() / 2);
        umbrella.setWorldY(-200 * vectorScale);
        umbrella.setRotation(0.17453292F);
        umbrella.setScaleX(-1);

        // Shows the top light at half alpha so it appears in the screenshot.
        DisplayObject lightMc = umbrella.getContainer().getChildByNameOrNull("topLight_mc");
        lightMc.setVisible(true);
        lightMc.setAlpha(0.5f);

        runnable.run();
    }

    @Override
    public void setupVideoCapture(String assetsUri) {
        getWeatherModel().reset();
    }
}
