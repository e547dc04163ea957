/*
 * Loads a landscape photo texture, plus optional depth, parallax and water-mask grayscale
 * textures, as one task group. When the landscape id starts with "http", a file-download group
 * runs before the loads. doStart creates the BitmapTexture objects, stores them in fields and adds
 * one child task per texture with the "successive" tag. doFinish then reads those same fields. On
 * cancel or error it disposes them; otherwise it derives scale, keeps the 8-bit mask, fills in the
 * water mask bounds and queues GL texture creation. doStart must therefore run before doFinish.
 */
package yo.lib.gl.stage.landscape.photo

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.opengl.GLES20
import kit.core.CloudTiming
import app.texture.BitmapTexture
import rs.lib.android.bitmap.AndroidBitmapData
import rs.lib.android.bitmap.BitmapData
import rs.lib.mp.RunnableTask
import rs.lib.mp.ThreadPool
import rs.lib.mp.display.FloatRect as Rect
import rs.lib.mp.task.Task
import rs.lib.mp.task.BuilderTask
import rs.lib.mp.task.LoadTask
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.LoadTaskEvent
import rs.lib.mp.task.LoadTaskGroup

/**
 * The group owns the textures it creates until doFinish either disposes them or hands them to the
 * GL queue.
 */
class PhotoLoadTask(private val landscapeView: PhotoLandscapeView) : LoadTaskGroup() {
    /**
     * The depth, parallax and water-mask textures are set only when the manifest declares the
     * matching info, and are reset to null on failure.
     */
    var depthTexture: BitmapTexture? = null
        private set
    var parallaxTexture: BitmapTexture? = null
        private set
    var waterMaskTexture: BitmapTexture? = null
        private set
    private var parallaxTextureLoadTask: Task? = null
    var texture: BitmapTexture? = null
        private set
    private var photoTextureLoadTask: PhotoTextureLoadTask? = null
    /**
     * Derived in doFinish as 1 / photo sampleSize, so a sampleSize of 2 gives 0.5; it stays 1
     * until a successful finish.
     */
    @JvmField
    var scale: Float = 1f
    /**
     * Taken from the photo task only on success, so it stays null after a cancel or an error.
     */
    var maskBitmap8: Bitmap? = null
        private set

    init {
        // The construction fails early on a missing landscape, and the name below also requires
        // info and landscapeInfo to be non-null.
        if (landscapeView.landscape == null) throw IllegalStateException("view.landscape is null unexpectedly")

        this.name = "PhotoLoadTask(), landscape.id=" + landscapeView.info!!.landscapeInfo!!.id
    }

    @TargetApi(12)
    override fun doFinish(e: LoadTaskEvent) {
        // The photo task is read before super.doFinish, and it is only set by doStart, so
        // finishing without a start throws here.
        val loadTask = photoTextureLoadTask ?: throw IllegalStateException("Required value was null.")
        super.doFinish(e)
        // A cancel or an error releases every texture created in doStart and clears the fields, so
        // callers never see half-loaded textures.
        if (isCancelled || error != null) {
            val texture = texture
            if (texture != null) {
                texture.dispose()
                this.texture = null
            }
            if (depthTexture != null) {
                depthTexture!!.dispose()
                depthTexture = null
            }
            if (parallaxTexture != null) {
                parallaxTexture!!.dispose()
                parallaxTexture = null
            }
            if (waterMaskTexture != null) {
                waterMaskTexture!!.dispose()
                waterMaskTexture = null
            }

            // If the photo task is still running, it is cancelled and the method returns without
            // recycling its mask bitmap or clearing the reference.
            if (loadTask.isRunning) {
                loadTask.cancel()
                return
            }

            // The mask bitmap is recycled only once the photo task has stopped, because it is no
            // longer handed out on this path.
            if (loadTask.maskBitmap8 != null) {
                loadTask.maskBitmap8!!.recycle()
            }
            photoTextureLoadTask = null
            return
        }

        val parallaxTextureLoadTask = parallaxTextureLoadTask
        // A parallax failure does not fail the group; the texture is dropped here, so the null
        // check in the GL runnable skips it.
        if (parallaxTextureLoadTask != null && parallaxTextureLoadTask.error != null) {
            if (parallaxTexture != null) {
                parallaxTexture!!.dispose()
            }
            parallaxTexture = null
        }

        val t = this.texture
        // On success the photo texture created in doStart must exist.
        if (t == null) throw IllegalStateException("Required value was null.")

        this.scale = 1f / t.sampleSize.toFloat()
        this.maskBitmap8 = loadTask.maskBitmap8

        val waterMaskBitmapData = waterMaskTexture?.bitmap
        if (waterMaskBitmapData != null) {
            val water = landscapeView.info!!.water
                ?: throw IllegalStateException("Required value was null.")
            val manifest = water.manifest
            val waterMaskAABB = water.maskRect
            // A mask rect already cached on water is reused; otherwise the bitmap is scanned once
            // and the result is stored both in the manifest and in water.maskRect, so later
            // finishes skip the scan.
            if (waterMaskAABB == null) {
                manifest.maskAabb = getMaskAABB(waterMaskBitmapData)
                water.maskRect = Rect(
                    manifest.maskAabb.x, manifest.maskAabb.y,
                    manifest.maskAabb.width, manifest.maskAabb.height
                )
            } else manifest.maskAabb = waterMaskAABB
        }

        // GL textures are created later through the texture manager's queue
        t.textureManager.getGLThread().queue.add(object : RunnableTask {
            override fun run() {
                // This runs on the GL thread and reads the texture fields when it executes, not
                // when it is queued.
                t.createGLTexture()
                if (depthTexture != null) {
                    depthTexture!!.createGLTexture()
                }
                if (parallaxTexture != null) {
                    parallaxTexture!!.createGLTexture()
                }
                if (waterMaskTexture != null) {
                    waterMaskTexture!!.createGLTexture()
                }
            }
        })
    }

