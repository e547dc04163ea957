/*
 * Starts one texture load on the layer's renderer and ends this task the way that load ends. A
 * cancel of this task is passed on to that load.
 */
package yo.lib.gl.effects.water.real;

import app.texture.Texture;
import rs.lib.mp.pixi.LoadTask;
import rs.lib.mp.pixi.TextureLoader;

/**
 * Loads what the water layer draws with: the wave texture (landscape/ocean/waves.png, repeated),
 * given to the layer on success.
 */
public class WaterLayerLoadTask extends rs.lib.mp.task.LoadTask {
    private static final String WAVE_TEXTURE_PATH = "landscape/ocean/waves.png";
    private final WaterLayer layer;
    private LoadTask textureTask;

    public WaterLayerLoadTask(WaterLayer layer) {
        this.layer = layer;
        setName("WaterLayerLoadTask");
    }

    @Override
    protected void doStart() {
        LoadTask task = TextureLoader.load(layer.context.renderer, WAVE_TEXTURE_PATH, 34);
        // Kept for doCancel. A cancel that comes before doStart finds it null and does nothing.
        textureTask = task;
        task.onFinishSignal.add(e -> {
            if (task.isSuccess()) {
                layer.setWaveTexture((Texture) task.texture);
            }
            // This also runs when the load fails, so this task finishes then too, only without a
            // texture.
            finishAs(task);
        });
        task.start();
    }

    @Override
    protected void doCancel() {
        if (textureTask != null) {
            textureTask.cancel();
        }
    }
}
