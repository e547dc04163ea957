/*
 * Drives thunder for a landscape context. While play is requested and the current weather has
 * active thunder, a timer repeatedly triggers bursts of Thunderbolts with random delay, lifetime,
 * power and distance. Each bolt's flash and finish callbacks recompute the overall power, which is
 * the strongest flashing bolt. A change in power calls the context's onThunderChange, and the four
 * signals relay bolt start, flash and finish. Play state is re-evaluated through setPlay and
 * onMomentModelChange, and dispose stops all bolts and detaches the timer listener.
 */
package yo.lib.gl.stage.landscape.context;

import java.util.ArrayList;

import kit.core.CloudTiming;
import kit.core.util.RandomUtils;
import common.engine.util.StringUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import rs.lib.mp.FloatRange;
import rs.lib.mp.Logger;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.math.MathUtils;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.audio.SoundPool2;
import rs.lib.mp.time.Timer;

import yo.lib.gl.stage.landscape.context.thunder.Thunderbolt;
import yo.lib.gl.stage.landscape.context.thunder.ThunderboltEvent;

public final class ThunderModel {
    /**
     * Bolt distance range; distance is mapped to fade-out time and sound volume.
     */
    private static final float MIN_DISTANCE = 1.0f;

    private static final float MAX_DISTANCE = 5.0f;

    private final LandscapeContext model;
    public Signal<ThunderboltEvent> onStart;
    public Signal<ThunderboltEvent> onFlashStart;
    public Signal<ThunderboltEvent> onFlashEnd;
    public Signal<ThunderboltEvent> onFinish;

    /**
     * Rounded to an int, so a burst has 1, 2 or 3 bolts.
     */
    private final FloatRange nBoltsRange;
    /**
     * Pause between bursts in milliseconds, before scaling by CloudTiming.timeScale.
     */
    private final FloatRange myThunderDelayRange;
    private final FloatRange boltStartRange;
    private final FloatRange boltLifetimeRange;
    private final FloatRange powerRange;
    private boolean isPlay = false;
    private boolean isDisposed;
    private final Timer timer;
    private SoundPool2 soundPool;
    private ArrayList<Thunderbolt> bolts;
    private final EventListener<Event> onTick;
    private final Thunderbolt.Callback onThunderboltFlashStart;
    private final Thunderbolt.Callback onThunderboltFlashEnd;
    private final Thunderbolt.Callback onThunderboltFinish;
    private float power;

    public ThunderModel(LandscapeContext model) {
        this.myThunderDelayRange = new FloatRange(5000.0f, 15000.0f);
        this.nBoltsRange = new FloatRange(1.0f, 3.0f);
        this.boltStartRange = new FloatRange(200.0f, 700.0f);
        this.boltLifetimeRange = new FloatRange(100.0f, 300.0f);
        this.powerRange = new FloatRange(0.4f, 1.0f);
        this.onStart = new Signal<>();
        this.onFlashStart = new Signal<>();
        this.onFlashEnd = new Signal<>();
        this.onFinish = new Signal<>();

        // The initial delay is replaced by igniteThunderTimer before the timer is started.
        this.timer = new Timer(1000L, 0);
        this.bolts = new ArrayList<>();
        this.onTick = new EventListener<>() {
            @Override
            public void onEvent(Event event) {
                startThunder();
            }
        };
        this.model = model;
        this.timer.onTick.add(this.onTick);
        this.onThunderboltFlashStart = new Thunderbolt.Callback() {
            @Override
            public void run(Thunderbolt bolt) {
                Intrinsics.checkNotNullParameter(bolt, "bolt");
                updateThunderboltPower();
                ThunderboltEvent event = new ThunderboltEvent(ThunderboltEvent.FLASH_START, bolt);
                onFlashStart.dispatch(event);
            }
        };
        this.onThunderboltFlashEnd = new Thunderbolt.Callback() {
            @Override
            public void run(Thunderbolt bolt) {
                Intrinsics.checkNotNullParameter(bolt, "bolt");
                updateThunderboltPower();
                ThunderboltEvent event = new ThunderboltEvent(ThunderboltEvent.FLASH_END, bolt);
                onFlashEnd.dispatch(event);
            }
        };
        this.onThunderboltFinish = new Thunderbolt.Callback() {
            @Override
            public void run(Thunderbolt bolt) {
                Intrinsics.checkNotNullParameter(bolt, "bolt");
                // A bolt missing from the current list is only logged, with no event. This happens
                // when stopThunder has already swapped in a new list.
                int index = bolts.indexOf(bolt);
                if (index == -1) {
                    Logger.log("ThunderModel.onThunderboltFinish(), bolt not found, bolt.uin=" + bolt.getUin());
                    return;
                }
                bolts.remove(index);
                updateThunderboltPower();
                ThunderboltEvent event = new ThunderboltEvent(ThunderboltEvent.FINISH, bolt);
                onFinish.dispatch(event);
            }
        };
    }

