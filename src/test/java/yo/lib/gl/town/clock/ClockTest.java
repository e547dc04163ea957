/*
 * Checks a clock part placed on a hand-built clock display object in a town host: at the host's
 * local time its handles turn to the matching angles, and a tap on the clock raises one
 * openAlarmClock host event.
 */
package yo.lib.gl.town.clock;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import yo.lib.gl.stage.landscape.LandscapeHostEvent;
import yo.lib.gl.town.TownHost;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    private TownHost host;
    private DisplayObjectContainer clock;

    @Before
    public void setUp() throws Exception {
        host = new TownHost(2024, 5, 12, 3.25f);
        host.start();
        clock = new DisplayObjectContainer();
        clock.name = "clock";
        // degrees looks each handle up by these names, so a misspelled name makes
        // getChildByNameOrNull return null and the test fail with an exception.
        for (String name : new String[]{"face", "hour_handle", "minute_handle"}) {
            DisplayObject d = new DisplayObject();
            d.name = name;
            d.setSize(40, 40);
            clock.addChild(d);
        }
        ((DisplayObjectContainer) host.land.dob).addChild(clock);
        host.land.add(new ClockPart("clock", 170));
    }

    @After
    public void tearDown() {
        host.dispose();
    }

    private float degrees(String handle) {
        return (float) Math.toDegrees(clock.getChildByNameOrNull(handle).getRotation());
    }

    @Test
    public void handsShowLocalTime() {
        // At 3.25 hours the hour handle is at 3.25 × 30 = 97.5 degrees and the minute handle at 15
        // × 6 = 90.
        assertEquals(97.5f, degrees("hour_handle"), 0.01f);
        assertEquals(90f, degrees("minute_handle"), 0.01f);
        host.setTime(2024, 5, 12, 19 + 40 / 60f);
        // At 19:40 the hour angle is 19 × 30 + 20 = 590, not wrapped to one turn, and the minute
        // angle is 40 × 6 = 240.
        assertEquals(19 * 30 + 20f, degrees("hour_handle"), 0.01f);
        assertEquals(240f, degrees("minute_handle"), 0.01f);
    }

    @Test
    public void tapOpensAlarmClock() {
        ArrayList<String> events = new ArrayList<>();
        host.landscape.onHostEvent.add((Event e) -> events.add(((LandscapeHostEvent) e).getType()));
        host.tap(clock);
        assertEquals("[openAlarmClock]", events.toString());
    }
}
