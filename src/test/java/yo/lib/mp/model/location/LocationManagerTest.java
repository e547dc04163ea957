/*
 * Checks that a location selected as #home keeps that alias when the manager's home changes, while
 * its resolved id and info follow the new home and its change event reports a switch.
 */
package yo.lib.mp.model.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.mp.ContextProvider;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.EventListener;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    @Test
    public void homeAliasFollowsTheHomeLocation() {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        LocationManager manager = new LocationManager();
        // A new manager resolves #home to 2643743, whose info names London.
        assertEquals("2643743", manager.resolveId("#home"));
        Location location = new Location(manager, "test");
        location.select("#home", null);
        assertEquals("London", location.getInfo().getName());

        boolean[] switched = new boolean[1];
        // The listener keeps the switched flag of the last delta it receives.
        location.onChange.add((EventListener<DataEvent>) e -> switched[0] = ((LocationDelta) e.data).switched);
        manager.setHomeId("524901");
        assertTrue(switched[0]);
        assertEquals("#home", location.getId());
        assertEquals("524901", location.getResolvedId());
        assertTrue(location.getInfo().isCis());
    }
}
