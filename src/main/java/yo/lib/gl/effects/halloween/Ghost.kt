/*
 * Animates a tappable ghost actor that fades in, bobs up and down, and fades out when its lifetime
 * runs out. start switches the ghost to FLOAT, records its base Y and arms the life timer. After
 * that, each tick moves alpha toward targetAlpha, counts down the timer, applies flap velocity and
 * gravity, and adds a sine bob. A tap calls wingsFlap to push the ghost upward and extend its
 * life, then plays a randomly picked sound panned by screen position. Once the ghost has faded to
 * zero after going inactive, finish restores base Y, sets the FINISH state and dispatches
 * onFinish.
 */
package yo.lib.gl.effects.halloween

import core.lib.event.EventDispatcher
import kit.core.util.RandomUtils as RandomUtil
import core.lib.view.event.GhostEvent
import core.lib.display.interaction.TapListener
import rs.lib.mp.color.ColorTransformUtils
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.display.DisplayObject
import yo.lib.gl.stage.landscape.LandscapeActor
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta
import kotlin.math.sin

class Ghost(landscapeView: LandscapeView, displayObject: DisplayObject, name: String) : LandscapeActor(landscapeView, displayObject) {
    /**
     * While true, targetAlpha stays nonzero. Once false, the ghost fades out and then finishes.
     */
    private var active = false
    @JvmField
    var applyLightToFace = false
    private val bodyOb: DisplayObject
    private val faceOb: DisplayObject
    /**
     * World Y recorded at start. Flight altitude and bob are subtracted from it each tick.
     */
    private var baseY = 0f
    private var flyAltitude = 0f
    private var state = IDLE
    private var yPhase = 0f

    /**
     * sound
     */
    var tapSoundNames = arrayOf("man_laugh-01", "woman_laugh-01", "dog-08", "horse_neigh-01", "sheep1")
    @JvmField
    val onFinish = EventDispatcher<GhostEvent>()

    @JvmField
    var lifeDelayMs = 5000f
    /**
     * Apply the distance light transform to the body, otherwise the "light" transform.
     */
    @JvmField
    var applyLightToBody = true
    /**
     * Stays at -1 until start sets it.
     */
    private var lifeTimerMs = -1f

    /**
     * 0..1
     */
    private var bodyAlpha = 1f
    private var targetAlpha = 1f
    /**
     * Alpha change per millisecond, so a full fade from 0 to 1 takes 5000 ms. A 16 ms tick moves
     * alpha by 0.0032.
     */
    private val alphaSpeed = 0.0002f

    /**
     * phase step per tick, full up/down cycle is 1
     */
    private val yPhaseSpeed = 0.01f

    /**
     * used for volume calculation, volume is inverse proportional of quadric of distance from hearer to this object
     */
    @JvmField
    var identityVolumeZ = Float.NaN

    private val colorTransform: FloatArray
    private val airColorTransform: FloatArray
    private val tapListener = TapListener()

    private val onLandscapeContextChange: EventListener<DataEvent> = EventListener {
        val delta = (it as DataEvent).data as LandscapeContextDelta
        if (delta.all || delta.light) {
            updateLight()
        }
    }

    private val onTap: TapListener.Handler = TapListener.Handler {
        wingsFlap()
        makeTapSound()
    }

    init {
        colorTransform = ColorTransformUtils.create()
        airColorTransform = ColorTransformUtils.create()
        // Expects children named body and face. If either is missing, the cast throws.
        bodyOb = container.getChildByNameOrNull("body") as DisplayObject
        faceOb = container.getChildByNameOrNull("face") as DisplayObject
        this.name = name
        setInteractive(true)
        bodyOb.setAlpha(0.6f)
        landscapeView.context.onChange.add(onLandscapeContextChange)
        updateLight()
        // The ghost starts fully transparent and fades in toward targetAlpha.
        setAlpha(0f)
        tapListener.attach(this, onTap)
    }

    private fun finish() {
        // Puts the ghost back at base Y, so that no bob or flight offset remains.
        setWorldY(baseY)
        state = FINISH
        onFinish.dispatch(GhostEvent("ghost", this))
    }

    private fun makeTapSound() {
        val soundPool = landscapeView.context.soundPool
        if (soundPool == null) return

        val soundName = RandomUtil.pick(tapSoundNames)

        //from 0 to 1:left to right
        var centered = this.screenX / landscapeView.width
        //from -1:left to 1: right
        val pan = centered * 2 - 1

        // identityVolumeZ must be set before the first tap, because the volume calculation needs
        // it.
        if (identityVolumeZ.isNaN()) {
            throw Error("identityVolumeZ is not defined")
        }
        val dz = myWorldZ
        // With identityVolumeZ 100 and a depth of 200, volume is 0.25, and the 0.4 factor then
        // gives 0.1.
        var volume = identityVolumeZ * identityVolumeZ / (dz * dz)

        volume *= 0.4f

        soundPool.play("yolib/" + soundName, volume, pan)
    }

