/*
 * Base landscape display that owns the part tree (rootPart), the current view, the landscape
 * context and a precipitation overlay. The expected lifecycle is init, then attach, then detach,
 * then dispose. init stores the stage, context and info and runs the subclass hook before
 * rootPart.init. attach connects context-change and half-day tick listeners and adds a playing
 * PrecipiBox, and detach removes them again. Failed content load tasks are collected in a watcher
 * group and held until resumeContentTasks. Season loads are counted so that onSeasonLoadFinish
 * fires only when the last outstanding request finishes.
 */
package yo.lib.gl.stage.landscape

import rs.lib.mp.LibraryInfo
import rs.lib.mp.Log
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.display.PlayableObject
import rs.lib.mp.math.MathUtils
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.FloatPoint
import rs.lib.mp.display.Renderer
import rs.lib.mp.task.LoadTask
import rs.lib.mp.task.LoadTaskGroup
import rs.lib.mp.task.TaskEvent
import yo.lib.gl.stage.cover.PrecipiBox
import yo.lib.gl.stage.landscape.context.LandscapeContext
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta

open class Landscape : PlayableObject() {
    @JvmField
    var info: LandscapeInfo? = null
    @JvmField
    var assetsDir: String? = null
    private var _view: LandscapeView? = null
    private var precipiBox: PrecipiBox? = null
    /**
     * Raised by notifyOnSeasonLoadStart and lowered by notifyOnSeasonLoadFinish; it must never
     * drop below zero.
     */
    private var seasonLoadRequestCounter = 0
    var climateId: String? = null

    var isInitialised = false
        private set

    lateinit var context: LandscapeContext
    var onInit = Signal<Event>()
    @JvmField
    var onHostEvent = Signal<Event>()

    @JvmField
    var onSeasonLoadFinish = Signal<Event>()
    @JvmField
    var onViewChange = Signal<Event>()

    /**
     * -1 until setViewport accepts a non-zero size.
     */
    var viewportWidth = -1
        protected set

    var viewportHeight = -1
        protected set

    /**
     * Filled by onContentError; resumeContentTasks swaps in a fresh list before resuming.
     */
    private var contentErrorEvents = ArrayList<TaskEvent>()
    protected var tempPoint = FloatPoint()
    @JvmField
    var rootPart: LandscapeRootPart
    val contentTask: LoadTaskGroup
    /**
     * Set in init to a new Exception, so it records the call stack at construction without being
     * thrown.
     */
    var constructionStack: Exception?

