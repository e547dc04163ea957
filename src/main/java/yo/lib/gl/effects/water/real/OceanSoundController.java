/*
 * Plays three looping ocean sounds whose mix follows the wind speed in the landscape's weather.
 * The loops start silent. doPlay and doRun pass the play and run state to all three loops and
 * recompute volumes when both are on. updateStageListener subscribes onLandscapeContextChange to
 * the context's onChange only while the controller is running and playing, so weather changes
 * remix the volumes only then. LoadTask loads the three files as a sound pack, marks the pack as
 * used before it starts, and on success builds a running controller from the loaded pool and id
 * map.
 */
package yo.lib.gl.effects.water.real;

import android.media.SoundPool;

import java.util.Map;

import app.core.resource.appdata.AppdataVersion;
import kit.base.sound.LoopSound;
import app.core.sound.SoundController;
import app.core.sound.SoundPackTask;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import rs.lib.mp.Platform;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.engine.gl.TexCoords;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.task.LoadTaskEvent;

import weather.lib.model.state.current.wind.WindState;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.model.appdata.AppdataRepository;
import yo.lib.model.repository.YoRepository;

public final class OceanSoundController extends SoundController {
    private final LandscapeContext landscapeContext;

    private final SoundPool pool;
    private final Map<String, Integer> map;
    private final LoopSound loop1;
    private final LoopSound loop2;
    private final LoopSound loop3;

    public OceanSoundController(LandscapeContext landscapeContext, SoundPool pool, Map<String, Integer> map) {
        // The base class needs a sound manager, so a context without one fails construction with
        // an IllegalStateException.
        super(requireSoundManager(landscapeContext));

        this.landscapeContext = landscapeContext;
        this.pool = pool;
        this.map = map;

        // MapsKt.getValue throws NoSuchElementException if any of the three file names is missing
        // from the id map.
        this.loop1 = new LoopSound(getSoundManager(), pool, MapsKt.getValue(map, "ocean1.ogg").intValue());
        this.loop2 = new LoopSound(getSoundManager(), pool, MapsKt.getValue(map, "ocean2.ogg").intValue());
        this.loop3 = new LoopSound(getSoundManager(), pool, MapsKt.getValue(map, "ocean3.ogg").intValue());
        // The loops stay silent until updateVolume first runs.
        this.loop1.setVolume(0.0f);
        this.loop2.setVolume(0.0f);
        this.loop3.setVolume(0.0f);

        this.loop1.setPlay(isPlay());
        this.loop2.setPlay(isPlay());
        this.loop3.setPlay(isPlay());
    }

    private static final SoundManager requireSoundManager(LandscapeContext landscapeContext) {
        SoundManager soundManager = landscapeContext.soundManager;
        if (soundManager != null) {
            return soundManager;
        }
        throw new IllegalStateException("Required value was null.");
    }

    @Override
    public void doDispose() {
        this.loop1.dispose();
        this.loop2.dispose();
        this.loop3.dispose();

        // Bound reference to onLandscapeContextChange; equal instances identify the same listener
        final class ContextChangeListener extends FunctionReferenceImpl implements Function1 {
            ContextChangeListener(OceanSoundController oceanSoundController) {
                super(1, oceanSoundController, OceanSoundController.class, "onLandscapeContextChange", "onLandscapeContextChange(Lrs/lib/mp/event/DataEvent;)V", 0);
            }

            @Override
            public Object invoke(Object event) {
                invoke((DataEvent) event);
                return Unit.INSTANCE;
            }

            public final void invoke(DataEvent event) {
                ((OceanSoundController) this.receiver).onLandscapeContextChange(event);
            }
        }
        // Called whether or not the listener was ever added.
        this.landscapeContext.onChange.remove(new ContextChangeListener(this));
    }

    @Override
    public void doPlay(boolean play) {
        this.loop1.setPlay(play);
        this.loop2.setPlay(play);
        this.loop3.setPlay(play);
        // The listener state follows the new play state, and volumes are recomputed only if the
        // controller is also running.
        updateStageListener();
        if (play) {
            if (isRun()) {
                updateVolume();
            }
        }
    }

    @Override
    public void doRun(boolean run) {
        this.loop1.setRun(run);
        this.loop2.setRun(run);
        this.loop3.setRun(run);
        if (run) {
            if (isPlay()) {
                updateVolume();
            }
        }
        updateStageListener();
    }

    public final LandscapeContext getLandscapeContext() {
        return this.landscapeContext;
    }

