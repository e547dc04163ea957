/*
 * Builds a moon display from a texture atlas as three stacked, centred images: a dark-side back, a
 * lit body fixed on the last phase frame, and a shadow that switches among the phase frames.
 * setPhase picks the shadow frame or hides it near the top of the range, setDarkSideColor tints
 * back and shadow together, and setShadowRotation turns only the shadow. With DebugConfig enabled
 * the moon is interactive, and a tap listener, attached on add and detached on removal, steps the
 * phase by 0.05 per tap.
 */
package yo.lib.gl.stage.sky.space

import core.lib.text.PhaseFormatter
import core.lib.display.interaction.TapListener
import rs.lib.mp.DebugConfig
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.ImageObject
import rs.lib.mp.display.MultiFrameImage
import rs.lib.mp.display.Sprite
import rs.lib.mp.display.TextureAtlas

class Moon(atlas: TextureAtlas) : DisplayObjectContainer() {
    private val tapListener = TapListener()
    private val back: ImageObject
    val body: ImageObject
    private val shadow: MultiFrameImage

    /**
     * Debug-only phase advanced by taps; it resets to 0 once it passes 1.02, so taps run up to
     * about 1.0 and the next one wraps to 0.
     */
    private var debugMoonPhase = 0f

    private val onTap = TapListener.Handler {
        debugMoonPhase += 0.05f
        if (debugMoonPhase > 1.02) {
            debugMoonPhase = 0f
        }
        setPhase(debugMoonPhase)
    }

    init {
        this.name = "Moon"
        if (DebugConfig.enabled) {
            isInteractive = true
        }

        // checkNotNull makes construction throw if any of the FRAME_COUNT phase textures is
        // missing from the atlas; list order follows i.
        val frameTextures = ArrayList<Sprite>()
        for (i in 0 until FRAME_COUNT) {
            val texture = checkNotNull(atlas.findTexture("moon_phase_" + PhaseFormatter.format(i)))
            frameTextures.add(texture)
        }

        back = ImageObject(atlas.findTexture("moon_back"))
        back.name = "back"
        // Half-size pivots centre every layer on the container origin, so rotation and scaling act
        // about the moon's centre.
        back.pivotX = back.width / 2
        back.pivotY = back.height / 2
        this.addChild(back)

        // The body always shows the final phase frame; only the shadow layer changes with phase.
        body = ImageObject(frameTextures[frameTextures.size - 1])
        body.name = "body"
        body.pivotX = body.width / 2
        body.pivotY = body.height / 2
        body.blendMode = 1
        this.addChild(body)

        shadow = MultiFrameImage(frameTextures.toTypedArray())
        shadow.name = "shadow"
        shadow.pivotX = shadow.width / 2
        shadow.pivotY = shadow.height / 2
        shadow.color = 0xffffff
        // The shadow is drawn 10% larger than the body and back.
        shadow.scaleX = 1.1f
        shadow.scaleY = 1.1f
        this.addChild(shadow)
    }

    override fun doAdded() {
        super.doAdded()

        if (DebugConfig.enabled) {
            tapListener.attach(this, onTap)
        }
    }

    override fun doRemoved() {
        super.doRemoved()

        if (DebugConfig.enabled) {
            tapListener.detach()
        }
    }

    fun setDarkSideColor(color: Int) {
        back.color = color
        shadow.color = color
    }

    /**
     * Maps the phase (0..1) onto a shadow frame; the shadow is hidden when the phase is close to 1.
     * @param phase
     */
    fun setPhase(phase: Float) {
        // Phase 0 gives 17 - 1 = 16, which the next check lowers to 15, the last index; phase 0.5
        // gives 8 - 1 = 7; phase 1 gives -1.
        var frame = ((17 * (1 - phase)).toInt()) - 1
        if (frame == 16) {
            frame--
        }
        var visible = true
        // The frame is negative once phase exceeds 16/17 (about 0.94); above 0.95 the shadow is
        // hidden, between the two it clamps to frame 0.
        if (frame < 0) {
            if (phase > 0.95) {
                visible = false
            }
            frame = 0
        }
        shadow.visible = visible
        // A hidden shadow keeps whatever frame it had before.
        if (!visible) return

        shadow.setFrame(frame)
    }

    fun setShadowRotation(value: Float) {
        shadow.rotation = value
    }

    companion object {
        private const val FRAME_COUNT = 16
    }
}
