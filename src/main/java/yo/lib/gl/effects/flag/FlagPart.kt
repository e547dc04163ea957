/*
 * Shows a country flag on a pole as a landscape part, with the flag image chosen from the current
 * location's country code. doCreatePreloadTask builds the texture load task and keeps it in
 * flagTextureTask. doAttach builds the pole and flag if that task has already succeeded, and the
 * task's finish handler builds them if the part is already attached. A location switch to a
 * different country cancels the current load and starts a new one through loadFlag. Landscape
 * context changes re-tint the flag through update, and this runs only while a flag exists.
 */
package yo.lib.gl.effects.flag

import core.lib.Debug
import app.texture.Texture
import kit.core.graphics.ColorSheet
import core.lib.task.DelayedTask
import core.lib.util.StringUtils
import rs.lib.gl.effect.Flag
import rs.lib.mp.RunnableTask
import rs.lib.mp.color.ColorTransformUtils
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.LoadTask
import rs.lib.mp.task.Task
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta
import yo.lib.gl.stage.util.AppdataTexture
import yo.lib.mp.model.location.LocationDelta

class FlagPart(groupName: String, distance: Float) : LandscapePart(groupName) {
    var flag: Flag? = null
        private set

    private var flagTextureTask: LoadTask? = null
    private var riseController: FlagRiseController? = null
    private var flagCountryCode: String? = null
    @JvmField
    var vectorTopY = 0f
    @JvmField
    var vectorHeight = 40f
    var vectorStockWidth = 2.5f
    var stockColor = 0xaaaaaa
    var pastelAlpha = 0.25f
    private val colorTransform = ColorTransformUtils.create()

    /**
     * Pixel Y of the pole top. For example, vectorTopY 0 with vectorScale 2 gives 0.
     */
    val topY: Int
        get() = (this.vectorTopY * this.vectorScale).toInt()

    /**
     * Pixel Y of the pole bottom, taken from the inherited vectorY. For example, vectorY 100 with
     * vectorScale 2 gives 200.
     */
    val bottomY: Int
        get() = (this.vectorY * this.vectorScale).toInt()

    /**
     * Reloads only when the location actually switched and the resolved country differs from the
     * flag already requested, so repeated switches to the same country cost nothing.
     */
    private val onLocationChange: EventListener<Event?> = EventListener { e: Event? ->
        val delta = (e as DataEvent).data as LocationDelta
        if (!delta.switched) return@EventListener

        var code = findCurrentCountryCode()
        if (StringUtils.isEqual(this.flagCountryCode, code)) return@EventListener

        loadFlag(code)
    }

    init {
        this.distance = distance
    }

    private fun addFlag(flagTexture: Texture) {
        val container = this.contentContainer
        val scale = this.vectorScale

        val stock = ColorSheet()
        // With topY 0 and bottomY 200, the pole sits at y -200 with height 200, so it extends
        // upward from the container origin.
        stock.y = (this.topY - this.bottomY).toFloat()
        stock.setSize(this.vectorStockWidth * scale, (this.bottomY - this.topY).toFloat())
        stock.color = this.stockColor
        container.addChild(stock)

        val flagHeight = (this.vectorHeight * scale).toInt()
        // Keeps the texture's aspect ratio. A 256x128 texture at flagHeight 80 gives flagWidth
        // 160.
        val flagWidth = ((flagTexture.width * flagHeight).toFloat() / flagTexture.height).toInt()
        val windSpeed = this.context.windSpeed2d

        val flag = Flag(flagTexture)
        flag.y = (this.topY - this.bottomY).toFloat()
        flag.setSize(flagWidth, flagHeight)
        flag.setWindSpeed(windSpeed)
        container.addChild(flag)
        this.flag = flag
        // Applies the wind and the tint right away rather than waiting for the next context
        // change.
        update()

        if (this.context.momentModel.getDay().isHoliday(5) && this.context.haveFun()) {
            riseController = FlagRiseController(this).apply { start() }
        }
    }