    public final Map<String, Integer> getMap() {
        return this.map;
    }

    public final SoundPool getPool() {
        return this.pool;
    }

    public final void onLandscapeContextChange(DataEvent event) {
        updateVolume();
    }

    public final void updateStageListener() {
        // Listening is needed only while the controller both runs and plays.
        boolean needListener = isRun() && isPlay();

        // Bound reference to onLandscapeContextChange; equal instances identify the same listener
        final class StageListener extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object event) {
                invoke((DataEvent) event);
                return Unit.INSTANCE;
            }

            public final void invoke(DataEvent event) {
                ((OceanSoundController) this.receiver).onLandscapeContextChange(event);
            }

            StageListener(OceanSoundController oceanSoundController) {
                super(1, oceanSoundController, OceanSoundController.class, "onLandscapeContextChange", "onLandscapeContextChange(Lrs/lib/mp/event/DataEvent;)V", 0);
            }
        }

        // Returns early when the subscription already matches, so the listener is never added
        // twice.
        if (needListener == this.landscapeContext.onChange.has(new StageListener(this))) {
            return;
        }
        if (needListener) {
            this.landscapeContext.onChange.add(new StageListener(this));
        } else {
            this.landscapeContext.onChange.remove(new StageListener(this));
        }
    }

    public final void updateVolume() {
        WindState wind = this.landscapeContext.getWeather().wind;

        // An invalid wind speed counts as calm, giving pow = 0; otherwise the normalized speed is
        // raised to the power 1.5.
        float pow = (float) Math.pow(wind.speed.isValid() ? WaterLayer.normalizeWindSpeed(wind.speed.getValue()) : 0.0f, 1.5f);
        // For pow in 0..1, midFactor peaks at 1 when pow is 0.5 and falls to 0 at both ends.
        float midFactor = 1.0f - Math.abs(pow - 0.5f) * 2.0f;
        float calmFactor = (1.0f - midFactor * 0.8f) * 1.0f;
        // At pow 0: calmFactor is 1, loop1 gets 0.2 times a factor of at least 0.5, and loop2 and
        // loop3 get 0. At pow 0.5: loop2 gets 0.24 and loop3 gets 0.1. At pow 1: only loop3
        // sounds, at volume 1.
        this.loop1.setVolume((1.0f - pow) * calmFactor * 0.2f * Math.max(TexCoords.MAPPER.quantize(10.0f * pow), 0.5f));
        this.loop2.setVolume(midFactor * 1.0f * 0.8f * 0.3f);
        this.loop3.setVolume(calmFactor * pow * 1.0f);
    }

    /**
     * Loads the ocean sound pack; its result is read through getSoundController after the task
     * finishes.
     */
    public static final class LoadTask extends SoundPackTask {
        private OceanSoundController soundController;
        private final LandscapeContext context;

        public LoadTask(LandscapeContext context, SoundManager soundManager) {
            // The three file names are the keys the controller constructor later looks up in the
            // loaded id map.
            super(soundManager, AppdataVersion.FACTORY.create(3, 3, 0), new String[]{"ocean1.ogg", "ocean2.ogg", "ocean3.ogg"}, "ocean_sound_pack", 0, "http://appdata.example/water", "appdata/water");
            this.context = context;
        }

        private final void markFileUsage() {
            // Checks the calling thread before the repository is touched.
            Platform.getThreadController().checkThread();
            long ageMs = AppdataRepository.TEXTURE_EXPIRATION_AGE_MS;
            // Marks the pack file as used, with the texture expiration age.
            YoRepository.INSTANCE.getAppDataRepository().markFileUsage("water/ocean_sound_pack_0", ageMs);
        }

        @Override
        protected void doFinish(LoadTaskEvent loadEvent) {
            super.doFinish(loadEvent);
            // On failure soundController stays null.
            if (isSuccess()) {
                OceanSoundController oceanSoundController = new OceanSoundController(this.context, getPool(), getMap());
                // The new controller starts running at once, and its loops take their play state
                // from the base class.
                oceanSoundController.setRun(true);
                this.soundController = oceanSoundController;
            }
        }

        @Override
        protected void doStart() {
            markFileUsage();
            super.doStart();
        }

        public final LandscapeContext getContext() {
            return this.context;
        }

        public final OceanSoundController getSoundController() {
            return this.soundController;
        }

        public final void setSoundController(OceanSoundController oceanSoundController) {
            this.soundController = oceanSoundController;
        }
    }
}
