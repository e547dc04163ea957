/*
 * Builds small scenes on a TownHost at a given date and hour and checks single effects. Parts or
 * effect objects are attached to the host's land or to containers made by container. Time passes
 * through host.idle, GL work through GlTest.idle, and taps through host.tap. Played sounds and
 * private fields are read through Robolectric's SoundPool shadow and ReflectionHelpers, so the
 * field names used here must match the classes. Each test creates its own host, and tearDown
 * disposes it.
 */
package yo.lib.gl.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.landscape.parts2.EggHuntPart;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.engine.gl.TouchPath;
import rs.lib.mp.texture.GlTest;
import yo.host.server.LocalServer;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.fir.Fir;
import yo.lib.gl.effects.flag.FlagPart;
import yo.lib.gl.effects.newyearTree.NewyearTreePart;
import yo.lib.gl.effects.valentine.ValentineHeart;
import yo.lib.gl.effects.water.real.GeometricWaves;
import yo.lib.gl.effects.water.real.InteractiveRipple;
import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.town.TownHost;

/**
 * Jobs E1, E2, E4 and E5 on a test landscape host: eggs, the new-year tree, the flag, the
 * valentine heart, firs in the wind, water ripples.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    private TownHost host;

    @After
    public void tearDown() {
        host.dispose();
    }

    private static DisplayObjectContainer container(String name, String... children) {
        // Gives an effect the named children it looks up; these children draw nothing of their
        // own.
        DisplayObjectContainer c = new DisplayObjectContainer();
        c.name = name;
        for (String child : children) {
            DisplayObject d = new DisplayObject();
            d.name = child;
            c.addChild(d);
        }
        return c;
    }

    @Test
    public void aTapFindsTheEggHidesItAndRingsTheBell() throws Exception {
        host = new TownHost(2024, 3, 2, 12);
        // The egg hunt is enabled before start.
        host.context.eggHuntModel.setEnabled(true);
        host.start();
        // The ground is added to the land first; after the part is added, its first child is
        // expected to be an EggActor.
        DisplayObjectContainer ground = container("ground_mc");
        ((DisplayObjectContainer) host.land.dob).addChild(ground);
        host.land.add(new EggHuntPart());
        EggActor egg = (EggActor) ground.getChildAt(0);
        assertTrue(egg.isVisible());
        host.tap(egg);
        assertTrue(host.context.eggHuntModel.getEgg(0).isFound());
        assertFalse(egg.isVisible());
        // The pool is read from its private field pool, and its shadow counts playbacks per sound
        // path.
        SoundPool pool = ReflectionHelpers.getField(host.context.getSoundPool(), "pool");
        assertEquals(1, shadowOf(pool).getPathPlaybacks(host.sound.getSoundPath("yolib/bike_bell-01")).size());
    }

    @Test
    public void valentineHeartIsLitInTheDark() throws Exception {
        host = new TownHost(2024, 1, 14, 12);
        host.start();
        DisplayObjectContainer c = container("heart", "light_on", "light_off", "glow");
        new ValentineHeart(host.context, 100).attach(c);
        // Moves the host to hour 22, then idles 100 ms so the heart updates before the checks.
        host.setTime(2024, 1, 14, 22);
        host.idle(100);
        assertTrue(c.getChildByNameOrNull("light_on").isVisible() && c.getChildByNameOrNull("glow").isVisible());
        assertFalse(c.getChildByNameOrNull("light_off").isVisible());
        host.setTime(2024, 1, 15, 12);
        host.idle(100);
        assertFalse(c.getChildByNameOrNull("light_on").isVisible());
        assertTrue(c.getChildByNameOrNull("light_off").isVisible());
    }

    @Test
    public void newYearTreeLampsShineAndATapInTheDarkPutsOutItsStar() throws Exception {
        host = new TownHost(2024, 11, 24, 18);
        // Added before start, and the tree may appear only after renderer work, so it is polled
        // for up to 20 renderer idles.
        host.land.add(new NewyearTreePart(270, "tree", null));
        host.start();
        DisplayObjectContainer tree = null;
        for (int i = 0; i < 20 && tree == null; i++) {
            GlTest.idle(host.renderer);
            tree = (DisplayObjectContainer) ((DisplayObjectContainer) host.land.dob).getChildByNameOrNull("newyearTree");
        }
        // The lamps pulse on a 15 s period, each lit a tenth of it at its own phase.
        boolean lit = false;
        // 30 × 500 ms = 15 s, one full period, so every lamp's lit phase falls inside the loop.
        for (int i = 0; i < 30 && !lit; i++) {
            host.idle(500);
            for (DisplayObject lamp : ((DisplayObjectContainer) tree.getChildByNameOrNull("garland")).getChildren()) {
                // A lamp counts as lit when entry 3 of its color transform is above zero.
                lit |= lamp.requestColorTransform()[3] > 0;
            }
        }
        assertTrue(lit);
        DisplayObject star = tree.getChildByNameOrNull("starNight");
        assertTrue(star.isVisible());
        host.tap(tree);
        assertFalse(star.isVisible());
    }

    private FlagPart flagOnThePole() throws Exception {
        host = new TownHost("5128581", 2024, 6, 4, 12);
        // An 8 × 4 PNG written where the flag image is read from under the local server folder;
        // the test that needs the image missing deletes this file.
        File file = new File(LocalServer.getDir(), "appdata/flag/256/us.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FlagPart part = new FlagPart("flag", 300);
        // The distance the flag travels; the raise test expects it to end at y −40.
        part.vectorY = 40;
        LandscapePart pole = new LandscapePart("pole") {
            @Override
            protected DisplayObject doCreateDob() {
                // The pole's display object has a child named flag for the part to use.
                return container("pole", "flag");
            }
        };
        pole.add(part);
        host.land.add(pole);
        // The host is not started here, so each test decides how the landscape gets attached.
        return part;
    }

    @Test
    public void flagIsRaisedToThePoleTopOnTheNationalDay() throws Exception {
        FlagPart part = flagOnThePole();
        host.start();
        // The flag starts at y 0, and after 2 s it is at −40, the negative of vectorY.
        assertEquals(0, part.getFlag().getY(), 0);
        host.idle(2000);
        assertEquals(-40, part.getFlag().getY(), 0);
    }

    @Test
    public void flagAttachedWhileItsImageLoadsWaitsForIt() throws Exception {
        FlagPart part = flagOnThePole();
        // The preload starts but is not awaited, so attach runs while the image is still loading
        // and no flag exists yet.
        host.landscape.createPreloadTask().start();
        host.context.getStage().addChild(host.landscape);
        host.landscape.attach();
        assertNull(part.getFlag());
        host.idle(600);
        // 600 ms of main looper time plus one renderer idle let the load finish and the flag
        // appear.
        GlTest.idle(host.renderer);
        assertNotNull(part.getFlag());
    }

    @Test
    public void aMissingFlagImageLeavesAPoleWithoutAFlagAndTheLandscapeLoads() throws Exception {
        FlagPart part = flagOnThePole();
        // The image is deleted before start; start must still complete and leave no flag.
        new File(LocalServer.getDir(), "appdata/flag/256/us.png").delete();
        host.start();
        assertNull(part.getFlag());
    }

    @Test
    public void firBendsWithTheWindOnceItPlays() throws Exception {
        host = new TownHost(2024, 1, 14, 12);
        host.start();
        DisplayObjectContainer c = container("fir", "spray");
        // Driven by the context's ticker30, with a wind of 8 set before play begins.
        Fir fir = new Fir(c, host.context.ticker30, false, host.context.newYearMonitor);
        fir.setWindSpeedMs(8);
        fir.setPlay(true);
        host.idle(1000);
        // After one second the container must have rotated to a positive angle.
        assertTrue(c.getRotation() > 0);
    }

    @Test
    public void aTouchOnTheWaterStartsARippleAndTheGeometricWavesRun() throws Exception {
        host = new TownHost(2024, 6, 10, 12);
        host.start();
        WaterLayer water = new WaterLayer(host.view);
        water.setSize(400, 300);
        ((DisplayObjectContainer) host.land.dob).addChild(water);
        host.tap(water);
        InteractiveRipple ripple = ReflectionHelpers.getField(water, "ripple");
        TouchPath touch = ReflectionHelpers.getField(ripple, "touch");
        // Every value in the touch path must lie in 0..1, so touch positions are stored relative
        // to the layer.
        for (float v : touch.toArray()) {
            assertTrue(v >= 0 && v <= 1);
        }
        host.idle(100);
        GlTest.idle(host.renderer);
        // After an idle and a renderer pass, the ripple has consumed the touch flag and the
        // geometric waves have loaded.
        assertFalse(ReflectionHelpers.<Boolean>getField(ripple, "newTouchAvailable"));
        assertTrue(((GeometricWaves) ReflectionHelpers.getField(water, "geometricWaves")).isLoaded());
    }
}
