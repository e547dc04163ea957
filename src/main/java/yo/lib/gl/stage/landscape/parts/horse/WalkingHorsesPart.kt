/*
 * Spawns and retires animated horse and cow characters (roles 0 and 1) that walk or browse within
 * a list of walking areas, and stops showing them in winter. doInit builds one atlas task per
 * role. requestHorseSource turns a finished atlas into a HorseSource, which is cached in
 * horseSources by role. On attach, any cached sources are copied into sources; if the horse source
 * is missing, preloadIgnitionTimer later requests one role and stores the result. updateNextSpawn
 * keeps spawnTimer running only while there is room for another child, and each tick adds a part
 * that walks in. Each child takes a movie clip set from its role's source and gives it back when
 * it exits or is removed.
 */
package yo.lib.gl.stage.landscape.parts.horse

import engine.gl.Device
import rs.lib.Env
import app.texture.Texture
import rs.lib.animation.source.HorseSource
import rs.lib.mp.DpiScaler
import rs.lib.mp.MpFlags
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.AtlasData
import rs.lib.mp.pixi.AtlasTask
import rs.lib.mp.task.PreloadTask
import rs.lib.mp.task.RolesLoadedTask
import rs.lib.mp.time.Timer
import core.lib.util.StringUtils
import kit.core.util.RandomUtils
import yo.lib.gl.animals.horse.Horse
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta

class WalkingHorsesPart @JvmOverloads constructor(name: String, viewName: String? = null) : LandscapePart(name, viewName) {
    /**
     * Read by addHorsePart and updateNextSpawn, so it must be assigned before the part attaches.
     */
    lateinit var areas: ArrayList<HorseWalkingArea>
    @JvmField
    var distanceScale = 1f
    /**
     * Indexed by role: slot 0 is the horse atlas and slot 1 the cow atlas. Unfinished tasks are
     * cancelled in doDispose.
     */
    private lateinit var horseAtlasTasks: Array<AtlasTask?>
    /**
     * Role-indexed cache filled by requestHorseSource; entries live until doDispose.
     */
    private lateinit var horseSources: Array<HorseSource?>
    private var horseCount = 0
    /**
     * These counters are never reset. Once cowCount reaches 1, addHorsePart picks a cow again only
     * when there is no horse source.
     */
    private var cowCount = 0
    /**
     * The role-indexed sources that spawning actually uses. doAttach fills them, and
     * onMovieClipVectorSourceReady fills them later.
     */
    private var sources = arrayOfNulls<HorseSource?>(2)
    private lateinit var rolesLoadedTask: RolesLoadedTask
    /**
     * Counts the callbacks from the two requests in doCreatePreloadTask. The second callback
     * completes rolesLoadedTask even if a source came back null.
     */
    private var roleLoadedCount = 0
    private val onRoleLoaded = object: HorseSource.Callback {
        override fun onReady(source: HorseSource?) {
            roleLoadedCount++
            if (roleLoadedCount == 2) {
                rolesLoadedTask.done()
            }
        }
    }
    /**
     * -1 means no role is waiting for a deferred preload.
     */
    private var roleToPreload = -1
    private val preloadIgnitionTimer = Timer(FIRST_PRELOAD_IGNITION_DELAY, 1)
    /**
     * The companion gives both delays as 1000 ms.
     */
    private val spawnTimer = Timer(SECOND_PRELOAD_IGNITION_DELAY, 1)

    init {
        // The default depth, which createHorsePart copies to every child.
        distance = 1000f
    }

    /**
     * Avoids the area of children[0] when more than one area exists. With areas [A,B,C],
     * children[0] in B and a random index of 1, the index switches to 0 and A is used.
     */
    private fun addHorsePart(): WalkingHorsePart {
        var pickedArea: HorseWalkingArea? = null
        if (children.size != 0) {
            val lastHorse = children[0] as WalkingHorsePart
            pickedArea = lastHorse.area
        }
        var index = RandomUtils.randomInt(0, this.areas.size - 1)
        var area: HorseWalkingArea = this.areas[index]
        if (pickedArea != null && area === pickedArea) {
            if (this.areas.size > 1) {
                if (index == 0) {
                    index = 1
                } else {
                    index = 0
                }
                area = this.areas[index]
            }
        }
        val haveHorseSource: Boolean = sources[0] != null
        val haveCowSource = sources[1] != null
        val cow = cowCount != 1 && haveCowSource
        var role = 0
        // A cow is forced when there is no horse source; otherwise a coin flip picks a cow if one
        // is allowed. Callers ensure haveSource(), so a cow source then exists.
        if (!haveHorseSource || Math.random() < .5f && cow) {
            cowCount++
            role = 1
        } else {
            horseCount++
        }
        val part = createHorsePart(role, area)
        add(part)
        var color = 0xffffff
        // Later checks overwrite earlier ones. On a special moment the second horse ends up as
        // "Washy" with colour 0xedbe8a, even after the 5% roll.
        if (role == 0) {
            part.setHorseName("Millie")
            if (horseCount == 2) {
                part.setHorseName("Franky")
                color = 0xe5e4e4
            }
            if (Math.random() < .05f) {
                part.setHorseName("Oilly")
                color = 0x555555
            }
            if (context.momentModel.getMoment().isSpecial()) {
                part.setHorseName("Billy")
                color = 0xbf9260
                if (horseCount == 2) {
                    part.setHorseName("Washy")
                    color = 0xedbe8a
                }
            }
        } else if (role == 1) {
            part.setHorseName("Marfa")
        }
        part.setColor(color)
        return part
    }

