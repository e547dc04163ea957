/*
 * Builds the scene tree for a photo landscape and drives its parallax animation. Construction
 * nests sky and PhotoLand in a textured part, with a balloons part under the land. Attaching
 * subscribes to context changes; context changes and debug setters re-evaluate whether a per-tick
 * listener rotates the parallax. Detaching removes both listeners. Companion helpers map a
 * landscape id to download URIs and local directories through its short id.
 */
package yo.lib.gl.stage.landscape.photo

import java.io.File
import kotlin.math.cos
import kotlin.math.sin
import rs.lib.mp.Range
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import app.model.landscape.remote.storage.RemoteLandscapePaths
import kit.core.CloudTiming
import base.core.download.FileDownloadTask
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.LandscapeViewInfo
import yo.lib.gl.stage.landscape.ParallaxInfo
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart
import yo.lib.gl.stage.sky.ClassicSkyPart

class PhotoLandscapeView(landscape: Landscape, info: LandscapeViewInfo) : LandscapeView(landscape, info){
    /**
     * Accumulated rotation in degrees, advanced each tick and never wrapped.
     */
    private var parallaxRotationAngle = 0f
    private var isDebugParallaxAnimation = false
    /**
     * NaN means no debug speed override.
     */
    private var debugParallaxSpeedRps = Float.NaN
    val texturedPart = LandscapePart("texturedPart")
    private var parallaxSpeedRps = 0f
    private val onLandscapeContextChange: EventListener<DeltaEvent>
    private val tick: EventListener<Event>
    /**
     * Throws at construction if the landscape has no info or its info has no id.
     */
    private val landscapeUrl = checkNotNull(checkNotNull(landscape.info).id)

    init {
        setLandParallaxRadiusVector(0f, 0f)
        setReadyToTransform(false)
        setOwnParallaxAnimation(true)
        setParallaxFocalLength(1f)
        setParallaxDistanceToLand(1000f)
        val manifest = info.manifest
        // Landscapes whose manifest has water render sky and land into a texture at half scale.
        if (manifest.getWater() != null) {
            texturedPart.isRenderedToTexture = true
            texturedPart.renderedTextureScale = 0.5f
        }
        add(texturedPart)
        val sky = ClassicSkyPart("sky")
        sky.parallaxDistance = 1000f
        skyPart = sky
        texturedPart.add(sky)
        val land = PhotoLand("land")
        land.parallaxDistance = 1000f
        this.land = land
        texturedPart.add(land)
        val balloonsPart = BalloonsPart("balloons", "#first")
        // Balloons are placed between z 300 and 800, nearer than the sky and land at parallax
        // distance 1000.
        balloonsPart.zRange = Range(300f, 800f)
        land.add(balloonsPart)
        // Re-evaluates the animation only when the delta marks a photo-landscape animation change.
        onLandscapeContextChange = object : EventListener<DeltaEvent> {
            override fun onEvent(value: DeltaEvent?) {
                val delta = (value as DeltaEvent).delta as LandscapeContextDelta
                if (delta.animatePhotoLandscapes) {
                    updateParallaxAnimation()
                }
            }
        }
        // Frame time is floored at 40 ms, so a 33 ms tick at 0.05 rps adds 360 * 0.04 * 0.05 =
        // 0.72 degrees. The angle is then passed as its cosine and sine.
        tick = object : EventListener<Event> {
            override fun onEvent(value: Event?) {
                val dt = context.ticker30.deltaMs
                var dtMs = dt.toFloat()
                dtMs = if (dtMs < 40)  40f else dtMs
                val da = 360 * (dtMs / 1000) * parallaxSpeedRps
                parallaxRotationAngle += da
                setParallaxRotation(
                    cos(parallaxRotationAngle * Math.PI / 180).toFloat(),
                    sin(parallaxRotationAngle * Math.PI / 180).toFloat()
                )
            }
        }
    }

    val photoLand: PhotoLand
        get() = land as PhotoLand

    /**
     * Subscribes to context changes before the first animation update so later changes are not
     * missed.
     */
    override fun doAttach() {
        super.doAttach()
        checkNotNull(dob).name = name
        context.onChange.add(onLandscapeContextChange)
        updateParallaxAnimation()
        val landscape = landscape as PhotoLandscape
        if (landscape.isDisposed) {
            CloudTiming.logWarning("landscape is already disposed")
        }
    }