    // Failed content tasks are held back here until resumeContentTasks() is called
    private val onContentError = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val event = e as TaskEvent
            contentErrorEvents.add(event)
            // preventDefault keeps the group from applying its default error handling, so the
            // event stays available for its resumer.
            event.preventDefault()
        }
    }

    val assetsTextureDir: String?
        get() = assetsDir

    /**
     * Throws IllegalStateException when the current view has no land.
     */
    val land: LandPart
        get() = checkNotNull(view.land)

    val renderer: Renderer
        get() = checkNotNull(stage).getRenderer()

    var view: LandscapeView
        get() = _view ?: throw IllegalStateException("Required value was null.")
        set(value) {
            // Setting the same view does nothing. Otherwise the old view is removed with its
            // resize listener, the new one is added only if rootPart is not already its parent,
            // the landscape takes the view's size, and onViewChange fires.
            if (_view == value) {
                return
            }
            if (_view != null) {
                rootPart.remove(_view!!)
                _view!!.onResize.remove(onViewResize)
            }
            if (rootPart != value.parent) {
                rootPart.add(value)
            }
            value.onResize.add(onViewResize)
            _view = value
            setSize(_view!!.getWidth(), _view!!.getHeight())
            onViewChange.dispatch(null)
        }

    private val onViewResize = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            // Keeps the landscape's size in step with its view and passes the resize on to its own
            // listeners.
            setSize(view.getWidth(), view.getHeight())
            onResize.dispatch(null)
        }
    }

    private val onInfoChange: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
        }
    }


    private val onLandscapeContextChange = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val delta = (e as DeltaEvent).delta as LandscapeContextDelta
            // The subclass hook runs before the delta reaches the part tree.
            doLandscapeContextChange()
            rootPart.landscapeContextChange(delta)
        }
    }

    /**
     * Requires init() to have set the context and the stage. Each attach creates a new PrecipiBox,
     * which detach disposes.
     */
    @JvmOverloads
    fun attach(info: LandscapeInfo? = null) {
        rootPart.attach()
        doAttach()

        if (info != null) {
            this.info = info
            info.onChange.add(onInfoChange)
        }
        val box = PrecipiBox(context)
        box.setPlay(true)
        box.setSize(width, height)
        this.addChild(box)
        precipiBox = box

        context.onChange.add(onLandscapeContextChange)
        checkNotNull(this.stage).getHalfDayTickSignal().add(onHalfDayTick)
    }

    init {
        // A new landscape starts out not playing.
        setPlay(false)
        rootPart = LandscapeRootPart(this)
        contentTask = LoadTaskGroup()
        contentTask.setName("Landscape content watcher")
        // The group is marked as a watcher, and its error signal goes to onContentError so that
        // failures are held instead of handled.
        contentTask.setWatcher(true)
        contentTask.onErrorSignal.add(onContentError)
        constructionStack = Exception()
    }

    fun contentLoadTaskStart(task: LoadTask) {
        // Must be called on the thread of the landscape's threadController.
        threadController.checkThread()
        contentTask.add(task)
    }

    /**
     * Subclass contributions are added first, then the root part's composite task if there is one,
     * so the returned group may be empty.
     */
    fun createPreloadTask(): LoadTask {
        val group = LoadTaskGroup()
        group.setName("Landscape preload, landscape=" + this)
        doContributePreloadTask(group)
        val task = rootPart.requestCompositePreloadTask()
        if (task != null) {
            group.add(task)
        }
        return group
    }

    fun detach() {
        // Reverses attach(), so it also needs a stage.
        checkNotNull(this.stage).getHalfDayTickSignal().remove(onHalfDayTick)
        context.onChange.remove(onLandscapeContextChange)
        if (info?.onChange != null) {
            info!!.onChange.remove(onInfoChange)
        }
        if (precipiBox != null) {
            precipiBox!!.dispose()
        }
        rootPart.detach()
        doDetach()
    }

    fun dispatchHostEvent(event: LandscapeHostEvent?) {
        onHostEvent.dispatch(event)
    }

    /**
     * The part tree is disposed before the display children.
     */
    override fun doBeforeChildrenDispose() {
        rootPart.dispose()
    }

    override fun doContentPlay(play: Boolean) {
        rootPart.setPlay(play)
    }

    override fun doDispose() {
        contentTask.onErrorSignal.remove(onContentError)
        super.doDispose()
    }

    override fun doLayout() {
        rootPart.layout()
        if (precipiBox != null) {
            precipiBox!!.setSize(width, height)
        }
    }

    fun haveContentTasks(): Boolean {
        // True while failed content tasks are waiting for resumeContentTasks.
        return contentErrorEvents.size != 0
    }

    fun init(context: LandscapeContext, info: LandscapeInfo) {
        // The flag is set first, and the doInit hook runs before rootPart.init, so subclasses can
        // prepare before the parts initialise; onInit fires last.
        isInitialised = true
        setStage(context.stage)
        this.context = context
        this.info = info
        this.assetsDir = info.getLocalPath()

        doInit()
        rootPart.init()

        onInit.dispatch(null)
    }

    fun isSeasonLoading(): Boolean {
        return seasonLoadRequestCounter != 0
    }

    // Inserts mc in front of the first visible child that is closer than the given distance
    fun nestAtDistance(parent: DisplayObjectContainer, mc: DisplayObject, distance: Float) {
        // Defaults to the end of the list, so mc goes on top when no visible child is closer than
        // distance.
        var index = parent.getChildren().size
        // Invisible children are skipped. For each visible child, a non-NaN pseudo-Z in pixels
        // overrides its distance after conversion to meters. With a pseudo-Z of 200 and 100 pixels
        // per meter, z is 2; for a distance of 3, mc is inserted just before that child.
        val n = index
        for (i in 0..n - 1) {
            val child = parent.getChildAt(i)
            if (!child.isVisible()) {
                continue
            }
            var z = child.distance
            if (!child.getPseudoZ().isNaN()) {
                z = child.getPseudoZ() / view.getPixelsPerMeter()
            }
            if (z < distance) {
                index = i
                break
            }
        }
        parent.addChildAt(mc, index)
    }

    /**
     * if all season load requests got responded then onSeasonLoadFinish is notified
     */
    fun notifyOnSeasonLoadFinish() {
        // With two pending starts, the first finish leaves 1 and dispatches nothing; the second
        // leaves 0 and dispatches onSeasonLoadFinish.
        seasonLoadRequestCounter--
        if (seasonLoadRequestCounter < 0) throw RuntimeException(
            """
    seasonLoadRequestCounter < 0, log...
    ${LibraryInfo.log}
    """.trimIndent()
        )
        if (seasonLoadRequestCounter == 0) {
            onSeasonLoadFinish.dispatch(null)
        }
    }

    fun notifyOnSeasonLoadStart() {
        seasonLoadRequestCounter++
    }

    fun opened() {
        rootPart.opened()
    }


    private val onHalfDayTick = object : EventListener<Any?> {
        override
        fun onEvent(value: Any?) {
            rootPart.halfDayTick()
        }
    }

    fun resumeContentTasks(success: Boolean, allowRetries: Boolean) {
        if (contentErrorEvents.size == 0) return
        val list = contentErrorEvents
        // Events added while the resumers run go into the fresh list, not into the one being
        // iterated.
        contentErrorEvents = ArrayList<TaskEvent>()
        var n = list.size
        for (i in 0..n - 1) {
            val event = list.get(i)
            // Entries that are null or have no resumer are skipped.
            if (event == null) continue
            val resumer = event.getResumer()
            if (resumer == null) continue
            resumer.resume(success, allowRetries)
        }
    }

    fun setViewport(viewportWidth: Int, viewportHeight: Int) {
        // An unchanged size is ignored. A zero width or height is only logged and the previous
        // values stay; any other size is stored and invalidates the layout.
        if (MathUtils.isEqual(this.viewportWidth, viewportWidth) && MathUtils.isEqual(this.viewportHeight, viewportHeight)) {
            return
        }
        if (viewportWidth != 0 && viewportHeight != 0) {
            this.viewportWidth = viewportWidth
            this.viewportHeight = viewportHeight
            invalidate()
            return
        }
        Log.i("Landscape.setViewWidth(), unexpected input, viewportWidth=$viewportWidth, viewportHeight=$viewportHeight")
    }

    /**
     * Subclasses override these; the base versions do nothing.
     */
    open fun setupScreenshot(shotId: String, callback: Runnable) {}
    open fun setupVideoCapture(trackId: String) {}
    fun specialEvent(s: String) {
        rootPart.specialEvent(s)
    }


    /**
     * Hooks for subclasses, called from attach, createPreloadTask, detach, init and context
     * changes; all are empty here.
     */
    protected open fun doAttach() {
    }

    protected open fun doContributePreloadTask(group: LoadTaskGroup) {
    }

    protected open fun doDetach() {
    }

    protected open fun doInit() {
    }

    protected open fun doLandscapeContextChange() {
    }

    companion object {
        const val OPEN_TIMEOUT_MS = 2000L
        const val DEFAULT_FLASH_SCALE = 1.3333334f

        var DISABLE_SMOKE = false
    }
}
