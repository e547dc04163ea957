/*
 * Draws a lightning image in the sky for each thunderbolt flash, driven by the landscape thunder
 * events. The listeners are attached only while the content is visible. The first bolt start
 * begins a one-time atlas load, and flash events are ignored until that load has finished without
 * error. Each flash start creates a Lightening keyed by the bolt's uin and places it horizontally
 * by the bolt's pan, each flash end removes it, and doLayout scales every tracked image to the box
 * height.
 */
package yo.lib.gl.stage.sky.lightening

import rs.lib.mp.Logger
import rs.lib.mp.MpLogger
import rs.lib.mp.android.pixi.PixiRenderer
import rs.lib.mp.event.EventListener
import rs.lib.mp.display.ImageObject
import rs.lib.mp.display.TextureAtlas
import rs.lib.mp.pixi.AtlasLoadTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import common.engine.util.StringUtil
import yo.lib.gl.stage.landscape.context.thunder.ThunderboltEvent
import yo.lib.gl.stage.sky.Sky
import yo.lib.gl.stage.sky.SkyPartBox

class LighteningBox(sky: Sky) : SkyPartBox(sky) {
    private lateinit var atlas: TextureAtlas
    /**
     * Stays null until the first preload call, and every bolt listener checks it first, so bolts
     * arriving before loading starts draw nothing.
     */
    private var preloadTask: AtlasLoadTask? = null
    /**
     * Holds the images currently shown, keyed by bolt uin; a flash start adds an entry and a flash
     * end removes it.
     */
    private val boltToLightening = HashMap<String, Lightening>()
    private var lightningFrameIndex = 1

    private val onBoltStart = object : EventListener<ThunderboltEvent> {
        override fun onEvent(value: ThunderboltEvent?) {
            // Only the first bolt start begins the atlas load, and flashes need that load to have
            // finished, so the earliest bolts may show no image.
            if (preloadTask == null) {
                preload()
            }
        }
    }

    private val onBoltFlashStart = object : EventListener<ThunderboltEvent> {
        override fun onEvent(value: ThunderboltEvent?) {
            if (preloadTask == null) {
                return
            }
            val bolt = (value as ThunderboltEvent).bolt
            val task = checkNotNull(preloadTask)
            // Getting past these checks means the task has finished without error, which is when
            // onPreloadFinish assigned atlas, so atlas is read below only in that case.
            if (task.isRunning) {
                return
            }
            if (task.error != null) {
                return
            }
            // The frame number is the index plus one, taken before the increment: index 1 picks
            // frame 2 and index 6 picks frame 7, then the index reaches 7 and is reset to 1, so
            // flashes cycle through frames 2 to 7.
            val texture = atlas.getTexture("lightening_" + StringUtil.formatInt(lightningFrameIndex + 1))
            val imageObject = ImageObject(texture)
            // The pivot is the image's horizontal centre, so the image stays centred at x however
            // doLayout scales it.
            imageObject.pivotX = imageObject.width / 2f
            lightningFrameIndex++
            // Cycle through the lightening frames
            if (lightningFrameIndex == N_SAMPLES) {
                lightningFrameIndex = 1
            }
            val lightening = Lightening(imageObject)
            // A repeated uin is logged, and its map entry is then replaced by the new image.
            if (boltToLightening[bolt.uin] != null) {
                Logger.warn("LighteningBox.onBoltFlashStart(), boltToLightening map item is already reserved")
            }
            boltToLightening[bolt.uin] = lightening
            addChild(lightening)
            // Maps pan onto the box width: pan -1 gives x 0, pan 0 gives the centre and pan 1
            // gives the right edge.
            lightening.x = width * (bolt.pan + 1) / 2f
            // Requests a relayout so that doLayout sizes the new image.
            invalidate()
        }
    }

