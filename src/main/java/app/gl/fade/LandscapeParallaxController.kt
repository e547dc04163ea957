/*
 * Creates a YoStage at construction and links it to a landscape, options, remote config and a
 * sensor. attachLandscape sets font styles, installs the landscape and subscribes to landscape
 * switches and sensor changes, and the options subscription follows later on the main thread.
 * detachLandscape sets disposed and unsubscribes each listener; every callback checks disposed
 * first. Config values are read on the calling thread and applied on the stage thread, after which
 * onContextReady runs. Sensor changes are handled on the location thread, while pause and resume
 * count nested requests to start and stop stage play.
 */
package app.gl.fade

import android.app.Activity
import android.content.Intent
import kit.core.CloudTiming
import rs.lib.mp.ContextProvider
import rs.lib.mp.RsRunnable
import rs.lib.mp.RsSystem
import rs.lib.mp.audio.SoundManager
import rs.lib.mp.android.pixi.PixiRenderer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.host.Host
import yo.host.sensor.SensorController
import yo.host.settings.options.HostUtils
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.gl.stage.YoStage
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeHostEvent
import yo.lib.gl.stage.landscape.context.LandscapeContext
import yo.lib.model.repository.Options
import yo.lib.mp.model.location.moment.MomentModel

/**
 * Attaches a landscape to the stage and keeps the landscape context in sync with options,
 * remote config and sensor parallax.
 */
abstract class LandscapeParallaxController(renderer: PixiRenderer, momentModel: MomentModel, soundManager: SoundManager?) {
    @JvmField
    var stage: YoStage
    /**
     * Set through setSensorController; it must be set before attachLandscape for sensor updates to
     * be subscribed, and detachLandscape clears it.
     */
    private var sensorController: SensorController? = null
    private var landscape: Landscape? = null
    /**
     * Counts pause calls not yet matched by resume: pause, pause, resume leaves 1 and the stage
     * stopped; the next resume reaches 0 and restarts play.
     */
    private var pauseCounter = 0
    @JvmField
    protected var disposed = false
    private var landscapeAttached = false
    protected abstract fun onContextReady()
    private fun applyRemoteConfig() {
        val host = Host.geti()
        val remoteConfigController = host.getRemoteConfig()
        val funEnabled = HostUtils.isFunEnabled()
        // Animation needs both the remote flag and the host setting to be true.
        val animate: Boolean = remoteConfigController.getBoolean("photo_landscape_magic_parallax") && HostUtils.isMagicParallaxEnabled()
        val medMaskPercent: Float = remoteConfigController.getMedMaskPercent()
        stage.threadController.post(object : RsRunnable {
            override fun run() {
                val context: LandscapeContext = stage.getContext()
                context.setFun(funEnabled)
                context.setAnimatePhotoLandscapes(animate)
                context.medMaskPercent = medMaskPercent
                onContextReady()
            }
        })
    }

