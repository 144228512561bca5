/*
 * Plays sounds for one arena actor, each panned and scaled in volume by where the actor is on
 * screen and in depth. playSound and playVillageSound fetch a clip from the arena's sound manager,
 * and configureSound sets its stereo volume and loop count and starts it. The schedule variants
 * post the same play to the app thread after time and skip it if the actor has been disposed by
 * then.
 */
package arena

import app.AppContext
import geom.Easing
import geom.Vector2
import sound.SoundClip
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

class ArenaSoundPlayer(private val arenaActor: ArenaActor) {
    val arena: BaseArena get() = arenaActor.arena

    fun playSound(path: String, loop: Boolean = false, volume: Float = 1f): SoundClip {
        val soundClip = arena.soundManager.getSound(path)
        configureSound(soundClip, loop, volume)
        return soundClip
    }

    fun configureSound(soundClip: SoundClip, loop: Boolean = false, volume: Float = 1f) {
        applyStereoVolume(soundClip, volume)
        soundClip.setLoopCount(if (loop) -1 else 0)
        soundClip.play()
    }

    fun scheduleSound(time: Long, path: String, loop: Boolean, volume: Float) {
        // Throws if the app has no thread; otherwise the play runs later on it.
        checkNotNull(AppContext.getThread()).postDelayed(
            {
                if (!arenaActor.isDisposed()){
                    playSound(path, loop, volume)
                }
            },
            time
        )
    }

    fun playVillageSound(name: String, loop: Boolean = false, volume: Float = 1f): SoundClip {
        val s = arena.soundManager.getSound("village/$name")
        s.name = name
        configureSound(s, loop, volume)
        return s
    }

    fun scheduleVillageSound(time: Long, name: String, loop: Boolean = false) {
        checkNotNull(AppContext.getThread()).postDelayed(
            {
                if (!arenaActor.isDisposed()){
                    playVillageSound(name, loop)
                }
            },
            time
        )
    }

    fun applyStereoVolume(sound: SoundClip, volume: Float = 1f) {
        val ownerX = arena.container.localToGlobal(Vector2(arenaActor.getScreenX(), arenaActor.getScreenY())).toArray()[0]
        // Pan maps global x across the renderer width to -1..1: the left edge gives -1, the centre
        // 0, the right edge 1. The level starts at exp(-|pan|) × volume × 0.5, so at volume 1 the
        // centre gives 0.5 and an edge about 0.18.
        val panControl = (ownerX / arena.landscapeContext.renderer.width) * 2f - 1f
        var soundLevel: Float = exp(-abs(panControl)) * volume * 0.5f

        // reduce level of objects that are far away in depth
	    val fadeOff = 740f
	    val bottomY = arenaActor.getWorldZ()
	    // No fade up to a world z of 740; beyond that it decays by e every 500, e.g. z = 1240
	    // gives exp(-1) ≈ 0.37.
	    val fade = exp(-(max(bottomY - fadeOff, 0f) / 500f))
	    soundLevel *= fade

        // reduce level if the object is far from the screen center
	    val screenX = arenaActor.getScreenX()
	    val diffX = abs(screenX / arenaActor.getLandscape().view.contentWidth - 0.5f)
	    soundLevel *= Easing.falloff(diffX, 0.65f, 0.5f)

        // Pan is clamped because an actor outside the renderer gives values beyond ±1.
        sound.setPan(min(max(panControl, -1f), 1f))
        sound.setVolume(soundLevel)
    }
}
