/*
 * Keeps a renderer's textures in working GL state. reloadTextures resets each texture's id,
 * gathers their load tasks into one group, signals listeners and starts the group. updateSubImage
 * checks that a texture is registered, then queues its pixel upload on the GL render queue. tick,
 * called once per frame, releases the textures waiting in the release queue from RenderManager.
 */
package rs.lib.mp.texture

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import app.texture.Texture
import rs.lib.android.bitmap.BitmapProfiler
import rs.lib.mp.DebugFlags
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Logger
import rs.lib.mp.RunnableTask
import rs.lib.mp.Threads
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.RenderDebug
import rs.lib.mp.gl.RenderManager
import rs.lib.mp.display.Renderer
import rs.lib.mp.task.LoadTaskGroup
import rs.lib.mp.debug.Trace

class TextureManager(renderer: Renderer) : RenderManager(renderer) {
	companion object {
		/**
		 * Shared by every instance and only advanced while profiling, so stats print on ticks 0,
		 * 200, 400 and so on.
		 */
		private var frameCounter = 0
	}

	private var glErrorLogged: Boolean = false
	private var reloadTask: LoadTaskGroup? = null
	@JvmField
	val changeSignal = Signal<Any>()

	fun clearTextures() {
		getReleaseQueue().clear()
		getTextures().clear()
		reloadTask = null
	}

	fun getReloadTask(): LoadTaskGroup? {
		return reloadTask
	}

	fun reloadTextures() {
		if (RenderDebug.enabled) {
			Logger.info("RELOAD TEXTURES, TextureManager.invalidateTextures(), textures.size()=" + getTextures().size + ", name=" + getRenderer().name)
		}

		setCounter(0)

		var group = LoadTaskGroup();
		group.setName("TextureManager.ReloadTask")
		this.reloadTask = group

		// prepare tasks
		for (i in 0 until getTextures().size) {
			// Each texture's id is set to -1 to mark it unloaded.
			var texture = getTextures()[i] as Texture
			// Invalidate texture id
			texture.id = -1;
			val loadTaskBuilder = texture.loadTaskBuilder
			if (loadTaskBuilder != null) {
				// A texture without a builder keeps id -1 and gets no load task.
				group.add(loadTaskBuilder.create(), true)
			}
		}
		// Pending releases are dropped without calling release().
		getReleaseQueue().clear()

		// Listeners hear this after reloadTask is set but before the group starts.
		changeSignal.dispatch(null);

		group.start();
	}

	fun updateSubImage(texture: Texture, x: Int, y: Int, bitmap: Bitmap) {
		if (!getTextures().contains(texture)) {
			throw IllegalStateException(
				"TextureManager.texSubImage2D(), texture is missing in textures, name=" + texture.name
			)
		}

		(getRenderer() as GlRenderer).renderQueue.add(object: RunnableTask {
			// Runs later on the render queue, so the bitmap must stay usable until then; binding
			// unit 0 makes the upload target this texture.
			override fun run() {
				texture.bind(0);
				GLUtils.texSubImage2D(
					GLES20.GL_TEXTURE_2D,
					0,
					x,
					y,
					bitmap,
					GLES20.GL_RGBA,
					GLES20.GL_UNSIGNED_BYTE
				);
				if (DebugFlags.enabled) {
					Trace.log("glTexSubImage2D, x=" + x + ", y=" + y + ", bitmap.width=" + bitmap.width + ", bitmap.height=" + bitmap.height + ", baseTexture.width=" + texture.width + ", baseTexture.height=" + texture.height)

					var error = GLES20.glGetError();
					if (error != 0) {
						// Only the first GL error per manager is reported.
						if (!glErrorLogged) {
							ErrorReporter.report(IllegalStateException("glTexSubImage2D, GLES20 error=" + error))
							glErrorLogged = true
						}
					}
				}
			}
		})
	}

	fun tick() {
		if (DebugFlags.enabled && BitmapProfiler.isEnabled()) {
			if (frameCounter%200 == 0) {
				Threads.getMain().post { BitmapProfiler.printStats() }
			}
			frameCounter++
		}

		if (getReleaseQueue().isEmpty()) {
			return;
		}

		for (i in 0 until getReleaseQueue().size) {
			getReleaseQueue()[i].release()
		}

		getReleaseQueue().clear();
	}

}