    private fun canLive(): Boolean {
        // Only the "winter" season id stops the animals.
        return !(StringUtils.isEqual(context.day.getSeasonId(), "winter"))
    }

    private fun haveSource(): Boolean {
        return sources[0] != null || sources[1] != null
    }

    /**
     * Quality levels 2 to 4 give the atlases priority 3; any other level gives -1. The tasks are
     * only created here, and requestHorseSource starts them.
     */
    private fun initHorseTasks() {
        var atlasPriority = -1
        val hardwareQuality: Int = Device.quality
        if (hardwareQuality == 4 || hardwareQuality == 3 || hardwareQuality == 2) {
            atlasPriority = 3
        }
        horseAtlasTasks = arrayOfNulls(2)
        horseSources = arrayOfNulls(2)
        val horseTask = AtlasTask(renderer, "landscape/share/animal/horse", 2)
        horseTask.priority = atlasPriority
        horseAtlasTasks[0] = horseTask
        val cowTask = AtlasTask(renderer, "landscape/share/animal/cow", 2)
        cowTask.priority = atlasPriority
        horseAtlasTasks[1] = cowTask
    }

    private fun removeAllChildren() {
        // Without any source there is nothing to release the clip sets to.
        if (!haveSource()) return
        // Works from the last child. The loop ends only as each dispose() takes that part out of
        // children.
        while (children.size != 0) {
            val walkingHorsePart = children[children.size - 1] as WalkingHorsePart
            val horse = walkingHorsePart.horse
            val role = horse.role
            val horseSource = checkNotNull(sources[role])
            horseSource.releaseMcSet()
            walkingHorsePart.dispose()
        }
    }

    private fun saturate() {
        // Neither the debug flag nor the area count changes the single walk in
        WalkingHorsePart.DEBUG_WALK_IN
        if (sources[0] != null) {
            areas.size
        }
        // This loop runs exactly once, so attaching adds a single walking-in animal.
        var i=0
        while(i<1) {
            val walkingHorsePart = addHorsePart()
            walkingHorsePart.walkIn()
            i++
        }
    }

    private fun scheduleSecondRolePreload(role: Int) {
        // Does nothing when the role is -1 or its source is already cached. Otherwise it restarts
        // the ignition timer, with a 100 ms delay when MpFlags.fast is set.
        if (role == -1) {
            Env.warn("scheduleSecondRolePreload() role is -1, skipped")
            return
        }
        if (getHorseSource(role) != null) return
        roleToPreload = role
        preloadIgnitionTimer.setDelay(if (MpFlags.fast) 100 else FIRST_PRELOAD_IGNITION_DELAY.toLong())
        preloadIgnitionTimer.reset()
        preloadIgnitionTimer.start()
    }

    private fun spawn() {
        val browsingHorse = addHorsePart()
        // Unlike spawnEntrance, the animal appears already placed and browsing rather than walking
        // in.
        browsingHorse.randomisePositionDirection()
        browsingHorse.browse()
    }

    private fun spawnEntrance() {
        val walkingHorsePart = addHorsePart()
        walkingHorsePart.walkIn()
    }

    private fun totalUpdate() {
        if (!canLive()) removeAllChildren()
        updateNextSpawn()
    }

