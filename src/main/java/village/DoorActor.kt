/*
 * Places the door skeleton in the village landscape and plays its open, close, knock and tap
 * animations. It turns animation events into door sounds and into the open state of the house's
 * door controller. createActor builds the actor, attach loads it, and initialize positions it,
 * sets its culture skin and adds it to the container. detach removes the actor and the culture
 * listener again. Events reach openDoor, closeDoor and the sounds in two ways: by track index from
 * playOpenAnimation and playCloseAnimation, or by event name through playDoorAnimation and
 * onDoorAnimationEvent.
 */
package village

import sound.ArenaSounds
import random.SoundPicker
import arena.ArenaActor
import house.DoorController
import context.Culture
import context.CultureController
import scene.LandscapeBase
import rs.core.severe
import rs.core.task.Task
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.SpineActor

class DoorActor : LandscapeBase() {

	/**
	 * onDoorAnimationEvent matches event names by position in this array, so reordering it changes
	 * which action each name triggers.
	 */
	private val animationNames = arrayOf(
		"open_start",
		"open_end",
		"close_start",
		"close_end",
		"knock",
		"slam"
	)
	private val openSoundPicker = SoundPicker(2)
	private val closeSoundPicker = SoundPicker(2)
	lateinit var actor: SpineActor
	/**
	 * Walks up the parent chain to the nearest VillageScene. first() throws if the door has no
	 * such ancestor.
	 */
	val villageLandscape: VillageScene
		get() = generateSequence(parent) { it.parent }.filterIsInstance<VillageScene>().first()
	val arena: VillageArena
		get() = villageLandscape.villageArena
	val spineObject: SpineObject
		get() = actor.spineObject

	private val doorController: DoorController
		get() = villageLandscape.house.doorController

	private fun onCloseAnimationEvent(
		state: SpineAnimationState,
		trackIndex: Int,
		entry: SpineTrackEntry,
		eventName: String
	) {
		// Index 0 plays the close sound. Index 3 marks the door closed and resets the skeleton to
		// idle.
		if (trackIndex == 0) {
			this.playCloseSound()
		}
		if (trackIndex == 3) {
			this.closeDoor()
		}
	}

	private fun onOpenAnimationEvent(
		state: SpineAnimationState,
		trackIndex: Int,
		entry: SpineTrackEntry,
		eventName: String
	) {
		if (trackIndex == 0) {
			this.openDoor()
		}
		if (trackIndex == 3) {
			this.onOpenFinished()
		}
	}

	private fun onCultureChange(controller: CultureController) {
		this.applyCultureVoice()
	}

	private fun playKnockSound() {
		ArenaSounds.play(
			arena.soundManager,
			"village/knock.ogg",
			0.3f,
			0.0f
		)
	}

	private fun playSlamSound() {
		ArenaSounds.play(
			arena.soundManager,
			"village/slam.ogg",
			0.3f,
			0.0f
		)
	}

	/**
	 * Only index 5 leads to an action in onDoorAnimationEvent, so the other indices passed through
	 * here do nothing there. When the entry is not queued, the handler is called once at once with
	 * index 0 and an empty name.
	 */
	private fun attachAnimationHandler(
		loop: Boolean,
		entry: SpineTrackEntry,
		handler: (Int, String) -> Unit
	) {
		if (loop) {
			entry.setListener { state: SpineAnimationState, trackIndex: Int, e: SpineTrackEntry, name: String ->
				if (trackIndex == 0 || trackIndex == 3 || trackIndex == 5) {
					handler(trackIndex, name)
				}
			}
			return
		} else {
			handler.invoke(0, "")
			entry.setListener { state: SpineAnimationState, trackIndex: Int, e: SpineTrackEntry, name: String ->
				if (trackIndex == 3 || trackIndex == 5) {
					handler(trackIndex, name)
				}
			}
			return
		}
	}

	private fun onDoorAnimationEvent(eventIndex: Int, eventName: String) {
		// Each name maps to one step. For example, close_end marks the door shut and resets it to
		// idle, and slam only plays a sound.
		if (eventIndex == 5) {
			if (eventName == this.animationNames[0]) {
				this.openDoor()
			} else if (eventName == this.animationNames[1]) {
				this.onOpenFinished()
			} else if (eventName == this.animationNames[2]) {
				this.playCloseSound()
			} else if (eventName == this.animationNames[3]) {
				this.closeDoor()
			} else if (eventName == this.animationNames[4]) {
				this.playKnockSound()
			} else if (eventName == this.animationNames[5]) {
				this.playSlamSound()
			}
		}
	}

	private fun closeDoor() {
		doorController.setOpen(false)
		this.spineObject.setAnimation(0, "idle", false)
	}

	private fun onOpenFinished() {
	}


	private fun playCloseSound() {
		// The picked number plus one forms the file name, so a pick of 2 plays door_close_3.ogg.
		val i = closeSoundPicker.next(5) + 1
		ArenaSounds.play(
			arena.soundManager,
			"village/door_close_$i.ogg",
			0.05f,
			0.0f
		)
	}

