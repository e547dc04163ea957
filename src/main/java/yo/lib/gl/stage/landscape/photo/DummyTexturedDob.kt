/*
 * Renders the photo landscape's content container into an offscreen texture the size of the
 * landscape, through a frame buffer. The constructor allocates the texture and frame buffer and
 * builds a projection from pixels to clip space. doRender binds the buffer, clears it to opaque
 * green, swaps in that projection and the container's world transform, draws, then restores the
 * renderer's projection and unbinds.
 */
package yo.lib.gl.stage.landscape.photo

import android.opengl.GLES20
import app.texture.Texture
import rs.lib.mp.android.gl.FrameBuffer
import rs.lib.mp.texture.GlRenderer
import rs.lib.mp.pixi.MatrixUtil
import kit.app.display.RenderObject
import rs.lib.mp.display.Stage
import rs.lib.pixi.TransformUtil

class DummyTexturedDob(val photoLand: PhotoLand) : RenderObject() {
    private var projection: FloatArray
    val renderTexture: Texture
    /**
     * Scratch matrix, refilled from the content container's world transform on each render.
     */
    private val contextTransform = MatrixUtil.create()
    private var isRendering = false
   
    private var fbo: FrameBuffer? = null

    
    init {
        projection = MatrixUtil.createIdentity()
        // Construction fails if the landscape is not yet on a stage.
        val stage = photoLand.stage ?: throw IllegalStateException("Required value was null.")
        val renderer = stage.renderer as GlRenderer
        val glContext = renderer.getGlContext()
        val w = photoLand.width.toInt()
        val h = photoLand.height.toInt()
        renderTexture = Texture(glContext, w, h, 4, 2, 0)
        renderTexture.resize(w, h)

        val fbo = this.fbo
        if (fbo == null) {
            this.fbo = FrameBuffer(renderer, w, h)
            this.fbo?.unbind()
        } else {
            fbo.setSize(w, h)
        }
        // Maps pixels to clip space with y flipped: for w=800, x=0 maps to -1, x=400 to 0 and
        // x=800 to 1; y=0 maps to +1, the top.
        projection!![0] = 2f / w
        projection!![5] = -2f / h
        projection!![12] = -1f
        projection!![13] = 1f
    }
    
    override fun doInit() {
    }

    override fun doRender(transform: FloatArray) {
        // Guards against re-entrant rendering into the offscreen texture
        if (isRendering) return
        isRendering = true
        val fbo = this.fbo ?: throw IllegalStateException("Required value was null.")
        fbo.bind()
        fbo.attachTexture(0, renderTexture, true)
        fbo.checkStatus("DummyTexturedDob.doRender()")


        GLES20.glClearColor(0f, 1f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        renderer.flush()
        val renderer = (stage as Stage).renderer as GlRenderer
        // Kept so the stage's own projection comes back after the offscreen draw.
        val savedProjection = renderer.getProjectionMatrix()
        // Rebuilt from the texture's current size, so the mapping follows any resize.
        projection = MatrixUtil.createIdentity()
        projection!![0] = 2f / renderTexture.width
        projection!![5] = -2f / renderTexture.height
        projection!![12] = -1f
        projection!![13] = 1f

        renderer.setProjectionMatrix(projection)
        val contentContainer = photoLand.contentContainer.also {
            TransformUtil.toMatrix4(it.worldTransform, contextTransform)
        }
        renderer.contextTransform = contextTransform
        renderer.contextColorTransform = null
        renderer.renderDob(contentContainer)
        renderer.contextTransform = null
        renderer.contextColorTransform = null
        // Flushed before the saved projection returns, so batched geometry still uses the
        // offscreen projection.
        renderer.flushBatch()

        renderer.setProjectionMatrix(savedProjection)
       
        isRendering = false
        fbo.unbind()
       
    }
}