    /**
     * Animation needs own parallax animation, the context's photo-animation setting and enabled
     * parallax. It also needs parallax info in the manifest, or debug mode with a parallax
     * texture. Speed priority is debug override, then manifest value, then ParallaxInfo.SPEED_RPS.
     * The tick is subscribed once. On disable, the rotation resets to (0, 0) only if the tick was
     * subscribed.
     */
    private fun updateParallaxAnimation() {
        val manifest = checkNotNull(landscape.info).manifest
        val parallaxInfo = manifest.getDefaultView().getParallaxInfo()
        val parallaxAnimationFlag: Boolean =
                isOwnParallaxAnimation() && this.context.toAnimatePhotoLanscapes() && this.context.isParallaxEnabled && (null != parallaxInfo || this.isDebugParallaxAnimation && this.photoLand.haveParallaxTexture())
        val onTick = context.ticker30.onTick
        photoLand.isParallaxEnabled = (parallaxAnimationFlag)
        if (parallaxAnimationFlag) {
            this.parallaxSpeedRps = ParallaxInfo.SPEED_RPS
            if (parallaxInfo != null) {
                parallaxSpeedRps = parallaxInfo.getSpeedRps()
            }
            if (!debugParallaxSpeedRps.isNaN()) {
                parallaxSpeedRps = debugParallaxSpeedRps
            }
            if (!onTick.has(tick)) {
                onTick.add(tick)
            }
        } else if (onTick.has(tick)) {
            onTick.remove(tick)
            setParallaxRotation(0f, 0f)
        }
    }

    override fun doDetach() {
        context.onChange.remove(onLandscapeContextChange)
        if (context.ticker30.onTick.has(tick)) {
            context.ticker30.onTick.remove(tick)
        }
        super.doDetach()
    }

    /**
     * Returns 0 when mask or sprite is missing. Otherwise the mask's top byte is inverted, so a
     * pixel of 0x80FFFFFF gives 1 - 128/255, about 0.498. Points left, right or below the mask
     * give alpha 0 and return 1.
     */
    override fun doGetLandPointAlpha(globalX: Float, globalY: Float): Float {
        val land = land as PhotoLand
        val s = land.photoSprite
        val m = land.maskBitmap8
        if (m == null) {
            return 0f
        } else if (s == null) {
            return 0f
        }
        tempPoint.set(globalX, globalY)
        val p = tempPoint
        s.globalToLocal(p, p)
        val x = p.x.toInt()
        val y = p.y.toInt()
        var alpha = 0
        // a point above the mask counts as fully opaque
        if (x >= 0 && x < m.getWidth() && y < m.getHeight()) {
            // For y < 0, -1 shifted right by 24 and masked gives 255, so the result is 0.
            alpha = ((if (y < 0) -1 else m.getPixel(x, y)) shr 24) and 255
        }
        return 1 - alpha / 255f
    }

    fun setDebugParallaxAnimation(v: Boolean) {
        if (isDebugParallaxAnimation == v) return
        isDebugParallaxAnimation = v
        updateParallaxAnimation()
    }

    /**
     * Passing Float.NaN removes the override and restores the manifest or default speed.
     */
    fun setDebugParallaxSpeed(v: Float) {
        if (debugParallaxSpeedRps == v) return
        debugParallaxSpeedRps = v
        updateParallaxAnimation()
    }

    /**
     * @return a new task to download the file
     */
    fun createFileDownloadTask(fileName: String): FileDownloadTask {
        val id = info.id
        val path = if (id != null) "${id}_$fileName" else fileName
        return Companion.createFileDownloadTask(landscapeUrl, path)
    }

    companion object {

        /**
         * Downloads into the landscape's local directory; both the URI and the directory are
         * derived from the short id parsed from the landscape id.
         */
        fun createFileDownloadTask(landscapeUrl: String, fileName: String): FileDownloadTask {
            val uri = createFileDownloadUri(landscapeUrl, fileName)
            val dir = getLandscapeDirForRemoteLandscape(landscapeUrl)
            return FileDownloadTask(uri, dir)
        }

        fun createFileDownloadUri(landscapeUrl: String, fileName: String): String {
            val shortId = PhotoLandscape.parseShortId(landscapeUrl)
            return RemoteLandscapePaths.getFileDownloadUri(shortId, fileName)
        }

        fun getLandscapeDirForRemoteLandscape(landscapeUrl: String): File {
            val shortId = PhotoLandscape.parseShortId(landscapeUrl)
            val dir = RemoteLandscapePaths.getLocalDirPath(shortId)
            return File(dir)
        }
    }
}
