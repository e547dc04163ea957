package yo.lib.gl.stage;

import app.texture.Texture;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.pixi.AtlasLoadTask;
import rs.lib.mp.pixi.LoadTask;
import rs.lib.mp.pixi.TextureLoader;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.task.Task;

/**
 * The textures shared by all landscapes of one GL thread (one App): the sky atlas, the shared
 * landscape sprite tree, and the single textures of the wave, overcast, stars, rainbow, rain and
 * snow. {@link #createLoadTask} makes their load tasks (once) for the renderer and groups them.
 */
public class YoCoreTexturesRepo {
    public AtlasLoadTask skyAtlasTask;
    public SpriteTreeLoadTask landscapeShareTask;
    public LoadTask waveTextureTask;
    public LoadTask overcastTextureTask;
    public LoadTask starTextureTask;
    public LoadTask rainbowTextureTask;
    public LoadTask rainTextureTask;
    public LoadTask snowTextureTask;

    public AtlasLoadTask getSkyAtlasTask() {
        return skyAtlasTask;
    }

    public LoadTask getOvercastTextureTask() {
        return overcastTextureTask;
    }

    public LoadTask getSnowTextureTask() {
        return snowTextureTask;
    }

    /**
     * A group that loads all the shared textures with the renderer.
     */
    public LoadTaskGroup createLoadTask(Renderer renderer) {
        if (skyAtlasTask == null) {
            skyAtlasTask = new AtlasLoadTask(renderer, "landscape/sky/atlas", 4);
            landscapeShareTask = new SpriteTreeLoadTask(renderer, "landscape/share/share", 4);
            waveTextureTask = TextureLoader.load(renderer, "landscape/share/wave.png", 34);
            overcastTextureTask = TextureLoader.load(renderer, "landscape/sky/overcast.png", 34);
            starTextureTask = TextureLoader.load(renderer, "landscape/sky/star.png", 2);
            rainbowTextureTask = TextureLoader.load(renderer, "landscape/sky/rainbow.png", 2);
            rainTextureTask = TextureLoader.load(renderer, "landscape/cover/rain.png", 2);
            snowTextureTask = TextureLoader.load(renderer, "landscape/cover/snow.png", 2);
        }
        LoadTaskGroup group = new LoadTaskGroup();
        group.setName("YoCoreTexturesRepo");
        for (Task task : tasks()) {
            group.add(task);
        }
        return group;
    }

    public void dispose() {
        if (skyAtlasTask == null) {
            return;
        }
        for (Task task : tasks()) {
            task.cancel();
            if (task instanceof LoadTask && ((LoadTask) task).texture != null) {
                ((Texture) ((LoadTask) task).texture).dispose();
            }
            task.dispose();
        }
    }

    private Task[] tasks() {
        return new Task[]{skyAtlasTask, landscapeShareTask, waveTextureTask, overcastTextureTask, starTextureTask, rainbowTextureTask, rainTextureTask, snowTextureTask};
    }
}
