/*
 * Loads a photo landscape in the background and hands the result to its views. The preload step
 * adds a delayed task group to the caller's group; when that group runs it builds the main task.
 * The main task first deletes local files if a redownload is pending, then loads the manifest.
 * Manifest completion refreshes expiry and version-check timestamps, and successful completion of
 * the built task publishes info, the assets directory and the preload group to the views
 * controller. Disposal cancels any unfinished preload.
 */
package yo.lib.gl.stage.landscape.photo

import android.net.Uri
import java.io.File
import app.model.landscape.remote.storage.RemoteLandscapePaths
import kit.core.CloudTiming
import base.core.TaskExecutors
import core.lib.task.DelayedTask
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.BuilderTask
import rs.lib.mp.task.LoadTask
import rs.lib.mp.task.LoadTaskEvent
import rs.lib.mp.task.LoadTaskGroup
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.queue.LoadingQueue
import rs.lib.mp.time.MomentUtil
import yo.lib.gl.stage.landscape.CheckLandscapeServerVersionTask
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask
import yo.lib.gl.stage.landscape.RemoveLandscapeFilesTask

/**
 * Shares a preload lifecycle with PhotoViewsController, which is added to the root part at
 * construction and initialised in doInit.
 */
class PhotoLandscape(url: Uri?) : Landscape() {
    /**
     * Set only after the built main task finishes successfully, never cleared.
     */
    var isManifestLoaded: Boolean = false
        private set
    /**
     * Kept so disposal can cancel it and so the views controller receives it after the manifest
     * preload.
     */
    private var preloadTask: LoadTaskGroup? = null
    private val viewsController: PhotoViewsController = PhotoViewsController()
    var url: Uri? = url


    init {
        rootPart.add(this.viewsController)
    }

    /**
     * Records the timestamp before starting the check, so a second manifest load within the window
     * does not start another check even if the first has not finished. The window is 24L * 3600 *
     * 1000 = 86,400,000 ms.
     */
    private fun startCheckVersionTaskIfRequired(info: LandscapeInfo) {
        val id = info.id
        val now = MomentUtil.now()
        val last = info.serverVersionCheckTimestamp
        // check at most once in 24 hours
        if (LandscapeInfo.isRemote(id) && (MomentUtil.isUnset(last) || now > last + 24L * 3600 * 1000)) {
            CloudTiming.log("CheckLandscapeServerVersion for " + id)
            info.setServerVersionCheckTimestamp(now)
            CheckLandscapeServerVersionTask(id).start()
        }
    }

    /**
     * The new expiry is now plus 604,800,000 ms; the previous value is only logged.
     */
    private fun updateLandscapeFileTimestamp(info: LandscapeInfo) {
        val last = info.filesExpirationGmt
        val id = info.id
        CloudTiming.log("PhotoLandscape.onManifestLoad(), id=" + id + ", lastUsed=" + (if (MomentUtil.isUnset(last)) "?" else MomentUtil.format(last) + " GMT"))
        // files expire 7 days after the latest use
        info.setFilesExpirationGmt(MomentUtil.now() + 7L * 24 * 3600 * 1000)
    }

    /**
     * The builder defers creating the main task until the group runs, so the redownload check sees
     * landscape info as it is then. The group waits 2000 ms before starting and runs after the
     * tasks already in the parent group.
     */
    override fun doContributePreloadTask(group: LoadTaskGroup) {
        val preloadGroup = LoadTaskGroup()
        val build = object : TaskBuilder {
            override fun build(): LoadTask {
                return createMainPreloadTask()
            }
        }
        val task = BuilderTask(TaskExecutors.Companion.get().glThreadController, build)
        task.onFinishCallback = glAfterMainTaskFinish
        preloadGroup.add(task)
        preloadGroup.name = "PhotoLandscape.myLoadTask, uri=" + this.url
        // A landscape disposed during the delay cancels its own preload when the group starts.
        preloadGroup.onStartSignal.once(object : EventListener<Event> {
            override fun onEvent(value: Event?) {
                if (isDisposed) {
                    preloadGroup.cancel()
                }
            }
        })
        group.add(DelayedTask(2000, preloadGroup), false, "successive")
        preloadGroup.name = "PhotoLandscape.myPreloadTask, uri=" + this.url
        this.preloadTask = preloadGroup
    }

