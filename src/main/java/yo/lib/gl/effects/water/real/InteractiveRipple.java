/*
 * Runs a GPU ripple simulation for touches and rain on a water surface and exposes the resulting
 * normal map. init creates three shader programs and three square textures. Each update treats the
 * first two textures as alternating read and write state, runs the liquid shader into one of them,
 * then runs the normals shader from that fresh state into the third texture. onTouch projects
 * pointer positions onto the texture through a camera ray meeting the water level and records them
 * in a TouchPath, which update hands to the shader once and then drops. init must run before
 * update, getNormalTexture or dispose, because they use the arrays it fills.
 */
package yo.lib.gl.effects.water.real;

import java.util.Set;

import app.texture.Texture;

import kotlin.collections.SetsKt;

import rs.lib.mp.ShaderVersions;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.display.PointerEvent;
import rs.lib.mp.android.gl.FrameBuffer;
import rs.lib.mp.engine.gl.Quad;
import rs.lib.mp.shader.ShaderProgram;
import rs.lib.mp.engine.gl.TexCoords;
import rs.lib.mp.engine.gl.TouchPath;
import rs.lib.mp.engine.gl.Vec2;
import rs.lib.mp.engine.gl.Vec3;
import rs.lib.mp.texture.GlRenderer;

/**
 * Simulates interactive ripples on the water surface from touches and rain,
 * rendering into ping-pong textures and a normal map.
 */
public final class InteractiveRipple {
    /**
     * Fixed x of the offset returned by getBestTextureOffset.
     */
    private static final float HORIZONTAL_STRETCH = 0.5f;
    /**
     * The camera ray origin sits at z = -ORI_Z in both projection methods.
     */
    private static final float ORI_Z = 3.0f;

    /**
     * Multiplies the frame delta time before update caps the product at 1.
     */
    private static final float INTERACTIVE_TIME_SPEED = 80.0f;

    private FrameBuffer fbo;
    private ShaderProgram[] interactiveShaders;
    /**
     * Set by onTouch on down and up events and cleared at the end of each update; while false,
     * update sends an empty TouchPath, so a touch reaches the shader on one frame only.
     */
    private boolean newTouchAvailable;

    /**
     * Entries 0 and 1 are built with identical parameters so they can swap read and write roles;
     * entry 2 holds the normals and is what getNormalTexture returns.
     */
    private Texture[] interactiveData;
    private TouchPath touch;
    private int size;
    private float rainIntensity;
    private float scale;
    private float speed;
    private float damping;
    private boolean clampedCoords;
    private Vec2 offset;
    private Quad quad;
    private GlRenderer renderer;

    /**
     * Frame counter: its parity picks the read and write textures, and 0 marks the first frame for
     * the shader's is_init flag.
     */
    private int step;


    /**
     * Defaults that apply until the setters or init replace them; size is overwritten by init.
     */
    public InteractiveRipple() {
        this.quad = new Quad();
        this.size = 256;
        this.touch = new TouchPath(-1.0f);

        this.rainIntensity = -100.0f;
        this.scale = 1.0f;
        this.speed = 1.0f;
        this.damping = 0.98f;
        this.offset = new Vec2(0.0f);
    }

