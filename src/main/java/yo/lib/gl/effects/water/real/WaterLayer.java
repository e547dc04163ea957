package yo.lib.gl.effects.water.real;

import java.util.Collections;

import app.texture.Texture;
import kit.base.render.ScreenTexture;
import rs.lib.mp.android.gl.FrameBuffer;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.gl.shader.WindOffset;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.texture.GlRenderer;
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
 * while the landscape context plays. A touch on the layer starts ripples (InteractiveRipple), and
 * the geometric waves (GeometricWaves, frames in landscape/ocean/geo_waves) are blended each frame;
 * both are GPU passes seen by a camera CAMERA_HEIGHT above the water, pitched down by PITCH.
 */
public class WaterLayer extends DisplayObject {
    /**
     * Wave periods per second at full wind; the waves never stop completely.
     */
    private static final float WAVE_SPEED = 0.5f;
    private static final float CAMERA_HEIGHT = 1;
    private static final float FOCAL_LENGTH = 1.5f;
    private static final double PITCH = Math.toRadians(15);
    private static final int RIPPLE_SIZE = 256;
    private final float[] params = {CAMERA_HEIGHT, 0, 0, 0};
    private final float[] params2 = {FOCAL_LENGTH, 0, 0, 0};
    private final float[] rot = {1, 0, 0, 0, (float) Math.cos(PITCH), (float) -Math.sin(PITCH), 0, (float) Math.sin(PITCH), (float) Math.cos(PITCH)};
    private final float[] params3 = new float[4];
    private final WindOffset windOffset = new WindOffset();
    private final InteractiveRipple ripple = new InteractiveRipple();
    private final GeometricWaves geometricWaves = new GeometricWaves();
    private float time;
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
    private final EventListener<RsMotionEvent> onTouch = e -> {
        FloatPoint p = globalToLocal(new FloatPoint(e.x, e.y));
        ripple.onTouch(this, e, new FloatPoint(p.x / getWidth(), p.y / getHeight()));
    };

    public WaterLayer(LandscapeView view) {
        context = view.getContext();
        context.onChange.add(onContextChange);
        context.getOnPlayChange().add(onPlayChange);
        context.ticker30.onTick.add(onTick);
        updateWind();
        GlRenderer renderer = (GlRenderer) context.renderer;
        FrameBuffer fbo = new FrameBuffer(renderer, RIPPLE_SIZE, RIPPLE_SIZE);
        ripple.init(renderer, fbo, RIPPLE_SIZE, false, "RIPPLES");
        ripple.setOffset(ripple.getBestTextureOffset(this));
        geometricWaves.init(renderer, fbo);
        geometricWaves.recompileShaders(Collections.emptySet());
        geometricWaves.loadAnimationData(renderer, "landscape/ocean/geo_waves");
        setInteractive(true);
        onMotion.add(onTouch);
    }

    /**
     * Width, height and width / height of the layer.
     */
    public float[] getResolution() {
        return new float[]{getWidth(), getHeight(), getWidth() / getHeight()};
    }

    /**
     * The camera height above the water.
     */
    public float[] getParams() {
        return params;
    }

    /**
     * The camera's focal length (the view ray's depth at the screen).
     */
    public float[] getParams2() {
        return params2;
    }

    /**
     * The camera's rotation (3x3, row-major): pitched down by PITCH.
     */
    public float[] getRot() {
        return rot;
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
        waveStrength = Float.isNaN(speed) ? 0 : normalizeWindSpeed(speed);
    }

    private void updatePlay() {
        if (soundController != null) {
            soundController.setPlay(context.isPlay());
        }
    }

    private void tick() {
        float seconds = context.ticker30.deltaMs / 1000f;
        wavePhase = (wavePhase + seconds * WAVE_SPEED * (0.2f + waveStrength)) % 1;
        time += seconds;
        ripple.update(seconds, time);
        params3[0] = waveStrength;
        geometricWaves.update(params3, wavePhase, windOffset);
    }

    @Override
    protected void doDispose() {
        context.onChange.remove(onContextChange);
        context.getOnPlayChange().remove(onPlayChange);
        context.ticker30.onTick.remove(onTick);
        onMotion.remove(onTouch);
        ripple.dispose();
        geometricWaves.dispose();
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

    /**
     * Wind at and above this speed (m/s) makes the roughest sea.
     */
    private static final float MAX_WIND_SPEED = 15;

    /**
     * The wind speed (m/s) as 0 (calm) to 1 (MAX_WIND_SPEED and more).
     */
    public static float normalizeWindSpeed(float speed) {
        return Math.max(0, Math.min(1, Math.abs(speed) / MAX_WIND_SPEED));
    }
}
