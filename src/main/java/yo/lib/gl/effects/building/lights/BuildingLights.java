package yo.lib.gl.effects.building.lights;

import java.util.Random;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.Timer;
import yo.lib.mp.model.location.LocationInfo;

/**
 * Lit windows of buildings. By the local hour of the moment a share of the rooms is lit (few by
 * day and deep in the night, most in the evening); which rooms are lit comes from a random order
 * of the rooms seeded by the location, and while playing a room now and then swaps its place in
 * that order with another, so lights go on and off. The lit windows take the air colour transform.
 */
public class BuildingLights extends DisplayObjectContainer {
    private static final FloatInterpolator LIT_SHARE_BY_HOUR = new FloatInterpolator(new KeyPoint[]{
            new KeyPoint(0, 0.3f), new KeyPoint(2, 0.1f), new KeyPoint(5, 0.05f), new KeyPoint(7, 0.4f),
            new KeyPoint(9, 0.1f), new KeyPoint(16, 0.1f), new KeyPoint(19, 0.7f), new KeyPoint(22, 0.6f),
            new KeyPoint(24, 0.3f)});
    private static final long SWAP_MS = 20000;

    public final BuildingWindowSheet windowSheet;
    private final Timer swapTimer = new Timer(SWAP_MS);
    private final EventListener<Event> onSwap = e -> swapRooms();
    private final EventListener<Event> onMomentChange = e -> update();
    private Random random = new Random();
    private Moment moment;
    private int[] order;
    private long seed;

    public BuildingLights(int capacity) {
        windowSheet = new BuildingWindowSheet(capacity);
        addChild(windowSheet);
        swapTimer.onTick.add(onSwap);
    }

    public void setMoment(Moment moment) {
        if (this.moment == moment) {
            update();
            return;
        }
        if (this.moment != null) {
            this.moment.onChange.remove(onMomentChange);
        }
        this.moment = moment;
        if (moment != null) {
            moment.onChange.add(onMomentChange);
        }
        update();
    }

    public void setLocationInfo(LocationInfo info) {
        long seed = info == null || info.getName() == null ? 0 : info.getName().hashCode();
        if (order != null && seed == this.seed) {
            return;
        }
        this.seed = seed;
        random = new Random(seed);
        order = null;
        update();
    }

    public void updateAirColorTransform(float[] ct) {
        windowSheet.setColorTransform(ct);
    }

    public void setPlay(boolean play) {
        swapTimer.setRunning(play);
    }

    private float getLitShare() {
        return moment == null ? 0 : (Float) LIT_SHARE_BY_HOUR.get(moment.getLocalRealHour());
    }

    private void update() {
        int count = windowSheet.getRoomCount();
        if (order == null || order.length != count) {
            order = new int[count];
            for (int i = 0; i < count; i++) {
                int j = random.nextInt(i + 1);
                order[i] = order[j];
                order[j] = i;
            }
        }
        int lit = Math.round(getLitShare() * count);
        for (int i = 0; i < count; i++) {
            windowSheet.setRoomLit(order[i], i < lit);
        }
    }

    private void swapRooms() {
        if (order == null || order.length < 2) {
            return;
        }
        int i = random.nextInt(order.length);
        int j = random.nextInt(order.length);
        int room = order[i];
        order[i] = order[j];
        order[j] = room;
        update();
    }

    @Override
    public void dispose() {
        swapTimer.onTick.remove(onSwap);
        swapTimer.dispose();
        if (moment != null) {
            moment.onChange.remove(onMomentChange);
        }
        super.dispose();
    }
}