    private fun updateNextSpawn() {
        var childCap: Int
        // With a horse source, the cap is 1 for a single area whose left and right entrances
        // differ, and 2 otherwise. For example, two areas allow 2 children. Without a horse source
        // the cap is 1.
        if (sources[0] != null) {
            childCap = if (areas.size == 1 && areas[0].leftEntrance != areas[0].rightEntrance) 1 else 2
        } else {
            childCap = 1
        }
        val tolive = isPlay() && haveSource() && canLive() && children.size < childCap
        // Returns when the timer already matches the wanted state, so repeated calls do not push
        // the next spawn back.
        if (tolive == spawnTimer.isRunning()) return
        if (!tolive) {
            spawnTimer.stop()
        } else {
            var delay = SECOND_PRELOAD_IGNITION_DELAY
            // The first animal comes after 1000 ms. Later ones come after a random 10 to 60 s,
            // converted to milliseconds.
            if (children.size > 0) delay = (RandomUtils.randomFloat(10f, 60f) * 1000f).toLong()
            if (Env.staticMode) return
            spawnTimer.setDelay(delay)
            spawnTimer.reset()
            spawnTimer.start()
        }
    }

    /**
     * Creates a walking horse part of the given role in the given area.
     * The part is not added and walk in is not called.
     */
    fun createHorsePart(role: Int, area: HorseWalkingArea): WalkingHorsePart {
        if (!haveSource()) {
            throw IllegalStateException("WalkingHorsesPart.addHorsePart(), source missing, skipped")
        }
        val horseSource = checkNotNull(sources[role])
        // This clip set is given back through releaseMcSet in onExit or removeAllChildren.
        val mcSet = horseSource.acquireMcSet() ?: throw RuntimeException("mcSet is null")
        val walkingHorsePart = WalkingHorsePart(this, area, role, mcSet, "horse" + (children.size + 1))
        walkingHorsePart.distance = distance
        var scale = 1f
        val texture = mcSet.get(0).getFrames().get(0).getTexture() as Texture
        val dpiId = texture.dpiId
        // The scale is the ratio of the texture's DPI scale to that of DPI id 1. If
        // scaleFor(dpiId) is 2 and scaleFor(1) is 1, a distanceScale of 1 becomes 0.5.
        if (dpiId != -1) {
            val dpiScaler = DpiScaler
            val currentScale = dpiScaler.scaleFor(dpiId)
            val baseDpiScale = dpiScaler.scaleFor(1)
            scale = currentScale / baseDpiScale
        }
        val horse = walkingHorsePart.horse
        walkingHorsePart.setDistanceScale(distanceScale / scale)
        horse.setWorldY(area.y * vectorScale)
        val locationTransform = area.locationTransform
        if (locationTransform != null) {
            horse.setLocationTransform(locationTransform)
        }
        return walkingHorsePart
    }

    override fun doAttach() {
        // Picks horse or cow at even odds; DEBUG_WALK_IN forces the cow. The role is used only
        // when the horse source must be preloaded later.
        var role = 1
        if (Math.random() < .5f) {
            role = 0
        }
        if (WalkingHorsePart.DEBUG_WALK_IN) {
            role = 1
        }
        sources[0] = getHorseSource(0)
        sources[1] = getHorseSource(1)
        if (sources[0] == null) {
            if (role == -1) {
                Env.warn("role is -1")
            }
            roleToPreload = role
            preloadIgnitionTimer.onTick.add(tickIgnitePreload)
            preloadIgnitionTimer.start()
        }
        // In static mode no animal is added here, and updateNextSpawn also returns before starting
        // the timer.
        if (canLive() && haveSource()) {
            if (!Env.staticMode) {
                saturate()
            }
        }
        spawnTimer.onTick.add(tickSpawn)
        updateNextSpawn()
    }

    override fun doCreatePreloadTask(): PreloadTask? {
        // Outside static mode and without preloadAll, sources load lazily through the ignition
        // timer instead.
        if (!Env.staticMode && !Env.preloadAll) return null
        rolesLoadedTask = RolesLoadedTask()
        requestHorseSource(0, onRoleLoaded)
        requestHorseSource(1, onRoleLoaded)
        return this.rolesLoadedTask
    }

    override fun doDetach() {
        // Children are removed first, while sources still holds the sources their clip sets must
        // go back to. The listeners are then removed so a late tick cannot spawn into a detached
        // part.
        removeAllChildren()
        preloadIgnitionTimer.onTick.remove(tickIgnitePreload)
        preloadIgnitionTimer.stop()
        spawnTimer.onTick.remove(tickSpawn)
        spawnTimer.stop()
    }

