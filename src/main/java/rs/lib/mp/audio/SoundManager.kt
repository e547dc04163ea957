package rs.lib.mp.audio

import android.content.Context
import android.media.AudioManager
import rs.lib.mp.event.Signal

@Suppress("unused")
class SoundManager {

    private val assetsPath: String
    private var audioManager: AudioManager
    /**
     * setVolume applies no clamping or range check.
     */
    private var volume = 1.0f

    @JvmField
    var volumeSignal = Signal<Any>()

    constructor(context: Context, assetsPath: String) {
        this.assetsPath = assetsPath
        // AudioManager for adjusting the volume
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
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


    fun dispose() {}

    companion object

}
