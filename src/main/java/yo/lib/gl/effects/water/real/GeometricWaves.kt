/*
 * Renders an animated wave height field into a 256×256 data texture, drawing it from 64 frame
 * textures that are loaded asynchronously. Call init first, then recompileShaders, before update
 * or dispose, because both need the lateinit renderer and shader. Each update maps the phase to
 * two consecutive frames and binds them to texture units 0 and 1. It passes the blend fraction and
 * the other parameters as uniforms, then draws a full-target quad into the data texture through
 * the shared framebuffer.
 */
package yo.lib.gl.effects.water.real

import android.opengl.GLES20
import app.texture.Texture
import rs.lib.mp.ContextProvider
import rs.lib.mp.texture.GlRenderer
import rs.lib.mp.android.gl.FrameBuffer
import rs.lib.mp.engine.gl.Quad
import rs.lib.mp.shader.ShaderProgram
import rs.lib.mp.gl.shader.WindOffset
import rs.lib.mp.display.FloatRect as Rect
import rs.lib.mp.pixi.TextureLoader

/**
 * Renders animated geometric wave frames into a data texture.
 */
class GeometricWaves {
    private val quad = Quad()
    private lateinit var renderer: GlRenderer
    private lateinit var fbo: FrameBuffer
    private lateinit var geoWavesShader: ShaderProgram
    /**
     * Slots stay null until their frame finishes loading; slot i holds anim<i>.png.
     */
    private val geoWavesAnimation = arrayOfNulls<Texture>(NUM_GEO_TEXTURES)
    private lateinit var geoWavesData: Texture
    /**
     * Becomes true after the first shader load; from then on, recompileShaders recompiles the
     * program instead of loading it again.
     */
    private var isInitialized = false

    /**
     * Frames that are still loading are null, so the safe call skips them.
     */
    fun dispose() {
        val shaderManager = renderer.getShaderManager()
        shaderManager.releaseShader(geoWavesShader)
        for (i in 0 until NUM_GEO_TEXTURES) {
            geoWavesAnimation[i]?.dispose()
        }
        geoWavesData.release()
    }

    fun getDataTexture() = geoWavesData

    fun init(renderer: GlRenderer, fbo: FrameBuffer) {
        this.renderer = renderer
        this.fbo = fbo
        geoWavesData = Texture(renderer.getGlContext(), GEO_WAVE_RESOLUTION * 2,
                GEO_WAVE_RESOLUTION * 2, 4, 34, 0)
    }

    /**
     * All frames are checked, as they load in any order.
     */
    fun isLoaded() = geoWavesAnimation.all { it != null }

    /**
     * Starts all 64 loads and returns at once; the slots fill as callbacks arrive. A cancelled or
     * failed load leaves its slot null, so isLoaded stays false.
     */
    fun loadAnimationData(renderer: GlRenderer, path: String) {
        var i = 0
        while (i < NUM_GEO_TEXTURES) {
            val task = TextureLoader.load(renderer, "$path/anim$i.png", 34)
            // each callback keeps the index of its own frame
            val index = i
            task.setOnFinishCallbackFun {
                if (!task.isCancelled()) {
                    if (task.getError() == null) {
                        // checkNotNull throws if a load reports no error but has no texture.
                        geoWavesAnimation[index] = checkNotNull(task.texture) as Texture
                    }
                }
            }
            task.start()
            i++
        }
    }

    fun recompileShaders(macros: Set<String>) {
        if (isInitialized) {
            geoWavesShader.compile(macros)
        } else {
            val shaderManager = renderer.getShaderManager()
            geoWavesShader = shaderManager.loadShader(
                    ContextProvider.instance.requireContext(),
                    renderer,
                    "water/shaders/geo_waves.glsl",
                    macros
            )
            isInitialized = true
        }
    }

    fun update(params3: FloatArray, phase: Float, windOffset: WindOffset) {
        var f = phase
        // Scales the phase to frames. For phase 0.51: 65.28 gives frame = 65 % 64 = 1, nextFrame
        // = 2, and a blend fraction of 0.28.
        f *= GEO_WAVE_RESOLUTION
        val frame = Math.floor(f.toDouble()).toFloat().toInt() % NUM_GEO_TEXTURES
        val nextFrame = (frame + 1) % NUM_GEO_TEXTURES
        // Only the fractional part is kept, and it is passed to the shader as the blend weight
        // between frame and nextFrame.
        f -= Math.floor(f.toDouble()).toFloat()
        geoWavesShader.use()
        geoWavesShader.setUniform1f("geo_frame_time", f)
        geoWavesShader.setUniform4fv("params3", params3, 1)
        geoWavesShader.setUniform4fv("offset", windOffset.toFloatArray(), 1)
        // Until all 64 frames are present, no frame textures are bound, and the draw still runs
        // with whatever units 0 and 1 already hold.
        if (isLoaded()) {
            val tex1 = geoWavesAnimation[frame] as Texture
            val tex2 = geoWavesAnimation[nextFrame] as Texture
            tex1.bind(0)
            tex2.bind(1)
        }
        // The framebuffer is resized to the target on every call, because it is shared and may
        // have been sized for other targets.
        fbo.setSize(geoWavesData.getWidth(), geoWavesData.getHeight())
        fbo.bind()
        fbo.attachTexture(0, geoWavesData, true)
        // Blending and scissoring are turned off so the quad overwrites every texel; they are not
        // restored afterwards.
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        // A destination rectangle from -1 with size 2 spans all of clip space, and the source uses
        // the full 0..1 texture coordinates.
        quad.draw(Rect(-1f, -1f, 2f, 2f), Rect(0f, 0f, 1f, 1f))
        fbo.unbind()
    }

    companion object {

        private const val GEO_WAVE_RESOLUTION = 128
        private const val NUM_GEO_TEXTURES = GEO_WAVE_RESOLUTION / 2
    }
}