    /**
     * Takes the largest power among bolts that are flashing, or 0 if none are. For example,
     * flashing 0.5 and 0.9 with a non-flashing 1.0 gives 0.9.
     */
    private final float computeThunderboltPower() {
        float max = 0.0f;
        int ourCount = bolts.size();

        for (int i = 0; i < ourCount; i++) {
            Thunderbolt bolt = bolts.get(i);
            if (bolt.isFlash() && bolt.getPower() > max) {
                max = bolt.getPower();
            }
        }
        return max;
    }

    private final void igniteThunderTimer() {
        float delay = RandomUtils.randomFloat(this.myThunderDelayRange);
        // Delay is scaled and floored, so 10000 ms at timeScale 0.5 gives 5000 ms.
        this.timer.setDelay((long) Math.floor(delay * CloudTiming.timeScale));
        this.timer.start();
    }

    private final void startThunder() {
        // When paused it returns before igniteThunderTimer, so no new delay is set for the next
        // burst.
        if (CloudTiming.paused) {
            return;
        }

        SoundPool2 soundPool = this.soundPool;
        if (soundPool != null)
        soundPool.setPlaying(true);

        // Rounding makes 1 and 3 half as likely as 2: [1,1.5) gives 1, [1.5,2.5) gives 2 and
        // [2.5,3] gives 3.
        int nBolts = MathKt.roundToInt(RandomUtils.randomFloat(this.nBoltsRange));

        // Every bolt's pan is this value jittered by up to ±0.4 and clamped to [-1,1]. For
        // example, 0.8 + 0.3 = 1.1 becomes 1.0.
        float firstBoltPan = RandomUtils.randomFloat(-1.0f, 1.0f);

        for (int i = 0; i < nBolts; i++) {

            long delay = (long) Math.floor(RandomUtils.randomFloat(this.boltStartRange) * CloudTiming.timeScale);
            float initialPower = RandomUtils.randomFloat(this.powerRange);

            long lifetimeMs = (long) Math.floor(RandomUtils.randomFloat(this.boltLifetimeRange) * CloudTiming.timeScale);

            // distance between 1 and 5
            float thunderDistance = RandomUtils.randomFloat(MIN_DISTANCE, MAX_DISTANCE);

            // Distance maps linearly, so a near bolt (1) fades in 50 ms at full volume and a far
            // one (5) fades in 200 ms at 0.1. Distance 3 gives 125 ms and volume 0.55.
            long fadeOutMs = (long) MathUtils.map(thunderDistance, MIN_DISTANCE, MAX_DISTANCE, 50.0f, 200.0f);

            float soundVolume = MathUtils.map(thunderDistance, MIN_DISTANCE, MAX_DISTANCE, 1.0f, 0.1f);

            Thunderbolt bolt = new Thunderbolt(initialPower, delay, lifetimeMs, fadeOutMs);

            float pan = Math.min(1.0f, Math.max(-1.0f, firstBoltPan + RandomUtils.randomFloat(-0.4f, 0.4f)));
            bolt.pan = pan;

            SoundPool2 pool = this.soundPool;
            // Only the first bolt of a burst carries sound. It uses the shared first pan rather
            // than its own jittered pan.
            if (pool != null && i == 0) {
                bolt.setSoundPool(pool);
                bolt.setSoundPath("yolib/thunder-" + StringUtil.Companion.formatInt(RandomUtils.randomInt(1, 5)));
                bolt.setSoundVolume(soundVolume);
                bolt.setSoundPan(firstBoltPan);
            }

            bolt.setOnFlashStart(this.onThunderboltFlashStart);
            bolt.setOnFlashEnd(this.onThunderboltFlashEnd);
            bolt.setOnFinish(this.onThunderboltFinish);
            // The bolt is added before onStart and start(), so listeners already see it in
            // getBolts and its callbacks can find it.
            bolts.add(bolt);
            ThunderboltEvent event = new ThunderboltEvent(ThunderboltEvent.START, bolt);
            this.onStart.dispatch(event);
            bolt.start();
        }

        // Re-arms the timer with a fresh random pause for the next burst.
        igniteThunderTimer();
    }