    /**
     * Children are added in a fixed order: the optional download group, then the photo, then
     * depth, parallax and water mask, each only if declared.
     */
    override fun doStart() {
        if (landscapeView.landscape == null) {
            val sb = StringBuilder()
            sb.append("myLandscapeView.landscape is null, ")
            sb.append("v.isDisposed=")
            sb.append(landscapeView.isDisposed)
            sb.append(", v.isAttached=")
            sb.append(landscapeView.isAttached)
            sb.append(", v.name=")
            sb.append(landscapeView.name)
            throw IllegalStateException(sb.toString())
        }
        val myLandscapeInfo = landscapeView.info!!.landscapeInfo

        // A landscape that is not a content URI needs a localPath; the error message includes the
        // landscape info and CloudTiming.log.
        if (!myLandscapeInfo!!.isContentUri && myLandscapeInfo.localPath == null) {
            throw RuntimeException(
                """
    myLandscapeInfo.localPath missing, url=${myLandscapeInfo.id}, myLandscapeInfo...
    $myLandscapeInfo, log...
    ${CloudTiming.log}
    """.trimIndent()
            )
        }

        val url = myLandscapeInfo.id
        val info = landscapeView.info
        val manifest = info!!.manifest
        val depthInfo = manifest!!.depthInfo
        val parallaxInfo = manifest.parallaxInfo
        val waterMaskInfo = manifest.water

        // Only ids starting with "http" get a download step; all others load from their existing
        // source.
        if (url!!.startsWith("http") || url.startsWith("https")) {
            // The builder runs on the ThreadPool executor and constructs the download group
            // lazily.
            val filesDownloadTask = BuilderTask(ThreadPool.getExecutor(), object : TaskBuilder {
                override fun build(): LoadTask {
                    val g = LoadTaskGroup()
                    // If this group has already finished, for example after a cancel, an empty
                    // group is returned so nothing is downloaded.
                    if (isFinished)
                        return g

                    // mask.png and photo.jpg are always requested; the depth, parallax and water
                    // files are requested only when the manifest declares them, and the parallax
                    // and water downloads are added with the flag true.
                    var t = landscapeView.createFileDownloadTask("mask.png")
                    g.add(t)
                    t = landscapeView.createFileDownloadTask("photo.jpg")
                    g.add(t)

                    if (depthInfo != null) {
                        t = landscapeView.createFileDownloadTask("depth_map.jpg")
                        g.add(t)
                    }

                    if (parallaxInfo != null) {
                        t = landscapeView.createFileDownloadTask("parallax_map.jpg")
                        g.add(t, true)
                    }

                    if (waterMaskInfo != null) {
                        t = landscapeView.createFileDownloadTask("water_mask.png")
                        g.add(t, true)
                    }

                    return g
                }
            })

            filesDownloadTask.name = "PhotoLoadTask.filesDownloadTask"
            // Added before the texture loads, so the downloads are listed first in the group.
            add(filesDownloadTask, false, "successive")
        }
        val landscapeName = myLandscapeInfo.manifest!!.name
        val texture = BitmapTexture(landscapeView.renderer.getGlContext(), 2)
        texture.name = "photo, landscape.name=" + landscapeName!!
        val photoBuilder = PhotoTextureLoadTask.Builder(texture, info)
        photoBuilder.cleanAlphaForFirstPixelRow = true
        texture.setLoadTaskBuilder(photoBuilder)
        val photoLoadTask = photoBuilder.create() as PhotoTextureLoadTask
        // With this set, the photo task produces the maskBitmap8 that doFinish reads and exposes.
        photoLoadTask.createMaskBitmap8 = true
        this.photoTextureLoadTask = photoLoadTask
        add(photoLoadTask, false, "successive")

        this.texture = texture
        if (depthInfo != null) {
            val baseFilename = info.id
            // The file name is prefixed with info.id when it exists, so id "abc" gives
            // "abc_depth_map.jpg" and a null id gives "depth_map.jpg"; parallax and water mask use
            // the same pattern.
            val depthFilename = if (baseFilename != null) "${baseFilename}_depth_map.jpg" else "depth_map.jpg"

            val depthTexture = BitmapTexture(landscapeView.renderer.getGlContext(), 2)
            // Depth, parallax and water mask are single-channel luminance textures.
            depthTexture.setPixelFormat(GLES20.GL_LUMINANCE)
            depthTexture.name = "depth, landscape.name=" + landscapeName

            val depthBuilder = LandscapeGrayscaleTextureLoadTask.Builder(depthTexture, myLandscapeInfo, depthFilename)
            val depthLoadTask = depthBuilder.create()
            add(depthLoadTask, false, "successive")
            depthTexture.setLoadTaskBuilder(depthBuilder)
            this.depthTexture = depthTexture
        }

        if (parallaxInfo != null) {
            val baseFilename = info.id
            val parallaxFileName = if (baseFilename != null) "${baseFilename}_parallax_map.jpg" else "parallax_map.jpg"

            val parallaxTexture = BitmapTexture(landscapeView.renderer.getGlContext(), 2)
            parallaxTexture.setPixelFormat(GLES20.GL_LUMINANCE)
            parallaxTexture.name = "parallax, landscape.name=$landscapeName"

            val parallaxBuilder = LandscapeGrayscaleTextureLoadTask.Builder(parallaxTexture, myLandscapeInfo, parallaxFileName)
            val parallaxLoadTask = parallaxBuilder.create()
            // The task is kept so doFinish can check its error and drop the parallax texture
            // without failing the group.
            parallaxTextureLoadTask = parallaxLoadTask
            add(parallaxLoadTask, true, "successive")
            parallaxTexture.setLoadTaskBuilder(parallaxBuilder)
            this.parallaxTexture = parallaxTexture
        }

        if (waterMaskInfo != null) {
            val baseFileName = info.id
            val waterMaskFileName = if (baseFileName != null) "${baseFileName}_water_mask.png" else "water_mask.png"

            val waterMaskTexture = BitmapTexture(landscapeView.renderer.getGlContext(), 2)
            waterMaskTexture.setPixelFormat(GLES20.GL_LUMINANCE)
            waterMaskTexture.name = "water mask, landscape.name=$landscapeName"

            val waterMaskBuilder = LandscapeGrayscaleTextureLoadTask.Builder(waterMaskTexture, myLandscapeInfo, waterMaskFileName)
            // Unlike the depth and parallax builders, the water-mask builder sets startSampleSize
            // to 1.
            waterMaskBuilder.startSampleSize = 1
            add(waterMaskBuilder.create(), true, "successive")
            waterMaskTexture.setLoadTaskBuilder(waterMaskBuilder)
            this.waterMaskTexture = waterMaskTexture
        }
    }

