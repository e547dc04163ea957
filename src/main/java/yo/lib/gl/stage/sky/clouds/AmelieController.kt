/*
 * Schedules occasional special-cloud spawns in the host's cloud field while the landscape
 * context's haveFun() is true and play is on. A timer fires after a random delay, spawns in a
 * random cloud and then reschedules itself, so spawns form a chain. The first spawn request starts
 * an atlas load and runs its action once the load finishes; later requests run directly after a
 * successful load. While the load is running, or after it has failed, requests are dropped.
 * dispose detaches the timer and context listeners and cancels the load.
 */
package yo.lib.gl.stage.sky.clouds

import core.lib.util.StringUtils
import kit.core.util.RandomUtils
import rs.lib.mp.Range
import rs.lib.mp.pixi.AtlasLoadTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.android.pixi.PixiRenderer
import rs.lib.mp.time.Timer
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta
import yo.lib.gl.stage.sky.clouds.classicCloudField.ClassicCloudField

class AmelieController(val host: CumulusCloudsBox) {
    private var preloadTask: AtlasLoadTask? = null
    private var preloadCallback: Runnable? = null
    private var isEnabled = false
    private var isPlay = false
    /**
     * The 1000 ms delay is always replaced in scheduleNextSpawn before the timer starts.
     */
    private val spawnTimer = Timer(1000L)

    private val onLandscapeContextChange = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent?) {
            val delta = ((value as DeltaEvent).data as LandscapeContextDelta)
            // Only a full context change re-evaluates haveFun(); partial deltas leave the enabled
            // state as it is.
            if (delta.all) {
                this@AmelieController.setEnabled(this@AmelieController.host.landscapeContext.haveFun())
            }
        }
    }

    private val tickSpawn = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            this@AmelieController.spawnInRandomCloud()
            this@AmelieController.scheduleNextSpawn()
        }
    }

    init {
        this.spawnTimer.onTick.add(this.tickSpawn)
        val context = host.landscapeContext
        context.onChange.add(this.onLandscapeContextChange)
        // isPlay starts false, so even when enabled, the timer waits for setPlay(true).
        this.setEnabled(context.haveFun())
    }

    /**
     * This spawns whatever the weather; only spawnInAllAction checks isReady and whether the field
     * is playing.
     */
    private val spawnInRandomCloudAction = Runnable { this.host.field.amelieClouds.spawnInRandomCloud() }

    fun spawnInRandomCloud() {
        this.callSpawnFunction(this.spawnInRandomCloudAction)
    }

    private val spawnInAllAction = Runnable {
        // Checked when the action runs, which may be after the preload finishes rather than when
        // it was requested.
        if (this.isReady() && this.field.isPlay) {
            this.host.field.amelieClouds.spawnSurprise()
        }
    }

    fun spawnInAll() {
        this.callSpawnFunction(this.spawnInAllAction)
    }

    private val field: ClassicCloudField
        get() = this.host.field

    private fun callSpawnFunction(spawnFunction: Runnable) {
        val task = this.preloadTask
        if (task == null) {
            // The first request starts the preload and becomes its callback, so it runs after the
            // atlas is in place.
            this.preload(spawnFunction)
            return
        }

        // Requests made while loading are not queued; they are lost.
        if (task.isRunning) {
            return
        }

        // After a failed load, spawning stops for good: preloadTask stays non-null, so preload is
        // never tried again.
        if (task.error != null) {
            return
        }

        spawnFunction.run()
    }

    private fun isReady(): Boolean {
        val cloudiness = this.host.landscapeContext.momentModel.getWeather().clouds.current.getValue()
        // Spawns happen only for these three cloudiness values; any other value, such as overcast,
        // blocks them.
        return StringUtils.isEqual(cloudiness, "partlyCloudy") || StringUtils.isEqual(cloudiness, "fair") || StringUtils.isEqual(cloudiness, "mostlyCloudy")
    }

    private fun preload(callback: Runnable) {
        if (this.preloadTask != null) {
            return
        }
        this.preloadCallback = callback

        // The host must already be on a stage; otherwise checkNotNull throws
        // IllegalStateException.
        val stage = checkNotNull(this.host.stage)
        val url = ATLAS_URL
        val renderer = stage.renderer as PixiRenderer
        this.preloadTask = AtlasLoadTask(renderer, url, 4).apply {
            this.onFinishCallback = this@AmelieController.onPreloadFinish
            this.start()
        }
    }

    private val onPreloadFinish: Task.OnFinishListener = object : Task.OnFinishListener {
        override fun onFinish(event: TaskEvent) {
            val task = checkNotNull(this@AmelieController.preloadTask)
            // A task cancelled by dispose or failed to load sets no atlas and runs no callback.
            if (task.isCancelled || task.error != null) {
                return
            }
            // The atlas is assigned before the callback runs, so the callback's spawn can use it.
            this@AmelieController.host.field.amelieClouds.atlas = task.requireAtlas()
            this@AmelieController.preloadCallback?.run()
        }
    }

    private fun scheduleNextSpawn() {
        // The delay is drawn in seconds from 0 to 2400, for example 1.5 gives 1500 ms, and at most
        // 2,400,000 ms.
        val range = Range(0f, 2400f)
        val delaySec = RandomUtils.randomFloat(range)
        val timeMs = (1000 * delaySec).toLong()
        this.spawnTimer.setDelay(timeMs)
        this.spawnTimer.start()
    }

    private fun setEnabled(value: Boolean) {
        if (this.isEnabled == value) {
            return
        }
        this.isEnabled = value
        this.updateSpawnTimer()
    }

    private fun updateSpawnTimer() {
        val doStart = this.isEnabled && this.isPlay
        // Skipping when the running state already matches keeps a running countdown from being
        // restarted.
        if (this.spawnTimer.isRunning() == doStart) {
            return
        }
        if (doStart) {
            this.scheduleNextSpawn()
        } else {
            this.spawnTimer.stop()
        }
    }

    fun dispose() {
        this.spawnTimer.onTick.remove(this.tickSpawn)
        this.spawnTimer.stop()
        this.host.landscapeContext.onChange.remove(this.onLandscapeContextChange)
        // A cancelled task makes onPreloadFinish return early, so no atlas is set and no callback
        // runs.
        this.preloadTask?.cancel()
    }

    fun setPlay(value: Boolean) {
        if (this.isPlay == value) {
            return
        }
        this.isPlay = value
        this.updateSpawnTimer()
    }

    companion object {
        /**
         * Being a var, it can be changed before the first preload, which reads it once.
         */
        var ATLAS_URL = "landscape/sky/amelie_clouds"
    }
}
