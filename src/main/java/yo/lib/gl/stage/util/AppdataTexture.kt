/*
 * A bitmap texture loaded by an AppdataTextureDownloadTask for serverPath. The path is marked as
 * used in the app-data repository, with the texture expiration age, on creation and again on each
 * half-day tick of the stage until disposal.
 */
package yo.lib.gl.stage.util

import rs.lib.RsApp
import app.texture.BitmapTexture
import rs.lib.mp.android.pixi.PixiRenderer
import rs.lib.mp.event.EventListener
import rs.lib.mp.display.Stage
import yo.lib.model.appdata.AppdataRepository
import yo.lib.model.repository.YoRepository

class AppdataTexture(val stage: Stage, val serverPath: String, filter: Int) : BitmapTexture((stage.renderer as PixiRenderer).getGlContext(), filter) {

    private val onHalfDayTick: EventListener<Any?> = EventListener {
        markFileUsage()
    }

    init {
        setLoadTaskBuilder(AppdataTextureDownloadTask.Builder(this, serverPath))
        markFileUsage()
        stage.getHalfDayTickSignal().add(onHalfDayTick)
        setFilter(filter)
    }

    private fun markFileUsage() {
        // The repository write is posted to the background thread rather than run on the caller's
        // thread.
        RsApp.get().backgroundThread.post {
            YoRepository.getAppDataRepository().markFileUsage(serverPath, AppdataRepository.TEXTURE_EXPIRATION_AGE_MS)
        }
    }

    override fun doDispose() {
        stage.getHalfDayTickSignal().remove(onHalfDayTick)
    }
}