    // Normalized bounds (x, y, width, height) of the non-zero pixels of an 8-bit mask
    fun getMaskAABB(mask: BitmapData): Rect {
        var minX = 0f
        var maxX = 1f

        var minY = 0f
        var maxY = 1f

        // The mask must be an AndroidBitmapData whose buffer has a backing array. Each byte is
        // read as one pixel in row-major order (index = row * width + column).
        val array = (mask as AndroidBitmapData).buffer
            ?: throw IllegalStateException("Required value was null.")

        val arr = array.array() as ByteArray

        // The first row from the top with any non-zero byte sets minY = row / (height - 1); with a
        // height of 101 and first set row 25, minY is 0.25. Signed bytes do not matter, because
        // only zero versus non-zero is tested.
        for (i in 0 until mask.height) {
            var isPixelSet = false
            for (j in 0 until mask.width) {
                val pixel = arr[i * mask.width + j].toInt()
                if (pixel != 0) {
                    minY = (i.toFloat()) / (mask.height - 1)
                    isPixelSet = true
                    break
                }
            }
            if (isPixelSet) break
        }

        // The same scan runs from the bottom row upward to find maxY.
        for (i in mask.height - 1 downTo 0) {
            var isPixelSet = false
            for (j in 0 until mask.width) {
                val pixel = arr[i * mask.width + j].toInt()
                if (pixel != 0) {
                    maxY = (i.toFloat()) / (mask.height - 1)
                    isPixelSet = true
                    break
                }
            }
            if (isPixelSet) break
        }

        // Columns are scanned left to right, stepping down each column by adding width to the
        // index, to find minX.
        for (i in 0 until mask.width) {
            var isPixelSet = false
            for (j in 0 until mask.height) {
                val pixel = arr[i + j * mask.width].toInt()
                if (pixel != 0) {
                    minX = i.toFloat() / (mask.width - 1)
                    isPixelSet = true
                    break
                }
            }
            if (isPixelSet) break
        }

        // Columns are scanned right to left to find maxX.
        for (i in mask.width - 1 downTo 0) {
            var isPixelSet = false
            for (j in 0 until mask.height) {
                val pixel = arr[i + j * mask.width].toInt()
                if (pixel != 0) {
                    maxX = i.toFloat() / (mask.width - 1)
                    isPixelSet = true
                    break
                }
            }
            if (isPixelSet) break
        }

        // The result holds position and size, so minX 0.2 and maxX 0.7 give a width of 0.5. An
        // all-zero mask keeps the defaults and returns the full rect (0, 0, 1, 1).
        return Rect(minX, minY, maxX - minX, maxY - minY)
    }
}
