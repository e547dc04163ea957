/*
 * Keeps a wallpaper engine's scene in step with the host app's home location, landscape selection,
 * widget moment and options. setLandscape installs the first landscape and fades out the wait
 * screen. The fade's callback, onWaitFinished, starts the screen controller and attaches model and
 * location listeners on the main thread. Those events then funnel into applyLocation or
 * notifySettingsChanged. applyLocation resolves a location and landscape id and posts
 * updateLocation to the GL thread, which starts a SelectLocationTask or a
 * YoStageLandscapeSelectTask; a successful location task loops back into applyLocation. Work hops
 * between the main and GL threads, and onPause and onResume act only after onWaitFinished has set
 * started.
 */
package yo.wallpaper

import android.opengl.GLSurfaceView
import kit.core.CloudTiming
import kit.core.ThreadHub
import core.lib.util.StringUtils
import rs.lib.mp.Action
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Platform
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.Threads
import yo.host.Host
import yo.host.WidgetMomentChangeEvent
import yo.host.controller.PlaybackController
import yo.host.controller.SelectLocationTask
import yo.lib.gl.stage.YoStageLandscapeSelectTask
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.ui.screen.wait.WaitScreen
import yo.lib.model.repository.Options
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationManager
import yo.wallpaper.model.settings.WallpaperSettings

/**
 * Drives one wallpaper engine. Listeners are registered in onWaitFinished and setLandscape and
 * removed in dispose. Posted actions recheck disposed because they can run after dispose.
 */
class WallpaperController(engine: Wallpaper.WallpaperEngine) {
    val engine: Wallpaper.WallpaperEngine = engine

    /**
     * Playback state: enabled follows volume > 0 in notifySettingsChanged, and active follows
     * visibility, pause and the dynamic setting.
     */
    val settings = PlaybackController()
    /**
     * Set on the main thread inside onWaitFinished; until then onPause and onResume return without
     * doing anything.
     */
    private var started: Boolean = false
    private var landscapeChanged: Boolean = false
    private var disposed: Boolean = false
    /**
     * Created by initSleepController; it listens only while animation is static and stops
     * listening in dispose.
     */
    private var sleepController: BackgroundUpdater? = null
    /**
     * The location that locationDeltaListener is currently attached to; watchLocation replaces it.
     */
    private lateinit var locationInfo: LocationInfo
    /**
     * The in-flight landscape selection, whose landscapeId stands in for the current landscape in
     * checkLandscape and updateLocation, so a repeated request for the same id does not restart
     * it.
     */
    private var landscapeSelectTask: YoStageLandscapeSelectTask? = null
    /**
     * While non-null, checkLandscape and updateLocation start no landscape task; the finish
     * listener clears it only if it still holds the finished task.
     */
    private var selectLocationTask: SelectLocationTask? = null
    /**
     * Set when a widget moment names another location; when null, applyLocation and setLandscape
     * use "#home".
     */
    private var pendingLocationId: String? = null
    /**
     * Starts true, matching continuous rendering; updateAnimationMode acts only when
     * WallpaperSettings.isDynamic() differs from it.
     */
    private var animationMode: Boolean = true;

    init {
        // Playback starts from the engine's visibility, so that the first hide mutes.
        settings.setActive(engine.isVisible)
        if (DEBUG) {
            CloudTiming.log("WallpaperController()");
        }
    }

    /**
     * Handed to the wait screen's fadeOut in setLandscape, so the rest of startup waits for the
     * fade to end.
     */
    private val waitFinishCallback = WaitScreen.FinishCallback { onWaitFinished() }

