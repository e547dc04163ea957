/*
 * Draws snow as GL points from one direct buffer of per-flake data, four floats per flake, which
 * build fills and the vertex shader animates from a single elapsed time. Setting a new size,
 * density or mode drops the buffer and invalidates the ValidateAction, which calls build. Changes
 * to enabled or visibility only invalidate it. doInit must run before rendering, since it creates
 * the shader and starts the clock. doRender advances the clock only while playing, and it passes
 * time, wind, size and colour as uniforms on each frame.
 */
package yo.lib.gl.stage.cover.snow;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.host.display.DisplayInfo;
import app.texture.Texture;
import kit.app.display.RenderObject;
import kit.core.CloudTiming;
import rs.lib.mp.action.ValidateAction;
import rs.lib.mp.shader.ShaderProgram;

/**
 * Falling snow: one batch of point flakes whose fall and wind drift the vertex shader computes from
 * the time. The flakes are made again when the size, density or mode change; wind, play and the
 * colour vector are read every frame. Mode "sleet" gives smaller flakes that fall faster.
 */
public class SnowSheet extends RenderObject {
    private static final float PIXELS_PER_METER = 70f;
    /**
     * Each flake's y moves by its fall speed times t, wrapped over the height and centred on 0.
     * For example, with height 400, y 100, speed 84 and t 5 s: (100 + 420) mod 400 = 120, and
     * minus 200 gives -80. x adds wind times t and an 8-pixel sine sway, then wraps over the width
     * the same way.
     */
    private static final String VS = "attribute vec4 aFlake;uniform mat4 uMVMatrix;uniform vec4 uData;void main() {"
            + "float t = uData.x;float y = mod(aFlake.y + aFlake.w * t, uData.w) - uData.w / 2.0;"
            + "float x = mod(aFlake.x + uData.y * t + 8.0 * sin(t + aFlake.x), uData.z) - uData.z / 2.0;"
            + "gl_Position = uMVMatrix * vec4(x, y, 1, 1);gl_PointSize = aFlake.z;}";
    private static final String FS = "precision mediump float;uniform sampler2D uTexture;uniform vec4 uColor;"
            + "void main() {gl_FragColor = texture2D(uTexture, gl_PointCoord) * uColor;}";
    private final Texture texture;
    private final float[] colorVector = {1, 1, 1, 1};
    /**
     * This is a density-independent scale, so at 320 dpi it is 2.
     */
    private final float dpiScale = DisplayInfo.dpi / 160f;
    private final ValidateAction validateAction = new ValidateAction(this::build, "SnowSheet");
    private ShaderProgram shader;
    private FloatBuffer flakes;
    private int flakeCount;
    private int width;
    private int height;
    private float density = 1;
    private String mode;
    private float windSpeedMs;
    private boolean play;
    private boolean enabled = true;
    private long time;
    private long prevTime;

    public SnowSheet(Texture texture) {
        this.texture = texture;
    }

    /**
     * The light multiplied into the flakes: red, green, blue, alpha.
     */
    public float[] getColorVector() {
        return colorVector;
    }

    public void setDensity(float density) {
        if (this.density != density) {
            this.density = density;
            rebuild();
        }
    }

    public void setMode(String mode) {
        // The compare handles null, so setting the same mode, or null twice, does not rebuild.
        if (mode == null ? this.mode != null : !mode.equals(this.mode)) {
            this.mode = mode;
            rebuild();
        }
    }

    public void setWindSpeedMs(float windSpeedMs) {
        this.windSpeedMs = windSpeedMs;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    /**
     * This only invalidates. Disabling keeps the built flakes, and enabling again builds only if
     * they were dropped in the meantime.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            validateAction.invalidate();
        }
    }

    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            rebuild();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (isVisible() != visible) {
            super.setVisible(visible);
            if (visible) {
                validateAction.invalidate();
            }
        }
    }

    private void rebuild() {
        flakes = null;
        validateAction.invalidate();
    }

    /**
     * Per flake: x and y over the sheet, point size, fall speed in pixels per second. Runs while
     * enabled and visible, when the flakes were dropped.
     */
    private void build() {
        if (!enabled || !isVisible() || flakes != null || width == 0 || height == 0) {
            return;
        }
        boolean sleet = "sleet".equals(mode);
        float scale = dpiScale * (sleet ? 0.6f : 1f);
        // The count grows with the area in density-independent pixels, capped at 20000. For
        // example, 1080 x 1920 at dpiScale 3 with density 1 gives 2073600 x 0.0005 / 9 = 115.2, so
        // 116 flakes.
        flakeCount = Math.min(20000, (int) Math.ceil(width * height * 0.0005f * density / (dpiScale * dpiScale)));
        float[] v = new float[flakeCount * 4];
        for (int i = 0; i < v.length; i += 4) {
            float near = (float) Math.random();
            v[i] = (float) Math.random() * width;
            v[i + 1] = (float) Math.random() * height;
            v[i + 2] = (3 + 6 * near) * scale;
            // Nearer flakes are both larger and faster. At dpiScale 1 and near 0.5, snow falls 1.2
            // x 70 = 84 pixels per second and sleet falls 280.
            v[i + 3] = (sleet ? 4f : 1.2f) * (0.5f + near) * PIXELS_PER_METER * dpiScale;
        }
        // glVertexAttribPointer with a client-side buffer needs direct memory in native byte
        // order.
        flakes = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        flakes.put(v).position(0);
    }

    @Override
    protected void doDispose() {
        enabled = false;
        validateAction.dispose();
        super.doDispose();
    }

    @Override
    public void doInit() {
        shader = new ShaderProgram(renderer, VS, FS);
        prevTime = (long) (System.currentTimeMillis() / CloudTiming.timeScale);
        validateAction.invalidate();
    }

    @Override
    public void doRender(float[] matrix) {
        if (!isVisible() || flakes == null || !texture.isLoaded()) {
            return;
        }
        long now = (long) (System.currentTimeMillis() / CloudTiming.timeScale);
        // Time advances only while playing, but prevTime always moves on, so a pause freezes the
        // flakes and they do not jump when play resumes.
        if (play) {
            time += now - prevTime;
        }
        prevTime = now;
        texture.bind(0);
        shader.use();
        shader.setUniformMatrix4fv("uMVMatrix", matrix, 1);
        float wind = windSpeedMs * PIXELS_PER_METER * dpiScale;
        shader.setUniform4fv("uData", new float[]{time / 1000f, wind, width, height}, 1);
        shader.setUniform4fv("uColor", new float[]{colorVector[0], colorVector[1], colorVector[2], colorVector[3] * getAlpha()}, 1);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int id = shader.getAttribLocation("aFlake");
        GLES20.glEnableVertexAttribArray(id);
        // The stride of 16 is four floats of four bytes each, which matches aFlake's vec4.
        GLES20.glVertexAttribPointer(id, 4, GLES20.GL_FLOAT, false, 16, flakes.position(0));
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, flakeCount);
        GLES20.glDisableVertexAttribArray(id);
    }
}
