package yo.lib.gl.effects.water.real;

import app.texture.Texture;
import kit.base.render.ScreenTexture;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * The ocean's water surface, drawn by the GPU (here the renderer stand-in, which draws nothing)
 * from the view's screen texture (the sky mirrored in it) and the wave texture that
 * {@link WaterLayerLoadTask} loads. Its waves follow the wind: the wave strength is the
 * normalised wind speed of the weather, and the wave phase moves on the frame ticker while the
 * landscape plays. Once the ocean sound is loaded the layer owns its controller and plays it
 * while the landscape context plays.
 */
public class WaterLayer extends DisplayObject {
    public static final Companion Companion = new Companion();
    /**
     * Wave periods per second at full wind; the waves never stop completely.
     */
    private static final float WAVE_SPEED = 0.5f;
    final LandscapeContext context;
    private ScreenTexture screenTexture;
    private Texture waveTexture;
    private OceanSoundController soundController;
    private float waveStrength;
    private float wavePhase;
    private final EventListener<Event> onContextChange = e -> {
        LandscapeContextDelta delta = (LandscapeContextDelta) ((DataEvent) e).data;
        if (delta.all || delta.weather) {
            updateWind();
        }
    };
    private final EventListener<Event> onPlayChange = e -> updatePlay();
    private final EventListener<Event> onTick = e -> tick();

    public WaterLayer(LandscapeView view) {
        context = view.getContext();
        context.onChange.add(onContextChange);
        context.getOnPlayChange().add(onPlayChange);
        context.ticker30.onTick.add(onTick);
        updateWind();
    }

    public void setScreenTextureObject(ScreenTexture value) {
        screenTexture = value;
    }

    public ScreenTexture getScreenTextureObject() {
        return screenTexture;
    }

    public Texture getWaveTexture() {
        return waveTexture;
    }

    void setWaveTexture(Texture value) {
        waveTexture = value;
    }

    /**
     * How rough the sea is, 0 (calm) to 1 (storm), from the wind speed.
     */
    public float getWaveStrength() {
        return waveStrength;
    }

    public OceanSoundController getSoundController() {
        return soundController;
    }

    public void setSoundController(OceanSoundController value) {
        if (soundController != null) {
            soundController.dispose();
        }
        soundController = value;
        updatePlay();
    }

    private void updateWind() {
        float speed = context.getWeather().wind.speed.getValue();
        waveStrength = Float.isNaN(speed) ? 0 : Companion.normalizeWindSpeed(speed);
    }

    private void updatePlay() {
        if (soundController != null) {
            soundController.setPlay(context.isPlay());
        }
    }

    private void tick() {
        float seconds = context.ticker30.deltaMs / 1000f;
        wavePhase = (wavePhase + seconds * WAVE_SPEED * (0.2f + waveStrength)) % 1;
    }

    @Override
    protected void doDispose() {
        context.onChange.remove(onContextChange);
        context.getOnPlayChange().remove(onPlayChange);
        context.ticker30.onTick.remove(onTick);
        if (soundController != null) {
            soundController.dispose();
            soundController = null;
        }
        if (waveTexture != null) {
            waveTexture.dispose();
            waveTexture = null;
        }
        super.doDispose();
    }

    public static final class Companion {
        /**
         * Wind at and above this speed (m/s) makes the roughest sea.
         */
        private static final float MAX_WIND_SPEED = 15;

        private Companion() {
        }

        /**
         * The wind speed (m/s) as 0 (calm) to 1 (MAX_WIND_SPEED and more).
         */
        public float normalizeWindSpeed(float speed) {
            return Math.max(0, Math.min(1, Math.abs(speed) / MAX_WIND_SPEED));
        }
    }
}