    /**
     * Returned task removes obsolete landscape files first when a redownload is pending,
     * then loads the landscape manifest.
     */
    private fun createMainPreloadTask(): LoadTaskGroup {
        // Runs the loading queue's check before any task is assembled.
        LoadingQueue.Companion.current()
                .check()
        val result = LoadTaskGroup()
        result.name = "PhotoLandscape.mainTask()"
        val myUrl = this.url.toString()
        val landscapeInfo = LandscapeInfoCollection.get(myUrl)
        // Clears the pending flag and saves info only after the removal task succeeds; a failed
        // removal leaves the flag set, so the next preload tries again.
        if (landscapeInfo != null && landscapeInfo.isRedownloadPending) {
            val shortId = parseShortId(myUrl)
            val svgUrl = RemoteLandscapePaths.getLocalDirPath(shortId)
            if (File(svgUrl).exists()) {
                val removeTask = RemoveLandscapeFilesTask(myUrl)
                result.add(removeTask, false, "successive")
                removeTask.onFinishSignal.once(object : EventListener<Event> {
                    override fun onEvent(value: Event?) {
                        if (!removeTask.isSuccess) {
                            return
                        }
                        landscapeInfo.setRedownloadPending(false)
                        landscapeInfo.apply()
                        LandscapeInfoCollection.apply()
                    }
                })
            } else {
                // nothing to remove
                landscapeInfo.setRedownloadPending(false)
                landscapeInfo.apply()
                LandscapeInfoCollection.apply()
            }
        }

        // The manifest load is added after any removal task, so removal finishes first.
        val loadTask: LoadTask = LandscapeManifestLoadTask(this.url.toString())
        loadTask.onFinishCallback = onLandscapeManifestLoad
        result.add(loadTask, false, "successive")
        return result
    }

    /**
     * Ignores cancelled, failed or post-disposal loads. Timestamp updates and saving apply only to
     * remote landscapes, and info is saved to its collection after both timestamps change.
     */
    private val onLandscapeManifestLoad: LoadTask.OnFinishCallback = object : LoadTask.OnFinishCallback {
        override fun onFinish(event: LoadTaskEvent) {
            val loadTask = event.task as LandscapeManifestLoadTask
            if (loadTask.isCancelled) {
                return
            }
            if (loadTask.error != null) {
                return
            }

            val me = this@PhotoLandscape
            if (me.isDisposed) {
                return
            }
            val info = LandscapeInfoCollection.get(loadTask.landscapeId)
            if (info == null) {
                CloudTiming.reportError("info is null", "myUrl=" + me.url + ", loadTask.getLandscapeId()=" + loadTask.landscapeId)
                return
            }

            // Throws IllegalStateException if the info has no id.
            val id = info.id ?: throw IllegalStateException("Required value was null.")
            if (LandscapeInfo.isRemote(id)) {
                updateLandscapeFileTimestamp(info)
                startCheckVersionTaskIfRequired(info)
                info.apply()
                LandscapeInfoCollection.apply()
            }
        }
    }

    /**
     * Attached to the built task, not the manifest load, so it fires once the whole main group
     * ends. The info lookup is assumed to succeed here, because the non-null assertion throws
     * otherwise.
     */
    private val glAfterMainTaskFinish: LoadTask.OnFinishCallback = object : LoadTask.OnFinishCallback {
        override fun onFinish(event: LoadTaskEvent) {
            val task = event.task
            if (!task.isSuccess) {
                return
            }
            isManifestLoaded = true
            val info = LandscapeInfoCollection.get(url.toString())
            this@PhotoLandscape.info = info
            assetsDir = info!!.localPath
            viewsController.afterManifestPreload(preloadTask!!)
        }
    }

    /**
     * Cancels only an unfinished preload, then drops the reference before the base disposal runs.
     */
    override fun doDispose() {
        val preloadTask = this.preloadTask
        if (preloadTask != null) {
            if (!preloadTask.isFinished) {
                preloadTask.cancel()
            }
            this.preloadTask = null
        }
        super.doDispose()
    }

    override fun doInit() {
        this.viewsController.init()
    }

    /**
     * Prefers the manifest name, then the URL, then the default description.
     */
    override fun toString(): String {
        val info = this.info
        if (info != null) {
            if (info.manifest.name != null) return info.manifest.name!!
        }
        val url = this.url
        if (url != null) return url.toString()
        return super.toString()
    }

    companion object {

        @JvmStatic
        fun parseShortId(url: String): String {
            val uri = Uri.parse(url)
            return parseShortId(uri)
        }

        /**
         * Returns the second path segment, so a path of /x/y/z yields y; fewer than two segments
         * throws RuntimeException.
         */
        fun parseShortId(url: Uri): String {
            val pathSegments = url.pathSegments
            if (pathSegments.size < 2) {
                throw RuntimeException("pathSegments.size() is less than 2, url: $url")
            }
            return pathSegments[1]
        }
    }
}