    private fun updateFade() {
        // Fades to full opacity in the dark and to 0.7 otherwise. An inactive ghost always targets
        // 0.
        this.targetAlpha = if (landscapeView.context.light.isDarkForHuman()) 1f else 0.7f
        if (!active) targetAlpha = 0f
    }

    private fun updateLight() {
        val originZ = this.distance
        // If no distance is set, the distance is derived from world Z in meters using the view's
        // pixels per meter.
        val lightDistance = if (originZ.isNaN()) {
            getWorldZ() / landscapeView.view.getPixelsPerMeter()
        } else {
            originZ
        }
        var context = landscapeView.context
        context.findColorTransform(colorTransform, lightDistance)
        context.findColorTransform(airColorTransform, lightDistance, "light")
        bodyOb.setColorTransform(if (applyLightToBody) colorTransform else airColorTransform)
        bodyOb.setAlpha(bodyAlpha)
        faceOb.setColorTransform(if (applyLightToFace) colorTransform else airColorTransform)
        faceOb.setAlpha(1f)
        updateFade()
    }

    override fun doDispose() {
        landscapeView.context.onChange.remove(onLandscapeContextChange)
        tapListener.detach()
        super.doDispose()
    }

    fun setBodyAlpha(bodyAlpha: Float) {
        this.bodyAlpha = bodyAlpha
        bodyOb.setAlpha(bodyAlpha)
    }

    fun start() {
        active = true
        state = FLOAT
        this.lifeTimerMs = this.lifeDelayMs
        baseY = getWorldY()
        flyAltitude = 0f
        vy = 0f
        updateLight()
    }

    override fun tick(timeMs: Long) {
        super.tick(timeMs)
        if (state == FINISH) return

        if (getAlpha() != targetAlpha) {
            var alphaDelta = timeMs * alphaSpeed
            if (targetAlpha < getAlpha()) {
                alphaDelta = -alphaDelta
            }

            setAlpha(getAlpha() + alphaDelta)
            var isGrowing = alphaDelta > 0
            var alphaExceeds = getAlpha() > targetAlpha
            // An overshoot means alpha rose above the target or fell to or below it. In that case
            // alpha is clamped to the target.
            if (isGrowing == alphaExceeds) {
                // alpha reached its border
                setAlpha(targetAlpha)
                if (targetAlpha == 0f && !active) finish()
            }
        }

        // Checked again because finish may have run during the fade step above.
        if (state == FINISH) return

        lifeTimerMs -= timeMs
        // When the lifetime expires, the ghost becomes inactive. If it is already invisible it
        // finishes at once; otherwise updateFade sets targetAlpha to 0.
        if (lifeTimerMs < 0) {
            lifeTimerMs = -1f
            active = false
            if (getAlpha() == 0f) {
                finish()
                return
            }

            updateFade()
        }

        val scale = landscapeView.vectorScale
        // vy is negative while rising and gravity adds to it each tick. With vy -0.15 and a 16 ms
        // tick, altitude grows by 2.4. Altitude is clamped at 0, where the motion stops.
        if (vy != 0f) {
            val gravity = 0.00002f * getZScale() * scale
            vy += gravity * timeMs
            flyAltitude -= vy * timeMs
            if (flyAltitude < 0f) flyAltitude = 0f
            if (flyAltitude == 0f) vy = 0f
        }

        // The phase advances per tick, not per millisecond, so a full bob cycle takes 100 ticks.
        // The amplitude is 10 times zScale times vectorScale.
        yPhase += yPhaseSpeed
        if (yPhase >= 1) yPhase -= 1f
        val floatY = sin(yPhase * Math.PI * 2) * 10 * getZScale() * scale
        setWorldY((baseY - (flyAltitude + floatY)).toFloat())
    }

    fun wingsFlap() {
        // Sets an upward velocity that scales with depth and view scale, and adds 5000 ms to the
        // remaining life.
        val force = -0.15 * getZScale() * landscapeView.vectorScale
        vy = force.toFloat()
        lifeTimerMs += 5000f
    }

    companion object {
        private const val IDLE = 0
        private const val FLOAT = 1
        private const val FINISH = 2
    }
}