    private val optionsListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            if (disposed) {
                // Ignore changes that arrive after detachLandscape().
                return
            }
            applyRemoteConfig()
        }
    }

    private val sensorListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            // The rotation is read on the location's thread, not the sensor's. A change that runs
            // there after detachLandscape() is dropped, as the controller is gone.
            stage.getContext().location.getThreadController().post(object : RsRunnable {
                override fun run() {
                    if (disposed) return
                    updateParallax()
                }
            })
        }
    }

    private val landscapeSwitchListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            // Moves the host listener from the previous landscape to the new one, so only the
            // current landscape reaches it; the field is assigned only here, so the listener is
            // attached once a switch event arrives.
            if (landscape != null) {
                landscape!!.onHostEvent?.remove(hostListener)
            }
            landscape = stage.getLandscape()
            landscape?.onHostEvent?.add(hostListener)
            onLandscapeSwitched()
        }
    }
    protected abstract fun onLandscapeSwitched()

    class LandscapeHostListener : EventListener<Event> {
        override fun onEvent(value: Event?) {
            // Throws ClassCastException if the event is not a LandscapeHostEvent; every type other
            // than "openAlarmClock" is only logged.
            val e: LandscapeHostEvent = value as LandscapeHostEvent
            CloudTiming.log("onLandscapeHostEvent(), e.type=" + e.getType())
            val androidCtx = ContextProvider.instance
                .getContext()
            if (e.getType() == "openAlarmClock") {
                val intent = Intent(androidCtx, AlarmListActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity.
                if (androidCtx !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                androidCtx.startActivity(intent)
            }
        }
    }

    private val hostListener // LandscapeHostEvent listener
            : EventListener<Event> = LandscapeHostListener()

    open fun attachLandscape(landscape: Landscape) {
        // Set before any step that can throw, so detachLandscape checks the options listener even
        // after a failed attach.
        landscapeAttached = true
        val context: LandscapeContext = stage.getContext()
        val renderContext = (context.renderer as PixiRenderer).renderContext
        // Fonts are registered and stored on the context before the landscape is installed.
        if (renderContext == null) throw IllegalStateException("Required value was null.")
        val registry = renderContext.getFontRegistry()
        val fontStyles = FontStyleCollector(registry)
        registry.register(fontStyles)
        context.mediumFontStyle = fontStyles.getMediumFontStyle()
        context.smallFontStyle = fontStyles.getSmallFontStyle()
        stage.setLandscape(landscape)
        stage.onLandscapeSwitch.add(landscapeSwitchListener)
        val sensorController: SensorController? = sensorController
        if (sensorController != null) {
            // Applies the current rotation once before waiting for the first sensor change.
            updateParallax()
            sensorController.onChange.add(sensorListener)
        }

        // The options listener is added later on the main thread, after the first apply, unless
        // detachLandscape() came first.
        RsSystem.getMainThreadController().post {
            if (disposed) return@post
            applyRemoteConfig()
            Options.getRead().onChange.add(optionsListener)
        }
    }

    open fun detachLandscape() {
        disposed = true
        stage.onLandscapeSwitch.remove(landscapeSwitchListener)
        if (landscape != null) {
            landscape!!.onHostEvent.remove(this.hostListener)
            landscape = null
        }
        if (sensorController != null) {
            sensorController!!.onChange.remove(sensorListener)
            sensorController = null
        }
        // The has() check covers a detach that ran before the posted main-thread task added the
        // listener.
        if (landscapeAttached && Options.getRead().onChange.has(optionsListener)) {
            Options.getRead().onChange.remove(optionsListener)
        }
    }

    fun resume() {
        // Must run on the stage thread; pause makes no such check.
        stage.threadController.checkThread()
        pauseCounter -= 1
        CloudTiming.log("releasePause(), pauseCounter=" + pauseCounter)
        // Extra resume calls drive the counter below zero, e.g. -1, and the next pause then leaves
        // play unchanged while bringing the counter back to 0.
        if (pauseCounter <= 0) {
            stage.setPlay(true)
        }
    }

    fun pause() {
        if (pauseCounter >= 0) {
            stage.setPlay(false)
        }
        pauseCounter += 1
        CloudTiming.log("requestPause(), pauseCounter=" + pauseCounter)
    }

    fun setSensorController(controller: SensorController?) {
        sensorController = controller
    }

    fun applyParallaxRotation(x: Float, y: Float) {
        val landscape: Landscape = stage.getLandscape()
        // Written as a negation so a NaN width is also skipped.
        if (!(landscape.getWidth() > 0.0f)) {
            return
        }
        // A view running its own parallax animation keeps it; sensor rotation is ignored.
        if (!landscape.view.isOwnParallaxAnimation()) {
            landscape.view.setParallaxRotation(x, y)
        }
    }

    private fun updateParallax() {
        val controller: SensorController? = sensorController
        // Throws when no sensor controller is set.
        if (controller == null) throw IllegalStateException("Required value was null.")
        val p = controller.getRotation()
        if (!stage.getContext().isParallaxEnabled) {
            // With parallax disabled the rotation is reset to (0, 0) even while paused; a paused
            // stage with parallax on keeps its last rotation.
            applyParallaxRotation(0.0f, 0.0f)
            return
        }
        if (!stage.isPlay()) {
            return
        }
        applyParallaxRotation(p.x, p.y)
    }

    init {
        stage = YoStage(renderer, momentModel, soundManager)
    }
}
