/*
 * Checks the town's street life against the host clock. It covers how many cars a given hour
 * starts with and that they leave and are replaced. It also checks that dog walkers arrive and
 * leave as dog and man pairs, and that the death ghost appears only on the last day of October.
 * start builds the host at the given date and hour and adds street life, with optional ghost
 * points, before starting it.
 */
package yo.lib.gl.town.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yo.lib.gl.effects.halloween.Ghost;
import yo.lib.gl.stage.landscape.LandscapePoint;
import yo.lib.gl.town.TownHost;
import yo.lib.gl.town.car.Car;
import yo.lib.gl.town.dog.Dog;
import yo.lib.gl.town.man.Man;

@RunWith(RobolectricTestRunner.class)
public class StreetLifeTest {
    private TownHost host;

    @After
    public void tearDown() {
        host.dispose();
    }

    private void start(int month, int day, float hour, LandscapePoint[] ghostPoints) throws Exception {
        host = new TownHost(2024, month, day, hour);
        host.addStreetLife(ghostPoints);
        host.start();
    }

    @Test
    public void carsFillTheStreetToTheHourlyCountAndKeepDriving() throws Exception {
        // At 19.5 hours the street starts with five cars; after a minute each of them is disposed,
        // yet new cars keep the street occupied.
        start(5, 12, 19.5f, null);
        List<Car> cars = host.find(Car.class);
        assertEquals(5, cars.size());
        host.idle(60000);
        for (Car car : cars) {
            assertTrue(car.isDisposed());
        }
        assertFalse(host.find(Car.class).isEmpty());
    }

    @Test
    public void nightStreetHasOneCar() throws Exception {
        // At 3 hours the street holds a single car.
        start(5, 12, 3, null);
        assertEquals(1, host.find(Car.class).size());
    }

    @Test
    public void dogWalkersComeAndGo() throws Exception {
        start(5, 12, 12, null);
        // Polls in one-second steps for up to 250 seconds until a dog shows up.
        for (int i = 0; i < 250 && host.find(Dog.class).isEmpty(); i++) {
            host.idle(1000);
        }
        List<Dog> dogs = host.find(Dog.class);
        List<Man> men = host.find(Man.class);
        assertFalse(dogs.isEmpty());
        // Each dog comes with a man, so the two counts match.
        assertEquals(dogs.size(), men.size());
        host.idle(60000);
        for (Dog dog : dogs) {
            assertTrue(dog.isDisposed());
        }
        for (Man man : men) {
            assertTrue(man.isDisposed());
        }
    }

    @Test
    public void deathWalksOnlyOnHalloween() throws Exception {
        start(9, 30, 20, new LandscapePoint[]{new LandscapePoint(150, Float.NaN, 800)});
        assertTrue(host.find(Ghost.class).isEmpty());
        // With months counted from zero, 9, 30 is October 30, when no ghost exists, and 9, 31 is
        // October 31; the short idle lets the host react to the new date.
        host.setTime(2024, 9, 31, 20);
        host.idle(100);
        List<Ghost> ghosts = host.find(Ghost.class);
        assertEquals(1, ghosts.size());
        assertEquals("death", ghosts.get(0).name);
    }
}
