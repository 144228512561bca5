package sound

/** An arena's sounds, made from the landscape's sound player. */
class ArenaSounds(val player: SoundPlayer) {
    fun getSound(path: String): SoundClip = player.createClip(path)

    companion object {
        /** Plays the sound once at the volume and pan. */
        @JvmStatic
        fun play(sounds: ArenaSounds, path: String, volume: Float, pan: Float): SoundClip {
            // Each call makes a new clip; the caller keeps it to stop it.
            val clip = sounds.getSound(path)
            clip.setVolume(volume)
            clip.setPan(pan)
            // Volume and pan are set before play(), so the stream starts at them.
            clip.play()
            return clip
        }

        @JvmStatic
        fun createClip(player: SoundPlayer, path: String): SoundClip = player.createClip(path)
    }
}
