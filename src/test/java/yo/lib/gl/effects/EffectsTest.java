package yo.lib.gl.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.landscape.parts2.EggHuntPart;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.valentine.ValentineHeart;
import yo.lib.gl.town.TownHost;

/**
 * Jobs E1, E2 and E5 on a test landscape host (London): eggs, the valentine heart.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    private TownHost host;

    @After
    public void tearDown() {
        host.dispose();
    }

    private static DisplayObjectContainer container(String name, String... children) {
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
        host.context.eggHuntModel.setEnabled(true);
        host.start();
        DisplayObjectContainer ground = container("ground_mc");
        ((DisplayObjectContainer) host.land.dob).addChild(ground);
        host.land.add(new EggHuntPart());
        EggActor egg = (EggActor) ground.getChildAt(0);
        assertTrue(egg.isVisible());
        host.tap(egg);
        assertTrue(host.context.eggHuntModel.getEgg(0).isFound());
        assertFalse(egg.isVisible());
        SoundPool pool = ReflectionHelpers.getField(host.context.getSoundPool(), "pool");
        assertEquals(1, shadowOf(pool).getPathPlaybacks(host.sound.getSoundPath("yolib/bike_bell-01")).size());
    }

    @Test
    public void valentineHeartIsLitInTheDark() throws Exception {
        host = new TownHost(2024, 1, 14, 12);
        host.start();
        DisplayObjectContainer c = container("heart", "light_on", "light_off", "glow");
        new ValentineHeart(host.context, 100).attach(c);
        host.setTime(2024, 1, 14, 22);
        host.idle(100);
        assertTrue(c.getChildByNameOrNull("light_on").isVisible() && c.getChildByNameOrNull("glow").isVisible());
        assertFalse(c.getChildByNameOrNull("light_off").isVisible());
        host.setTime(2024, 1, 15, 12);
        host.idle(100);
        assertFalse(c.getChildByNameOrNull("light_on").isVisible());
        assertTrue(c.getChildByNameOrNull("light_off").isVisible());
    }
}
