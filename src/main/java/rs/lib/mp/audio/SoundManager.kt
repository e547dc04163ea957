package rs.lib.mp.audio

import android.content.Context
import android.media.AudioManager
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import java.io.File

@Suppress("unused")
class SoundManager {

    private val context: Context
    private val assetsPath: String
    private var audioManager: AudioManager
    /**
     * setVolume applies no clamping or range check.
     */
    private var volume = 1.0f

    /**
     * Dispatched when the volume changes and when the play gate opens or closes.
     */
    @JvmField
    var volumeSignal = Signal<Any>()

    private val onGateChange = EventListener<Any?> { volumeSignal.dispatch(null) }

    constructor(context: Context, assetsPath: String) {
        this.context = context
        this.assetsPath = assetsPath
        // AudioManager for adjusting the volume
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        gateSignal.add(onGateChange)
    }

    /**
     * The file of a named sound, "<assetsPath>/<name>" in the assets, ".ogg" added when the name
     * has no extension. SoundPool and MediaPlayer read files, so the asset is copied once into the
     * cache folder.
     */
    fun getSoundPath(name: String): String {
        val asset = assetsPath + "/" + if (name.substringAfterLast('/').contains('.')) name else "$name.ogg"
        val file = File(context.cacheDir, asset)
        if (!file.exists()) {
            file.parentFile!!.mkdirs()
            context.assets.open(asset).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        return file.path
    }

    /**
     * Whether sounds may be heard: the play gate, shared by every SoundManager.
     */
    fun isPlaybackAllowed(): Boolean {
        return gateOpen
    }

    fun getAssetsPath(): String {
        return this.assetsPath
    }

    fun getAudioManager(): AudioManager {
        return this.audioManager
    }

    fun getVolume(): Float {
        return this.volume
    }

    fun setVolume(value: Float) {
        // An unchanged value dispatches nothing. The signal carries null, so listeners read
        // getVolume().
        if (this.volume == value) return
        this.volume = value
        this.volumeSignal.dispatch(null)
    }


    fun dispose() {
        gateSignal.remove(onGateChange)
    }

    companion object {
        private var gateOpen = true
        private val gateSignal = Signal<Any?>()

        /**
         * Opens or closes the play gate of every sound (PlaybackController: sound enabled and the
         * wallpaper playing). A closed gate pauses the sounds; opening it resumes them.
         */
        @JvmStatic
        fun setPlaybackAllowed(value: Boolean) {
            if (gateOpen == value) return
            gateOpen = value
            gateSignal.dispatch(null)
        }
    }

}