    private val onBoltFlashEnd = object : EventListener<ThunderboltEvent> {
        override fun onEvent(value: ThunderboltEvent?) {
            if (preloadTask == null) {
                return
            }
            val bolt = (value as ThunderboltEvent).bolt
            // A flash end for a bolt that got no image, for example because the atlas was not
            // ready yet, is ignored.
            val lightening = boltToLightening[bolt.uin] ?: return
            if (lightening.parent != null) {
                removeChild(lightening)
            } else {
                Logger.warn("LighteningBox.onBoltFinish(), lightening parent not found, uin=" + bolt.uin)
            }
            // The entry is dropped even when the image had no parent.
            boltToLightening.remove(bolt.uin)
        }
    }

    private val onBoltFinish = object : EventListener<ThunderboltEvent> {
        override fun onEvent(value: ThunderboltEvent?) {
            if (preloadTask == null) {
                return
            }
        }
    }

    private val onPreloadFinish = object : Task.Callback {
        override fun onFinish(event: TaskEvent) {
            val task = checkNotNull(preloadTask)
            if (task.error == null) {
                atlas = task.atlas
            } else {
                MpLogger.error("LighteningBox texture load error...\n" + task.error)
            }
        }
    }

    /**
     * Unlike the flash path, this uses i directly as the frame number, and the atlas must already
     * be loaded, or reading the lateinit atlas throws.
     */
    fun createLightening(i: Int): Lightening {
        val imageObject = ImageObject(atlas.getTexture("lightening_" + StringUtil.formatInt(i)))
        return Lightening(imageObject)
    }

    override fun doContentVisible(visible: Boolean) {
        val thunder = skyModel.landscapeContext.thunder
        if (visible) {
            thunder.onStart.add(onBoltStart)
            thunder.onFlashStart.add(onBoltFlashStart)
            thunder.onFlashEnd.add(onBoltFlashEnd)
            thunder.onFinish.add(onBoltFinish)
            // On becoming visible, any images still attached from earlier flashes are detached,
            // but their map entries stay until a flash end arrives for that uin.
            for (uin in boltToLightening.keys) {
                val lightening = checkNotNull(boltToLightening[uin])
                if (lightening.parent != null) {
                    removeChild(lightening)
                }
            }
            return
        }
        // While the content is hidden, no thunder events reach this box.
        thunder.onStart.remove(onBoltStart)
        thunder.onFlashStart.remove(onBoltFlashStart)
        thunder.onFlashEnd.remove(onBoltFlashEnd)
        thunder.onFinish.remove(onBoltFinish)
    }

    override fun doLayout() {
        for (uin in boltToLightening.keys) {
            val lightening = checkNotNull(boltToLightening[uin])
            // Scales the image to 105% of the box height: a height of 400 and an image height of
            // 200 give 420 / 200 = 2.1. In 40% of calls a random amount below 0.5 is subtracted,
            // so the scale ends between 1.6 and 2.1, and it is drawn again on every layout.
            var scale = (height + height * 0.05f) / lightening.body.height
            if (Math.random() < 0.4f) {
                scale -= (Math.random() / 2.0).toFloat()
            }
            lightening.scaleX = scale
            lightening.scaleY = scale
            // Raises the image by a tenth of its unscaled height, for example to y = -20 for an
            // image 200 tall.
            lightening.y = -lightening.body.height * 0.1f
        }
    }

    fun isPreloaded(): Boolean {
        // This is true only after a successful load, because onPreloadFinish assigns atlas only
        // when the task has no error.
        return this::atlas.isInitialized
    }

    fun preload(): AtlasLoadTask {
        // Repeat calls return the same task, so the atlas is loaded at most once.
        val preloadTask = this.preloadTask
        if (preloadTask != null) {
            return preloadTask
        }
        // Needs the sky to be attached to a stage whose renderer is a PixiRenderer; otherwise
        // checkNotNull or the cast throws.
        val stage = checkNotNull(sky.stage)
        val renderer = stage.renderer as PixiRenderer
        val task = AtlasLoadTask(renderer, TEXTURE_PATH, 2)
        this.preloadTask = task
        task.onFinishCallback = onPreloadFinish
        task.start()
        return task
    }

    companion object {
        private const val N_SAMPLES = 7
        private const val TEXTURE_PATH = "landscape/sky/lightening"
    }
}