    override fun doDispose() {
        // Unfinished atlas tasks are cancelled, and atlas data from successful tasks is disposed
        // along with the cached sources.
        if (this.horseAtlasTasks[0] != null) {
            val task = this.horseAtlasTasks[0]!!
            if (!task.isFinished()) {
                task.cancel()
            }
            if (task.isSuccess()) {
                task.getData().dispose()
            }
        }
        if (this.horseAtlasTasks[1] != null) {
            val cowTask = this.horseAtlasTasks[1]!!
            if (!cowTask.isFinished()) {
                cowTask.cancel()
            }
            if (cowTask.isSuccess()) {
                cowTask.getData().dispose()
            }
        }
        if (this.horseSources[0] != null) {
            this.horseSources[0]!!.dispose()
        }
        if (this.horseSources[1] != null) {
            this.horseSources[1]!!.dispose()
        }
    }

    override fun doInit() {
        initHorseTasks()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (!haveSource()) return
        // Only full or day changes matter; for example, a change into winter removes every child.
        if (!delta.all && !delta.day) return
        totalUpdate()
    }

    override fun doPlay(play: Boolean) {
        spawnTimer.setRunning(play)
        // Re-evaluates the cap when play resumes, since the timer may have been started without
        // room to spawn.
        if (play) updateNextSpawn()
    }

    override fun doSpecialEvent(eventName: String?): Boolean {
        // The "q" event adds a browsing animal at once, without the childCap check.
        if (eventName == "q") {
            spawn()
            return true
        }
        return false
    }

    fun getHorseSource(role: Int): HorseSource? {
        val source = this.horseSources[role]
        return source
    }

    fun onExit(walkingHorsePart: WalkingHorsePart) {
        // Returns the mcSet taken by acquireMcSet() in createHorsePart, as removeAllChildren does.
        checkNotNull(sources[walkingHorsePart.horse.role]).releaseMcSet()
        walkingHorsePart.dispose()
        updateNextSpawn()
    }

    fun requestHorseSource(role: Int, callback: HorseSource.Callback) {
        // A cached source is answered right away. With no atlas task for the role, the callback
        // never fires.
        if (horseSources[role] != null) {
            callback.onReady(horseSources[role])
            return
        }
        if (horseAtlasTasks.get(role) == null) return
        val preloadTask = horseAtlasTasks.get(role)
        if (preloadTask!!.isFinished) {
            requestHorseSource(role, preloadTask, callback)
            return
        }
        // The listener removes itself on the first finish signal, so it does not react again if
        // the task is reused.
        preloadTask.onFinishSignal.add(object : EventListener<Event?> {
            override fun onEvent(event: Event?) {
                preloadTask.onFinishSignal.remove(this)
                requestHorseSource(role, preloadTask, callback)
            }
        })
        if (!preloadTask.isRunning) preloadTask.start()
    }

    private fun requestHorseSource(role: Int, task: AtlasTask, callback: HorseSource.Callback) {
        task.requestData(object : AtlasTask.Callback {
            override fun onReady(data: AtlasData?) {
                // A null atlas is passed on as a null source and leaves the cache unchanged.
                if (data == null) {
                    callback.onReady(null)
                } else {
                    horseSources[role] = Horse.createHorseSource(role, data)
                    callback.onReady(horseSources[role])
                }
            }
        })
    }

    /**
     * Second source roled delayed preload ignition timer tick handler.
     */
    private val tickIgnitePreload = object : EventListener<Event?> {
        override fun onEvent(event: Event?) {
            if (roleToPreload == -1) {
                Env.log("WalkingHorsesPart.tickIgnitePreload(), myRoleToPreload is -1, skipped")
                return
            }
            // Its result goes to onMovieClipVectorSourceReady, which clears roleToPreload.
            requestHorseSource(roleToPreload, onMovieClipVectorSourceReady)
        }
    }
    private val onMovieClipVectorSourceReady = object : HorseSource.Callback {
        override fun onReady(source: HorseSource?) {
            // Results that arrive after detach, or null results, are dropped and roleToPreload
            // stays set.
            if (!isAttached) return
            if (source == null) return
            if (roleToPreload == -1) {
                Env.log("WalkingHorsesPart.onMovieClipVectorSourceReady(), myRoleToPreload = -1, skipped")
                return
            }
            // Clearing roleToPreload after storing the source marks the deferred preload as done.
            sources[roleToPreload] = source
            roleToPreload = -1
            if (!canLive()) return
            updateNextSpawn()
        }
    }

    /**
     * Spawn timer tick handler.
     */
    private val tickSpawn = object : EventListener<Event?> {
        override fun onEvent(event: Event?) {
            // Static mode never adds animals from the timer.
            if (Env.staticMode) return
            spawnEntrance()
            // Re-arms the timer only if the new child still leaves room under the cap.
            updateNextSpawn()
        }
    }

    companion object {
        private const val FIRST_PRELOAD_IGNITION_DELAY: Long = 1000
        private const val SECOND_PRELOAD_IGNITION_DELAY: Long = 1000
    }
}