    private final void stopThunder() {
        // Iterates a copy, so callbacks that change the bolts list during dispose do not disturb
        // the loop.
        ArrayList arrayList = new ArrayList(bolts.size());
        arrayList.addAll(bolts);
        for (int i = 0; i < arrayList.size(); i++) {
            Thunderbolt bolt = (Thunderbolt)arrayList.get(i);
            bolt.dispose();
        }

        this.bolts = new ArrayList();
        this.timer.stop();
        SoundPool2 soundPool = this.soundPool;
        if (soundPool != null) {
            soundPool.setPlaying(false);
            soundPool.dispose();
            this.soundPool = null;
        }

        // With no bolts left the power computes to 0, so a context still showing a flash is
        // notified.
        updateThunderboltPower();
    }

    private final void updateThunderboltPower() {
        float power = computeThunderboltPower();
        // Notifies the context only when the maximum actually changes.
        if (this.power == power) {
            return;
        }

        this.power = power;
        this.model.onThunderChange();
    }

    private final void validatePlay() {
        // Thunder plays only when setPlay(true) was called and the moment's weather reports active
        // thunder.
        boolean good = this.model.momentModel.getWeather().sky.thunder.isActive();
        boolean play = isPlay && good;
        // A running timer serves as the "currently playing" state, so a call that matches it does
        // nothing.
        if (this.timer.isRunning() == play) {
            return;
        }
        if (play) {
            SoundManager soundManager = this.model.soundManager;
            // The sound pool is created only if a sound manager exists, and is kept while playing.
            if (soundManager != null && this.soundPool == null) {
                this.soundPool = new SoundPool2(soundManager);
            }
            startThunder();
        } else {
            stopThunder();
        }
    }

    public final void dispose() {
        // The flag makes later onMomentModelChange calls return without re-evaluating play.
        this.isDisposed = true;
        stopThunder();
        this.timer.onTick.remove(this.onTick);
        SoundPool2 soundPool = this.soundPool;
        if (soundPool != null) {
            soundPool.dispose();
            this.soundPool = null;
        }
    }

    /**
     * Alpha is half the power, plus 0.2 above 0.8. Power 0.6 gives 0.3 and power 0.9 gives 0.65.
     */
    public final float findFlashCoverAlpha() {
        float alpha = this.power * 0.5f;
        if (this.power > 0.8f) {
            alpha += 0.2f;
            if (alpha > 1) {
                alpha = 1.0f;
            }
        }
        return alpha;
    }

    /**
     * Returns the live list, which stopThunder replaces with a new one.
     */
    public final ArrayList<Thunderbolt> getBolts() {
        return this.bolts;
    }

    public final float getPower() {
        return this.power;
    }

    /**
     * True while at least one bolt is flashing with positive power.
     */
    public final boolean isFlash() {
        return this.power > 0;
    }

    public final void onMomentModelChange(DataEvent event) {
        if (this.isDisposed) {
            return;
        }
        validatePlay();
    }

    public final void setPlay(boolean isPlay) {
        if (this.isPlay == isPlay) {
            return;
        }
        this.isPlay = isPlay;
        validatePlay();
    }
}
