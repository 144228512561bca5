/*
 * Keeps one spine bowl actor in the village arena and drives how full it looks through its
 * full_to_empty animation track. getOrCreateBowl builds and loads the actor at most once and hands
 * it to a callback when it is ready. requestBowl uses that callback to place the bowl near spot 2
 * and post a sticky milk_bowl event, and removeBowl disposes the actor and cancels that event.
 * setFillLevel turns a 0..1 level into a time on the stopped track, so it needs placeBowl to have
 * stored that track first.
 */
package village

import arena.ArenaActor
import arena.EventBus
import spine.actor.SpineActor
import geom.Vector2
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.math.max
import kotlin.math.min

class BowlController(private val arena: VillageArena) {
	private lateinit var fullToEmptyTrack: SpineTrackEntry
	private var active = false
	private var bowl: SpineActor? = null
	private var fillLevel = 1.0f

	/**
	 * If the actor is already on stage it is removed first, so the addChild at the end does not
	 * add it twice.
	 */
	private fun placeBowl(bowl: SpineActor) {
		if (bowl.parent != null) {
			arena.container.removeChild(bowl)
		}
		bowl.spineObject.setDefaultMix(0.0f)
		val entry = bowl.spineObject.setAnimation(0, "full_to_empty", false)
		this.fullToEmptyTrack = entry
		// The entry is stopped so the track shows a fixed pose, and only setFillLevel moves it.
		entry.stop()
		// fillLevel starts at 1, so on a first placement this returns early and the track keeps
		// its start pose. After the bowl has been drained, it rewinds the track to time 0.
		this.setFillLevel(1.0f)
		bowl.setWorldPositionXZ(arena.spots.getSpot(2).position.offset(bowlOffset))
		bowl.setWorldY(2.0f)
		bowl.setVisible(true)
		arena.container.addChild(bowl)
		// The event is sticky and stays posted until removeBowl cancels it by name.
		arena.eventBus.dispatch(EventBus.Event("milk_bowl", null, isSticky = true))
	}

	fun requestBowl() {
		getOrCreateBowl { placeBowl(it) }
	}

	fun removeBowl() {
		val current = this.bowl ?: return
		if (current.parent != null) {
			arena.container.removeChild(current)
		}
		current.dispose()
		this.bowl = null
		arena.eventBus.cancel("milk_bowl")
	}

	fun isBowlAttached(): Boolean {
		return this.bowl?.parent != null
	}

	fun isFilled(): Boolean {
		return this.fillLevel > 0.0f
	}

	fun getFillLevel(): Float {
		return this.fillLevel
	}

	fun isActive(): Boolean {
		return this.active
	}

	fun setActive(value: Boolean) {
		this.active = value
	}

	/**
	 * An unchanged level returns early. The level is clamped to 0..1 and sets the track time:
	 * level 0.5 gives (0.5*30)=15, so 15/30 = 0.5 s.
	 */
	fun setFillLevel(level: Float) {
		// The check runs before clamping, so the stored value is always within 0..1.
		if (this.fillLevel == level) {
			return
		}
		this.fillLevel = min(1.0f, max(0.0f, level))
		// the track time is snapped to whole frames at 30 fps
		val trackTime = (((1.0f - this.fillLevel) * 30).toInt()) / 30.0f
		this.fullToEmptyTrack.setTrackTime(trackTime)
	}

	/**
	 * An existing bowl is reused. The callback runs at once if the bowl is loaded, or once on its
	 * ready event otherwise. A new bowl is stored in the field before loading starts, so a second
	 * call made during loading gets the same actor.
	 */
	fun getOrCreateBowl(onLoaded: ((SpineActor) -> Unit)? = null): SpineActor {
		val existing = this.bowl
		if (existing != null) {
			if (existing.isLoaded()) {
				onLoaded?.invoke(existing)
				return existing
			}
			existing.readyEvent.once { onLoaded?.invoke(existing) }
			return existing
		}
		val bowl = ArenaActor(arena)
		bowl.setName("bowl")
		bowl.setDirectory("grandma")
		bowl.setAtlasName(bowl.directory)
		bowl.setSkeletonNames(arrayOf(bowl.name + ".skel"))
		bowl.setDefaultAnimation("animation")
		bowl.setScale(0.78f)
		this.bowl = bowl
		bowl.load { onLoaded?.invoke(bowl) }
		return bowl
	}

	companion object {
		private val bowlOffset = Vector2(43.0f, 55.0f)
		/**
		 * This is index 1 of the offset's array minus 20. If that index holds the y of 55, the
		 * result is 35.
		 */
		private val bowlHeightOffset = bowlOffset.toArray()[1] - 20.0f

		fun getBowlHeightOffset(): Float {
			return bowlHeightOffset
		}

	}
}
