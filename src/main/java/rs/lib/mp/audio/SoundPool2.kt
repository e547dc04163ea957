package rs.lib.mp.audio

import android.media.SoundPool
import rs.lib.mp.event.EventListener

/**
 * Plays named sounds ("yolib/thunder-01", see SoundManager.getSoundPath) through an android
 * SoundPool of maxStreams channels, at a volume and a pan from -1 (left) to 1 (right), once or
 * looping (loop as SoundPool counts it, -1 for ever). While it is not playing, or the play gate is
 * closed, nothing new starts and its streams pause; looping streams follow the master volume.
 */
class SoundPool2 @JvmOverloads constructor(private val soundManager: SoundManager, maxStreams: Int = 8) {
    private class Stream(val soundId: Int, val volume: Float, val pan: Float, val loop: Int) {
        var id = 0
    }

    private val pool = SoundPool.Builder().setMaxStreams(maxStreams).build()
    private val ids = HashMap<String, Int>()
    private val loaded = HashSet<Int>()
    private val waiting = HashMap<Int, MutableList<Stream>>()
    private val loops = ArrayList<Stream>()
    private var playing = true
    private val onManagerChange = EventListener<Any> { update() }

    init {
        // A stream asked for before its sample was ready starts when the sample is.
        pool.setOnLoadCompleteListener { _, soundId, status ->
            loaded.add(soundId)
            val streams = waiting.remove(soundId)
            if (status == 0 && streams != null && isOn()) streams.forEach { start(it) }
        }
        soundManager.volumeSignal.add(onManagerChange)
    }

    @JvmOverloads
    fun play(path: String, volume: Float, pan: Float, loop: Int = 0) {
        if (!isOn()) return
        val soundId = ids.getOrPut(path) { pool.load(soundManager.getSoundPath(path), 1) }
        // A sound's own volume is at most 1, before the master volume applies.
        val stream = Stream(soundId, Math.min(1f, volume), pan, loop)
        start(stream)
        if (stream.id == 0 && soundId !in loaded) {
            waiting.getOrPut(soundId) { ArrayList() }.add(stream)
        }
    }

    fun setPlaying(value: Boolean) {
        if (playing == value) return
        playing = value
        update()
    }

    fun dispose() {
        soundManager.volumeSignal.remove(onManagerChange)
        pool.release()
    }

    private fun isOn() = playing && soundManager.isPlaybackAllowed()

    private fun start(stream: Stream) {
        val v = Math.min(1f, stream.volume * soundManager.getVolume())
        stream.id = pool.play(stream.soundId, Sound.side(v, stream.pan, -1), Sound.side(v, stream.pan, 1), 1, stream.loop, 1f)
        if (stream.id != 0 && stream.loop != 0) loops.add(stream)
    }

    private fun update() {
        if (!isOn()) {
            pool.autoPause()
            return
        }
        pool.autoResume()
        for (s in loops) {
            val v = Math.min(1f, s.volume * soundManager.getVolume())
            pool.setVolume(s.id, Sound.side(v, s.pan, -1), Sound.side(v, s.pan, 1))
        }
    }
}