    /**
     * Returns the intersection of the touch ray with the water level plane in texture coordinates (approximate).
     */
    private Vec2 convertTouchToTexCoords(WaterLayer layer, FloatPoint fPoint) {
        // Maps a 0..1 pointer position to -1..1, e.g. x = 0.75 becomes 0.5.
        Vec2 screenPoint = new Vec2(fPoint.x * 2.0f - 1.0f, fPoint.y * 2.0f - 1.0f);
        screenPoint.setX(screenPoint.getX() * (layer.getResolution()[2] * 0.5f));
        // Screen y is negated, and the z component comes from the layer's params2[0] before the
        // layer rotation is applied.
        Vec3 direction = new Vec3(screenPoint.getX(), -screenPoint.getY(), layer.getParams2()[0]);
        direction.set(direction.transform(layer.getRot()));

        // Ray origin at the camera
        Vec3 origin = new Vec3(0.0f, layer.getParams()[0], -ORI_Z);

        /*
         * Intersection with the water level:
         * x' = x0 + Δx * (z0 / Δz)
         */
        direction.normalize();
        // Scales the ray's xy direction by origin.z / direction.z and adds it to the origin's xy,
        // then multiplies by -scale. For a ray whose xy direction is zero this gives (0,
        // -params[0] * scale); with an offset x of 0.5, the next line turns x = 0 into 0 - (0.5 -
        // 1) = 0.5.
        Vec2 textCoords = origin.toVec2().add(direction.toVec2().scale(origin.getZ() / direction.getZ())).scale(-this.scale);
        textCoords.setX(textCoords.getX() - (this.offset.getX() - 1.0f));
        textCoords.setY(textCoords.getY() + this.offset.getY());

        // Uses the same flag that picks the textures' wrap bits in init: coordinates are clamped
        // to 0..1 or wrapped with period 1.
        if (this.clampedCoords) {
            textCoords.setX(TexCoords.MAPPER.clamp(textCoords.getX(), 0.0f, 1.0f));
            textCoords.setY(TexCoords.MAPPER.clamp(textCoords.getY(), 0.0f, 1.0f));
        } else {
            textCoords.setX(TexCoords.MAPPER.wrap(textCoords.getX(), 1.0f));
            textCoords.setY(TexCoords.MAPPER.wrap(textCoords.getY(), 1.0f));
        }
        return textCoords;
    }

    /**
     * Releases exactly what init created; before init the arrays and renderer are null and this
     * throws a NullPointerException.
     */
    public final void dispose() {
        this.renderer.getShaderManager().releaseShader(this.interactiveShaders[0]);
        this.renderer.getShaderManager().releaseShader(this.interactiveShaders[1]);
        this.renderer.getShaderManager().releaseShader(this.interactiveShaders[2]);
        this.interactiveData[0].release();
        this.interactiveData[1].release();
        this.interactiveData[2].release();
    }


    /**
     * Applies the projection used for touches to the ray through the bottom centre of the screen,
     * with screen y = -1 and x = 0, and turns the y where it meets the water level into an offset
     * of intersectionY * scale + 1. The result has the shape that setOffset takes.
     */
    public final Vec2 getBestTextureOffset(WaterLayer waterLayer) {
        // Ray through the bottom center of the screen, intersected with the water level
        Vec3 normDirection = new Vec3(0.0f, -1.0f, waterLayer.getParams2()[0]);
        normDirection.set(normDirection.transform(waterLayer.getRot()));
        Vec3 origin = new Vec3(0.0f, waterLayer.getParams()[0], -ORI_Z);
        normDirection.normalize();
        float intersectionY = origin.getY() - normDirection.getY() * (origin.getZ() / normDirection.getZ());
        return new Vec2(HORIZONTAL_STRETCH, intersectionY * this.scale + 1.0f);
    }


    public final float getDamping() {
        return this.damping;
    }

    public final Texture getNormalTexture() {
        return this.interactiveData[2];
    }

    public final Vec2 getOffset() {
        return this.offset;
    }

    public final float getRainIntensity() {
        return this.rainIntensity;
    }

    public final float getScale() {
        return this.scale;
    }

    public final float getSpeed() {
        return this.speed;
    }

    public final void init(GlRenderer renderer, FrameBuffer fbo, int size, boolean clampedCoords, String mode) {
        this.renderer = renderer;
        this.fbo = fbo;
        this.size = size;
        this.clampedCoords = clampedCoords;

        // The single mode string becomes the only preprocessor define, shared by all three
        // shaders.
        Set<String> defines = SetsKt.setOf(mode);
        this.interactiveShaders = new ShaderProgram[]{
                renderer.getShaderManager().createShader(ShaderVersions.DEFAULT.getVersion(), renderer, "water/shaders/interactive_spring.glsl", defines),
                renderer.getShaderManager().createShader(ShaderVersions.DEFAULT.getVersion(), renderer, "water/shaders/interactive_liquid.glsl", defines),
                renderer.getShaderManager().createShader(ShaderVersions.DEFAULT.getVersion(), renderer, "water/shaders/interactive_normals.glsl", defines)
        };

        // When coordinates are not clamped, the 32 bit is added to every texture's flags.
        int wrapBits = this.clampedCoords ? 0 : 32;
        this.interactiveData = new Texture[]{
                new Texture(renderer.getGlContext(), size, size, 2, wrapBits | 1, 1),
                new Texture(renderer.getGlContext(), size, size, 2, wrapBits | 1, 1),
                new Texture(renderer.getGlContext(), size, size, 4, wrapBits | 28, 0)
        };
    }