    private fun createDownloadTask(countryCode: String, flagTexture: AppdataTexture): LoadTask {
        val builder = checkNotNull(flagTexture.loadTaskBuilder)
        val task = builder.create()
        task.onStartSignal.add { landscape.contentLoadTaskStart(task) }
        // The once handler reacts to the first finish only. A failed load leaves any existing flag
        // in place.
        task.onFinishSignal.once {
            if (!task.isSuccess()) return@once
            val texture: Texture = task.texture as Texture
            // GL texture creation is queued on the renderer's thread controller instead of running
            // in this callback.
            this.renderer.threadController.queue.add(RunnableTask { texture.createGLTexture() })
            // removeFlag requires a non-null flag, so the call is guarded here.
            flag?.let { removeFlag() }
            flagCountryCode = countryCode
            // When the part is not attached, doAttach later takes the texture from
            // flagTextureTask.
            if (isAttached) addFlag(texture)
        }
        return task
    }

    /**
     * Cancel existing load task and create and run another one to reload flag.
     */
    private fun loadFlag(countryCode: String) {
        // Cancels any earlier request, so that flagTextureTask always refers to the newest
        // country's load.
        flagTextureTask?.cancel()
        var flagTexture = createFlagTexture(countryCode)
        val task = createDownloadTask(countryCode, flagTexture)
        task.start()
        flagTextureTask = task
    }

    private fun createFlagTexture(countryCode: String): AppdataTexture {
        val fileName = "flag/256/" + countryCode + ".png"
        return AppdataTexture(checkNotNull(this.stage), fileName, 4)
    }

    private fun findCurrentCountryCode(): String {
        // Throws if the location has no info yet.
        val location = checkNotNull(this.context.location.getInfo())
        return location.getCountryCode()
    }

    private fun removeFlag() {
        check(this.flag != null) { "myFlag is null" }
        riseController?.let { it.dispose(); riseController = null }
        // Clears every child of the container, which removes the pole along with the flag.
        contentContainer.removeChildren()
        flag = null
    }

    private fun update() {
        val context = this.context
        val windSpeed = context.windSpeed2d

        val flag = checkNotNull(this.flag)
        val dob = checkNotNull(this.dob)

        flag.setWindSpeed(windSpeed)

        // blend toward white by pastelAlpha, then apply the landscape light
        val tf = dob.requestColorTransform()
        ColorTransformUtils.tint(tf, 0xffffff, this.pastelAlpha)

        // Fills colorTransform with the landscape light for this part's distance. concat then
        // writes the combined result back into tf.
        context.findColorTransform(colorTransform, distance)

        ColorTransformUtils.concat(tf, colorTransform, tf)
        dob.applyColorTransform()
    }

    override fun doAttach() {
        Debug.log("doAttach(), this=" + this)
        // doCreatePreloadTask must have run before attach, otherwise this throws.
        var task = this.flagTextureTask ?: error("Required value was null.")

        // if load task finished successfully, create flag
        if (task.isSuccess()) {
            val flagTexture = task.texture as Texture
            addFlag(flagTexture)
        }

        this.context.location.onChange.add(this.onLocationChange)
    }

    override fun doCreatePreloadTask(): Task {
        Debug.log("doCreatePreloadTask(), this=" + this)

        // determine country code
        var countryCode = findCurrentCountryCode()
        if (Debug.isDesktop || Debug.isTest) {
            // use USA
            countryCode = "us"
        }
        // Recorded before loading starts, so that a location change to the same country does not
        // trigger a second load.
        this.flagCountryCode = countryCode

        // create loading task
        var flagTexture = createFlagTexture(countryCode)
        val task = createDownloadTask(countryCode, flagTexture)
        this.flagTextureTask = task

        // The load runs inside a DelayedTask created with 500 and is marked optional.
        var loadFlagTask = DelayedTask(500, task)
        loadFlagTask.setOptional(true)

        return loadFlagTask
    }

    override fun doDetach() {
        Debug.log("doDetach(), this=" + this)
        this.context.location.onChange.remove(this.onLocationChange)
        // The load task is kept, so a later doAttach can rebuild the flag from its texture.
        if (this.flag != null) removeFlag()
    }

    override fun doDispose() {
        Debug.log("doDispose(), this=" + this)
        this.flagTextureTask?.let { it.cancel(); flagTextureTask = null }
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        // Without a flag there is nothing to re-tint, and update would fail its checkNotNull.
        if (flag == null) return

        if (delta.all || delta.weather || delta.light) {
            update()
        }
    }
}