    /**
     * Any change in the host's location manager re-runs applyLocation; attached in onWaitFinished.
     */
    private val modelListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            applyLocation(false)
        }
    }

    /**
     * Fires when the watched location changes. The landscape id is computed on the calling thread,
     * and the comparison is posted to the GL thread, where the stage is read.
     */
    private val locationDeltaListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            // checkNotNull throws if neither resolves.
            val landscapeId = checkNotNull(findHomeLandscapeId())
            engine.glThreadController.post(object : Action {
                override fun run() {
                    checkLandscape(landscapeId)
                }
            })
        }
    }

    /**
     * A landscape chosen in settings wins. Otherwise home's landscape is used.
     */
    fun findHomeLandscapeId(): String? {
        val id = WallpaperSettings.getSelectedLandscapeId()
        val landscapeManager = Host.geti().landscapeManager
        return if (id != null) landscapeManager.resolveLandscapeId(id) else landscapeManager.findLandscapeIdForLocation("#home")
    }

    private val noOpListener = object: EventListener<Any> {
        override fun onEvent(event: Any?) {
        }
    }

    /**
     * Requests a frame when the screen controller starts, so something is drawn even in
     * RENDERMODE_WHEN_DIRTY.
     */
    private val renderListener = object : EventListener<Any> {
        override fun onEvent(event: Any?) {
            engine.surfaceView.requestRender()
        }

    }

    /**
     * Reacts only to deltas whose switched flag is set on the engine model's location; other
     * deltas are ignored. The disposed check is repeated inside the post because it can run after
     * dispose.
     */
    private val deltaListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            if (disposed) return
            val event = e as DeltaEvent
            val delta = event.delta as LocationDelta
            if (delta.switched) {
                Platform.getThreadController().post(object : Action {
                    override fun run() {
                        if (disposed) return
                        applyLocation(false)
                    }
                })
            }
        }
    }

    /**
     * When the random controller moves to a new landscape, applyLocation re-resolves "#random"
     * through resolveLandscapeId and so picks up the new id.
     */
    private val randomLandscapeListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val landscapeId = Host.geti().landscapeManager.randomController.currentId
            CloudTiming.log("onRandomLandscapeChange(), currentId=" + landscapeId)
            applyLocation(false)
        }
    }

    private val optionsListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            if (disposed) {
                CloudTiming.logError("WallpaperController is disposed, skipped")
                throw RuntimeException("WallpaperController is disposed, skipped")
            }
            // Rereads volume, fade, location and animation mode from the current settings.
            notifySettingsChanged()
        }
    }
    /**
     * Copies a widget's moment into the engine model on the GL thread; invalidate comes before
     * apply so the copied moment is processed.
     */
    private val widgetMomentListener = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            val e = event as WidgetMomentChangeEvent
            engine.glThreadController.execute {
                val model = engine.model.momentModel
                model.moment.assign(e.moment)
                model.invalidate()
                model.apply()

                val locationInfo = engine.model.location
                // Switch location only when the widget moment belongs to another location
                if (!StringUtils.isEqual(locationInfo.id, e.locationId) && !StringUtils.isEqual(locationInfo.resolvedId, e.locationId)) {
                    // pendingLocationId is set before selectLocation, so any applyLocation that
                    // runs meanwhile targets the widget's location instead of "#home".
                    selectLocationTask?.cancel()
                    pendingLocationId = e.locationId
                    selectLocation(e.locationId, false)
                }
            }

        }

    }

    /**
     * Runs on the GL thread. Ids starting with "#" must already be resolved to a concrete id
     * before reaching here, and are rejected with the id recorded in ErrorReporter. No task is
     * started if the pending or current landscape already matches, or while a location task runs;
     * the applyLocation that follows that task's success re-evaluates.
     */
    private fun checkLandscape(landscapeId: String) {
        val model = engine.renderer.stageModel.stage
        val landscape = model.getLandscape()

        if (landscapeId.startsWith("#")) {
            ErrorReporter.putString("landscapeId", landscapeId)
            throw IllegalArgumentException("unexpected landscape id")
        }

        val info = checkNotNull(landscape.info)
        val pendingLandscapeId = landscapeSelectTask?.landscapeId ?: info.getId()
        if (pendingLandscapeId == landscapeId) return
        if (selectLocationTask != null) return
        selectLandscape(landscapeId, false)
    }

    /**
     * If the target location differs from the pending or current one, a location task is started
     * and the landscape is left for the applyLocation that follows its success. Otherwise
     * landscape ids are compared after LandscapeInfo.normalizeId, so ids that normalize equal
     * start no new task.
     */
    private fun updateLocation(locationId: String, landscapeId: String, ignoreRotation: Boolean) {
        val model = engine.model
        val currentLocationId = model.location.id
        if ((selectLocationTask?.locationId ?: currentLocationId) != locationId) {
            selectLocation(locationId, ignoreRotation)
            return
        }
        val info = checkNotNull(engine.renderer.stageModel.stage.getLandscape().info)
        val currentLandscapeId = info.getId()
        val pendingLandscapeId = landscapeSelectTask?.landscapeId ?: currentLandscapeId

        if (StringUtils.isEqual(LandscapeInfo.normalizeId(pendingLandscapeId), LandscapeInfo.normalizeId(landscapeId))) return
        if (selectLocationTask != null) return
        selectLandscape(landscapeId, false)
    }

    /**
     * Runs when the wait screen finishes fading. The screen controller is started here, listeners
     * are attached in a main-thread block, and render mode and sleep are set afterwards in a GL
     * block.
     */
    private fun onWaitFinished() {
        if (disposed) {
            return
        }
        val controller = engine.renderer.screenController

        controller.finishSignal.add(noOpListener)
        controller.startSignal.add(renderListener)
        controller.start()

        val model = Host.geti().model.locationManager

        ThreadHub.getInstance().mainThreadController.execute {
            if (disposed) {
                return@execute
            }
            // "#home" is resolved to a concrete id, and the delta listener is moved to that
            // location (from a widget moment's location, if selectLocation came first).
            val flatLocationInfo = checkNotNull(model.resolveId("#home"))
            watchLocation(LocationManager.get(flatLocationInfo))
            model.onChange.add(modelListener)

            val landscapeModel = engine.model
            landscapeModel.location.onChange.add(deltaListener)

            val moment = engine.model.momentModel.moment
            // Publishes the engine's current moment to the widget controller under "#home".
            Host.geti().widgetController.setMoment("#home", moment)
            started = true
            // A show or hide before this point was ignored by onPause / onResume, and init may
            // have read the visibility on the GL thread before the main thread applied it.
            settings.setActive(engine.isVisible)

            // Read on the main thread before hopping to the GL thread, so the GL block uses the
            // pause state from this moment.
            val mainPaused = engine.isMainPaused
            engine.glThreadController.execute {
                if (disposed) return@execute
                updateRenderMode()
                val controller = engine.animationController
                // If the main app is paused at startup, animation is put to sleep at once.
                if (mainPaused) {
                    CloudTiming.log("onStart(), before requestSleep() because mainPaused")
                    controller.requestSleep()
                }
            }
        }
    }

    /**
     * Called on the main thread from setLandscape's post and from optionsListener. Example: volume
     * 0 disables playback, and any positive volume enables it. The stage invalidation and
     * animation-mode check are queued to the GL thread.
     */
    private fun notifySettingsChanged() {
        settings.setEnabled(WallpaperSettings.getVolume() > 0)

        updateFade()
        applyLocation(false)

        val thread = engine.glThreadController
        thread.enqueue {
            if (disposed) return@enqueue
            engine.renderer.stageModel.invalidate()
            updateAnimationMode()
        }
    }

    /**
     * Runs on the GL thread. Switching to dynamic releases sleep, and switching to static requests
     * sleep. The sleep controller listens only while static, and render mode is then updated to
     * match.
     */
    private fun updateAnimationMode() {
        val isDynamic = WallpaperSettings.isDynamic()
        if (animationMode == isDynamic) {
            return
        }
        animationMode = isDynamic
        val controller = engine.animationController
        if (isDynamic) {
            CloudTiming.log("updateAnimationMode() before releaseSleep()")
            controller.releaseSleep()
        } else {
            CloudTiming.log("updateAnimationMode() before requestSleep()")
            controller.requestSleep()
        }
        sleepController?.setListening(!isDynamic)
        updateRenderMode()
    }

    /**
     * Needs a thread known to Threads, and checkNotNull throws otherwise. The current thread's
     * queue is flushed before the mode changes. Continuous mode is used when animationMode is true
     * and when-dirty mode otherwise, with one render requested either way.
     */
    private fun updateRenderMode() {
        val thread = checkNotNull(Threads.current())
        thread.queue.flush()
        val view = engine.surfaceView
        view.renderMode = if (animationMode) GLSurfaceView.RENDERMODE_CONTINUOUSLY else GLSurfaceView.RENDERMODE_WHEN_DIRTY
        view.requestRender()
    }

    /**
     * Uses pendingLocationId or "#home" as the location. A landscape chosen in settings wins;
     * otherwise the location's own selection is used. "#random" keeps the random controller
     * running and listened to only while the main app is not paused; otherwise the listener is
     * removed. The id is resolved on the calling thread, and the location update is posted to the
     * GL thread.
     */
    private fun applyLocation(isUserInitiated: Boolean) {
        val locationId = pendingLocationId ?: "#home"
        val landscapeManager = Host.geti().landscapeManager
        var selectedLandscapeId = WallpaperSettings.getSelectedLandscapeId()
        if (selectedLandscapeId == null) {
            selectedLandscapeId = landscapeManager.findLandscapeSelection(locationId)
        }
        val randomController = landscapeManager.randomController
        val isListening = randomController.onChange.has(randomLandscapeListener)
        if ("#random" == selectedLandscapeId && !engine.isMainPaused) {
            if (!isListening) {
                randomController.onChange.add(randomLandscapeListener)
            }
            randomController.start()
        } else if (isListening) {
            randomController.onChange.remove(randomLandscapeListener)
        }
        val landscapeId = landscapeManager.resolveLandscapeId(selectedLandscapeId)
        engine.glThreadController.post(object : Action {
            override fun run() {
                if (disposed) return
                updateLocation(locationId, landscapeId, isUserInitiated)
            }
        })
    }

    /**
     * A null id is logged and ignored. The main-thread step resolves the id and moves the delta
     * listener. The GL step queues a new SelectLocationTask, cancels any running one and records
     * the new task.
     */
    fun selectLocation(locationId: String?, ignoreRotation: Boolean) {
        if (locationId == null) {
            CloudTiming.logWarning("atomicSelectLocation(), locationId=null, skipped")
            return
        }

        val renderer = engine.renderer

        ThreadHub.getInstance().mainThreadController.enqueue {
            if (disposed) return@enqueue

            val resolvedId = checkNotNull(Host.geti().model.locationManager.resolveId(locationId))
            watchLocation(LocationManager.get(resolvedId))

            // A home landscape id is looked up only when the literal id is "#home"; other
            // locations pass null.
            val homeId = if ("#home" == locationId) Host.geti().landscapeManager.findLandscapeIdForLocation("#home") else null

            engine.glThreadController.enqueue {
                if (disposed) return@enqueue

                val task = SelectLocationTask(renderer.stageModel.stage, locationId)
                task.setHomeLandscapeId(homeId)
                engine.renderer.screenController.addTask(task, ignoreRotation)
                // The older task is cancelled after the new one is queued. Its finish listener
                // leaves the field alone because it no longer holds that task.
                val runningTask = selectLocationTask
                if (runningTask != null) {
                    CloudTiming.logWarning("WallpaperController.atomicSelectLocation() SelectLocationTask is running, locationId=$locationId")
                    runningTask.cancel()
                }

                selectLocationTask = task
                task.onFinishCallback = SelectLocationFinishListener()
            }
        }
    }

    /**
     * Cancelled or failed tasks stop after the field is cleared. On success the GL queue is
     * flushed, and applyLocation(true) is posted to the main thread to reconcile the landscape
     * with the new location.
     */
    private inner class SelectLocationFinishListener : Task.OnFinishListener {
        override fun onFinish(event: TaskEvent) {
            val task = event.task as SelectLocationTask
            if (task === selectLocationTask) selectLocationTask = null
            if (task.isCancelled || task.error != null) return

            val engineThread = engine.glThreadController
            engineThread.queue.flush()
            val mainThread = ThreadHub.getInstance().mainThreadController
            mainThread.post(object : Action {
                override fun run() {
                    if (disposed) return
                    applyLocation(true);
                }
            })
        }
    }

    fun dispose() {
        if (DEBUG) {
            CloudTiming.log("WallpaperController.dispose()");
        }
        // Set first so posted and enqueued actions that check it skip their work.
        disposed = true
        Host.geti().widgetController?.onMomentChange?.remove(widgetMomentListener)
        Options.getRead().onChange.remove(optionsListener)
        sleepController?.stopListening()
        settings.setActive(false)
        // The tasks are cancelled on the GL thread, where they and the wait screen run.
        val landscapeTask = landscapeSelectTask
        val locationTask = selectLocationTask
        engine.glThreadController.execute {
            landscapeTask?.cancel()
            locationTask?.cancel()
        }
        landscapeSelectTask = null
        selectLocationTask = null

        val model = Host.geti().model.locationManager
        model.onChange.remove(modelListener)

        // locationInfo is still unset if watchLocation never ran.
        if (this::locationInfo.isInitialized) {
            locationInfo.onChange.remove(locationDeltaListener)
        }
        val loc = engine.model?.location
        loc?.onChange?.remove(deltaListener)

        val randomController = Host.geti().landscapeManager.randomController
        if (randomController.onChange.has(randomLandscapeListener)) randomController.onChange.remove(randomLandscapeListener)
    }

    /**
     * Moves the delta listener to info. locationInfo is unset until the first call, which a widget
     * moment's selectLocation can make before onWaitFinished's main-thread block.
     */
    private fun watchLocation(info: LocationInfo) {
        if (this::locationInfo.isInitialized) locationInfo.onChange.remove(locationDeltaListener)
        info.onChange.add(locationDeltaListener)
        locationInfo = info
    }

    /**
     * Mutes and deactivates playback, puts animation to sleep on the GL thread and stops following
     * random landscape changes. animationMode is unchanged, so the render mode stays as it was.
     */
    fun onPause() {
        if (!started) {
            return
        }
        settings.setActive(false)
        updateFade()
        engine.glThreadController.execute {
            updateRenderMode();
            val controller = engine.animationController
            if (DEBUG) {
                CloudTiming.log("onPause() before requestSleep()");
            }
            controller.requestSleep()
        }

        val randomController = Host.geti().landscapeManager.randomController

        if (randomController.onChange.has(randomLandscapeListener)) randomController.onChange.remove(randomLandscapeListener)
    }

    /**
     * Playback becomes active only if the dynamic setting is on. applyLocation re-attaches the
     * random listener when "#random" is selected and the main app is not paused.
     */
    fun onResume() {
        if (!started) {
            return
        }
        settings.setActive(WallpaperSettings.isDynamic())

        updateFade()
        applyLocation(false)
        engine.glThreadController.enqueue {
            updateRenderMode();
            val controller = engine.animationController
            if (DEBUG) {
                CloudTiming.log("onResume() before releaseSleep()");
            }
            controller.releaseSleep()
            if (landscapeChanged) {
            }
        }
    }

    fun updateFade() {
        // Example: a volume of 0.5 is applied as is, but becomes 0 while the main app is paused.
        val vol = WallpaperSettings.getVolume()

        // Sound stays muted while the main app is paused
        val vol_ = if (engine.isMainPaused) 0f else vol;
        engine.soundController.setVolume(vol_);
    }

    fun initSleepController() {
        sleepController = BackgroundUpdater(this);
    }

    /**
     * Sets the first landscape directly on the stage and attaches the widget listener. The GL
     * queue is flushed before the wait-screen fade is posted; the fade's end calls onWaitFinished.
     * A main-thread post then applies settings, attaches the options listener and starts the
     * random controller for a "#random" selection.
     */
    fun setLandscape(landscape: Landscape) {
        landscapeChanged = true
        val widgetController = Host.geti().widgetController
        widgetController.onMomentChange.add(widgetMomentListener)

        engine.renderer.stageModel.stage.setLandscape(landscape)


        val engineThread = engine.glThreadController
        engineThread.queue.flush()

        engineThread.post(object : Action {
            override fun run() {
                engine.renderer.screenController.waitScreen.fadeOut(waitFinishCallback)
            }
        })

        // Captured now; the main-thread action uses this value even if pendingLocationId changes
        // before it runs.
        val locationId = pendingLocationId ?: "#home"

        ThreadHub.getInstance().mainThreadController.post(object : Action {
            override fun run() {
                if (disposed) return
                notifySettingsChanged()
                Options.getRead().onChange.add(optionsListener)
                val landscapeManager = Host.geti().landscapeManager
                val selection = landscapeManager.findLandscapeSelection(locationId)
                val randomController = landscapeManager.randomController
                if (selection == "#random" && !engine.isMainPaused) {
                    randomController.start()
                    if (!randomController.onChange.has(randomLandscapeListener)) {
                        randomController.onChange.add(randomLandscapeListener)
                    }
                }
            }
        })
    }

    /**
     * Cancels any previous landscape task first. The finish callback is set before the task is
     * added to the screen controller and started, and the field is assigned last.
     */
    fun selectLandscape(landscapeId: String, ignoreRotation: Boolean) {
        landscapeSelectTask?.cancel()
        val model = this.engine.renderer.stageModel.stage
        val task = YoStageLandscapeSelectTask(model, landscapeId)

        task.onFinishCallback = LandscapeSelectFinishCallback(task, this, ignoreRotation)
        this.engine.renderer.screenController.addTask(task, ignoreRotation)
        task.start()

        landscapeSelectTask = task
    }

    /**
     * A nested class without an inner reference, so the controller is passed in explicitly.
     */
    class LandscapeSelectFinishCallback(
            val task: YoStageLandscapeSelectTask,
            val controller: WallpaperController,
            val ignoreRotation: Boolean
    ) : Task.OnFinishListener {

        override fun onFinish(event: TaskEvent) {
            // The task is disposed whether it finished, failed or was cancelled. The field is
            // cleared only if it still holds this task, so a late finish from a replaced task
            // cannot drop the newer one.
            task.dispose()
            if (controller.landscapeSelectTask === task) controller.landscapeSelectTask = null
        }
    }

    companion object {
        @JvmField
        var DEBUG = false;
    }
}