    /**
     * A down event starts the path at the point. An up event pushes the previous current point and
     * moves current to the release point. Any other event replaces the path with an empty one
     * without raising the new-touch flag.
     */
    public final void onTouch(WaterLayer waterLayer, PointerEvent pointerEvent, FloatPoint fPoint) {
        if (pointerEvent.isDown()) {
            Vec2 texCoords = convertTouchToTexCoords(waterLayer, fPoint);

            this.touch.setCurrent(new Vec2(texCoords));
            this.touch.push(new Vec2(texCoords));
            this.newTouchAvailable = true;
        } else if (pointerEvent.isUp()) {
            Vec2 texCoords = convertTouchToTexCoords(waterLayer, fPoint);

            this.touch.push(this.touch.getCurrent());
            this.touch.setCurrent(new Vec2(texCoords));
            this.newTouchAvailable = true;
        } else {
            this.touch = new TouchPath(-1.0f);
        }
    }

    public final void setDamping(float damping) {
        this.damping = damping;
    }

    public final void setOffset(Vec2 offset) {
        this.offset = offset;
    }

    public final void setRainIntensity(float rainIntensity) {
        this.rainIntensity = rainIntensity;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Ping-pong simulation step: reads one state texture, writes the other, then builds the normal map.
     */
    public final void update(float deltaTime, float time) {
        // Step 0 reads texture 0 and writes texture 1; step 1 reads 1 and writes 0, and so on.
        int currentStep = this.step;
        int readIndex = currentStep % 2;
        int writeIndex = (currentStep + 1) % 2;
        // For example, 0.016 s * 80 * speed 1 = 1.28 is capped to 1, while 0.01 s gives 0.8.
        float scaledDeltaTime = Math.min(deltaTime * INTERACTIVE_TIME_SPEED * this.speed, 1.0f);
        this.fbo.setSize(this.size, this.size);
        this.interactiveShaders[1].use();
        // Packs the grid size, the time and the rain intensity into one vec4.
        this.interactiveShaders[1].setUniform4fv("params0", new float[]{(float) this.size, (float) this.size, time, this.rainIntensity}, 1);
        this.interactiveShaders[1].setUniform4fv("touch", (this.newTouchAvailable ? this.touch : new TouchPath(-1.0f)).toArray(), 1);

        // Sends the step, its square root and the damping together; the fourth slot is unused
        // padding.
        this.interactiveShaders[1].setUniform4fv("dt", new float[]{
                scaledDeltaTime,
                (float) Math.sqrt(scaledDeltaTime),
                this.damping,
                0.0f
        }, 1);

        this.interactiveShaders[1].setUniform1i("is_init", this.step == 0 ? 1 : 0);
        this.fbo.bind();
        // Writes the new state into the texture that was not read this frame, while the old state
        // is sampled from unit 0 by a full-screen quad.
        this.fbo.attachTexture(0, this.interactiveData[writeIndex], true);
        this.interactiveData[readIndex].bind(0);
        this.quad.draw(new FloatRect(-1.0f, -1.0f, 2.0f, 2.0f), new FloatRect(0.0f, 0.0f, 1.0f, 1.0f));
        this.fbo.unbind();
        // The normals pass reads the state just written, on unit 1, and replaces texture 2.
        this.interactiveShaders[2].use();
        this.interactiveShaders[2].setUniform2fv("resolution", new float[]{(float) this.size, (float) this.size}, 1);
        this.fbo.bind();
        this.fbo.attachTexture(0, this.interactiveData[2], true);
        this.interactiveData[writeIndex].bind(1);
        this.quad.draw(new FloatRect(-1.0f, -1.0f, 2.0f, 2.0f), new FloatRect(0.0f, 0.0f, 1.0f, 1.0f));
        this.fbo.unbind();
        // Mipmaps are requested after the normals are rewritten, so that sampling at lower levels
        // sees this frame's data.
        this.interactiveData[2].requestMipmapsGeneration();

        this.newTouchAvailable = false;
        this.step++;
    }

}