	private fun openDoor() {
		doorController.setOpen(true)
		val i = openSoundPicker.next(5) + 1
		ArenaSounds.play(
			arena.soundManager,
			"village/door_open_$i.ogg",
			0.05f,
			0.0f
		)
	}

	private fun onDoorTap(e: PointerEvent) {
		this.playTapSequence()
	}

	private fun applyCultureVoice() {
		val culture = landscape.context.cultureController.culture
		actor.setSkinName(if (culture == Culture.WEST) "american" else "russian")
	}

	fun playCloseAnimation() {
		this.spineObject
			.setAnimation(0, "close", false)
			.setListener { state: SpineAnimationState, trackIndex: Int, e: SpineTrackEntry, name: String ->
				this.onCloseAnimationEvent(state, trackIndex, e, name)
			}
	}

	fun playOpenAnimation() {
		this.spineObject
			.setAnimation(0, "open", false)
			.setListener { state: SpineAnimationState, trackIndex: Int, e: SpineTrackEntry, name: String ->
				this.onOpenAnimationEvent(state, trackIndex, e, name)
			}
	}

	override fun createLoadTask(): Task {
		return this.actor.createLoadTask()
	}

	override fun detach() {
		container.removeChild(this.actor)
		landscape.context.cultureController.onChange.remove(::onCultureChange)
	}

	fun playTapSequence() {
		// If grandpa is outside and not busy, the first call replaces track 0 with open_full. The
		// later calls pass true, so they queue idle_full twice, then close_full, then idle. If
		// grandpa is inside and awake, he answers the door instead. The cast throws if sleeping
		// does not hold a Boolean.
		if (!arena.grandpa.isInHouse()) {
			if (arena.grandpa.isBusy()) {
				return
			}
			this.playDoorAnimation("open_full", 1f)
			this.playDoorAnimation("idle_full", 1f, true)
			this.playDoorAnimation("idle_full", 1f, true)
			this.playDoorAnimation("close_full", 1f, true)
			this.playDoorAnimation("idle", 1f, true)
		} else if (!(arena.grandpa.sleeping.value as Boolean)) {
			arena.grandpa.answerDoor()
		}
	}

	override fun doDispose() {
		this.actor.spineObject.dispose()
	}

	fun playDoorAnimation(animName: String, f: Float, z: Boolean = false): SpineTrackEntry? {
		val spineObject = this.spineObject
		val entry = spineObject.setAnimation(0, animName, false, z)
		// A missing animation is logged and gives null, and no listener is attached.
		if (entry.isNull()) {
			severe("===" + this.actor.name + ": No door animation \"" + animName + "\" track:0")
			return null
		}
		entry.setTimeScale(f)
		val handler = this::onDoorAnimationEvent
		this.attachAnimationHandler(z, entry) { trackIndex, eventName -> handler.invoke(trackIndex, eventName) }
		// A zero-length update applies the new pose at once, without waiting for the next frame.
		spineObject.update(0.0f)
		return entry
	}

	override fun createActor() {
		val door = ArenaActor(arena)
		door.setName("door")
		door.setAtlasName("grandpa")
		door.setDirectory("grandpa")
		door.setSkeletonNames(arrayOf("door" + ".skel"))
		door.setZOrderUpdateEnabled(true)
		door.setScale(1.046875f)
		door.setDefaultAnimation("idle")
		door.setInteractive(true)
		this.actor = door
		// Tapping the actor leads to playTapSequence.
		actor.onTap.add(::onDoorTap)
	}

	fun resetDoor() {
		this.spineObject.setAnimation(0, "idle", false)
		this.spineObject.update(0.0f)
		doorController.setOpen(false)
	}

	fun hasAnimation(animationName: String): Boolean {
		return this.spineObject.state.hasAnimation(animationName)
	}

	fun isIdle(): Boolean {
		// Having no entry on track 0, or an entry with no name, counts as idle. Otherwise the door
		// is idle only once an idle animation has completed.
		val current = this.spineObject.state.getCurrent(0)
		if (current == null) {
			return true
		}
		val animationName = current.animationName
		if (animationName == null) {
			return true
		}
		return animationName == "idle" && current.isComplete
	}

	fun isDoorOpen(): Boolean {
		return doorController.isOpen()
	}

	override fun attach() {
		// The door is set up once its skeleton is loaded, at once when it already is; it loads
		// before it is on stage, so it takes the landscape's renderer.
		actor.setRenderer(renderer)
		actor.load { initialize() }
	}

	override fun initialize() {
		val door = actor
		door.setWorldX(-3.0f)
		door.setWorldY(0.0f)
		door.setWorldZ(1218.0f)
		door.setVisible(true)
		// The culture skin is set before the skeleton bounds are copied into the actor's bounds.
		this.applyCultureVoice()
		door.bounds.copyFrom(door.skeletonBounds)
		this.spineObject.setDefaultMix(0.0f)
		// detach removes this same listener.
		landscape.context.cultureController.onChange.add(::onCultureChange)
		container.addChild(this.actor)
	}

	companion object
}
