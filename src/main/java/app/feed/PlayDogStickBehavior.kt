/*
 * Plays a stick game between grandpa and the dog. Each think step, onThinkStep rolls the throw
 * kind and the flags forcedRelease, petDog and stickRunFails, and possibly isBusy. thinkingA
 * (given a BaseScene) and thinkingB (given a dog Script) then take alternate counter turns to
 * queue matching animations. The stick is a separate view, dogView, which the pickup and drop
 * animations show or hide at a fixed frame. Once isBusy is set, each side may build a scenario
 * before playing the end scene.
 */
package app.feed

import action.Action
import app.command.ToggleCommand
import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import arena.ScriptArenaActor
import dog.DogActor
import dog.Script
import random.RandomSource
import action.Animation
import action.ClearQueueAction
import geom.Direction
import geom.Vector2
import rs.core.severe
import spine.actor.SpineActor
import village.CharacterFactory

class PlayDogStickBehavior(grandpa: GrandpaActor, dog: DogActor) : DogFeedScene("play_dog_stick", grandpa, dog) {
    companion object {
        val STICK_OFFSET_X = 120f
        private val BASE_Y = 517f
        private val stickOffset = Vector2(55f, 2f)
    }
    val dogView = root.characterFactory.getGrandpaStick()

    // ---- State ----

    enum class ThrowState {
        IDLE, THROW_BRING_BACK, FAKE_THROW_JUMP_CATCH_BRING_BACK
    }
    /**
     * Stays IDLE only until the first onThinkStep; every later step sets one of the two throw
     * kinds.
     */
    private var state = ThrowState.IDLE
    private var wasDropped = false
    private var forcedRelease = false
    private var stickRunFails = false
    private var petDog = false
    private var grandpaTurned = false

    init {
        scale = STICK_OFFSET_X
    }

    override fun thinkingA(s: ScriptArenaActor) {
        require(s is BaseScene)
        // Acts on odd counter values and passes counter + 1 to advanceCounter, leaving even values
        // to thinkingB.
        if (counter % 2 == 0) return
        advanceCounter(counter + 1)
        if (step == 0) {
            playWhistle(s)
            return
        }
        when (state) {
            ThrowState.THROW_BRING_BACK -> {
                s.addAction(ToggleCommand(false))
                s.addAction(ClearQueueAction())
                // When the stick was not left dropped on the previous step, it is picked up first,
                // and PickupStickAnimation hides dogView partway through.
                if (!wasDropped) s.addAction(PickupStickAnimation("dog/stick_play/pickup_stick"))
                s.queueAnim("dog/stick_play/throw_stick")
                s.addAction(Animation(if (RandomSource.nextBoolean()) "dog/stick_play/idle" else "dog/stick_play/idle2"))
                playDogStickPlay(s)
            }

            ThrowState.FAKE_THROW_JUMP_CATCH_BRING_BACK -> {
                s.addAction(ClearQueueAction())
                if (!wasDropped) s.addAction(PickupStickAnimation("dog/stick_play/pickup_stick"))
                s.play("dog/stick_play/throw_stick_fake")
                s.addAction(Animation("dog/stick_play/laugh"))
                s.addAction(ToggleCommand(false))
                s.addAction(ClearQueueAction())
                s.queueAnim("dog/stick_play/throw_stick")
                s.queueAnim("dog/stick_play/happy")
                playDogStickPlay(s)
            }

            ThrowState.IDLE -> {}
        }
        // onThinkStep's 25% branch sets isBusy, and grandpaTurned adds buildDogScenario before the
        // end scene.
        if (isBusy) {
            if (grandpaTurned) buildDogScenario(s)
            playEndScene(s)
        }
    }

    private inner class PickupStickAnimation(animName: String) : Animation(animName) {
        init {
            addFrameCallback { updatePickupVisibility(this@PickupStickAnimation, this@PlayDogStickBehavior) }
        }

        private fun updatePickupVisibility(b: PickupStickAnimation, t: PlayDogStickBehavior) {
            // trackTime * 30 turns track 0's time into a frame count, so the stick shows until
            // frame 20: 0.5 gives 15 (visible) and 0.7 gives 21 (hidden). checkNotNull throws if
            // track 0 has no entry.
            t.dogView.visible = ((checkNotNull(b.owner.arenaActor.trackEntries[0]).trackTime * 30).toInt() < 20)
        }

    }

    inner class DropStickAnimation() : Animation("grandpa/stick_play/drop_stick") {
        init {
            addFrameCallback { updateDropVisibility(this@DropStickAnimation, this@PlayDogStickBehavior) }
        }

        private fun updateDropVisibility(a: DropStickAnimation, t: PlayDogStickBehavior) {
            // This is the inverse test, so the stick appears only past frame 20; at exactly 20
            // neither animation shows it.
            t.dogView.visible = ((checkNotNull(a.owner.arenaActor.trackEntries[0]).trackTime * 30).toInt() > 20)
        }

    }

    private fun playGrandpaStickPlay(n: ScriptArenaActor) {
        if (forcedRelease) {
            n.addAction(ClearQueueAction())
            n.queueAnim("grandpa/stick_play/forced_stick_release")
        } else {
            n.addAction(DropStickAnimation())
            if (petDog) {
                n.addAction(ClearQueueAction())
                // The dog moves to spotZ - 1 for the pet animation and back to spotZ after it.
                n.callback { moveDogBack(this@PlayDogStickBehavior, it) }
                n.queueAnim("human/pet/pet_1")
                n.callback { moveDogForward(this@PlayDogStickBehavior, it) }
            }
        }
    }

    private fun moveDogBack(t: PlayDogStickBehavior, e: Action) {
        t.dog.worldZ = t.spotZ - 1
    }
    private fun moveDogForward(t: PlayDogStickBehavior, e: Action) {
        t.dog.worldZ = t.spotZ
    }

    private fun playDogStickPlay(n: ScriptArenaActor) {
        if (forcedRelease) {
            val t=this
            n.addAction(ClearQueueAction())
            // SpineActor.attachToParent joins grandpa and the dog with an x offset of -106 only
            // while forced_stick_release plays, using callbacks on either side of it.
            n.callback { e -> attachStick(t, e) }
            n.play("dog/stick_play/forced_stick_release")
            n.callback { e -> detachStick(t, e) }
        } else {
            if (petDog) {
                n.addAction(ClearQueueAction())
                n.play("dog/stick_play/pet_1")
            }
        }
    }

    private fun attachStick(t: PlayDogStickBehavior, e: Action) {
        SpineActor.attachToParent(t.grandpa, t.dog, -106f, 0f)
    }
    private fun detachStick(t: PlayDogStickBehavior, e: Action) {
        t.grandpa.removeAttached(t.dog)
    }

    override fun thinkingB(s: ScriptArenaActor) {
        // Takes the even counter values left by thinkingA; step 0 only calls idleWalk.
        require(s is Script) { severe("not ScriptDog, s=$s") }
        if (counter % 2 != 0) return
        advanceCounter(counter + 1)
        if (step == 0) {
            idleWalk(s)
            return
        }
        when (state) {
            ThrowState.THROW_BRING_BACK -> {
                s.addAction(ClearQueueAction())
                s.play("grandpa/stick_play/pickup_stick")
                if (!wasDropped) {
                    s.play("grandpa/stick_play/waiting_2")
                }
                // A failed run skips run_back_with_stick.
                if (stickRunFails) {
                    s.play("grandpa/stick_play/run_for_stick_fail")
                } else {
                    s.play("grandpa/stick_play/run_for_stick")
                    s.play("grandpa/stick_play/run_back_with_stick")
                }
                playGrandpaStickPlay(s)
            }

            ThrowState.FAKE_THROW_JUMP_CATCH_BRING_BACK -> {
                s.addAction(ClearQueueAction())
                s.queueAnim("grandpa/stick_play/default_to_waiting")
                if (!wasDropped) s.play("grandpa/stick_play/waiting_2")
                s.queueAnim("grandpa/stick_play/run_for_nothing")
                s.queueAnim("grandpa/stick_play/angry_for_nothing")
                s.addAction(ClearQueueAction())
                s.queueAnim("grandpa/stick_play/jump_bite_stick")
                s.queueAnim("grandpa/stick_play/jump_bite_stick_back_fast")
                playGrandpaStickPlay(s)
            }

            ThrowState.IDLE -> {}
        }
        if (isBusy) {
            if (grandpaTurned) buildScenario(s)
            playEndScene(s)
        }
    }

    override fun onThinkStep() {
        // Copied before the new flags are drawn, so wasDropped holds the previous step's
        // forcedRelease; the IDLE check skips it on the first call only.
        if (state != ThrowState.IDLE) {
            wasDropped = forcedRelease
        }
        // The split is 70% THROW_BRING_BACK and 30% FAKE_THROW_JUMP_CATCH_BRING_BACK.
        state = if (RandomSource.nextFloat() < 0.7f) {
            ThrowState.THROW_BRING_BACK
        } else {
            ThrowState.FAKE_THROW_JUMP_CATCH_BRING_BACK
        }

        forcedRelease = RandomSource.nextFloat() < 0.3f

        petDog = !forcedRelease && RandomSource.nextFloat() < 0.3f

        stickRunFails = RandomSource.nextFloat() < 0.3f

        // A further 25% roll, again only without a forced release, forces petDog and isBusy; from
        // step 4 on, grandpaTurned has even odds and then picks a new mode.
        if (!forcedRelease && RandomSource.nextFloat() < 0.25f) {
            petDog = true
            isBusy = true
            grandpaTurned = step > 3 && RandomSource.nextFloat() < 0.5f
            if (grandpaTurned) {
                mode = pickRandomMode()
            }
        }
    }

    private fun ignoreSprite(p: SpineActor) {
    }

    /**
     * The x part of stickOffset follows Direction.offsetScaleOf(direction); for example, a scale
     * of -1 gives spotX - 55 and spotZ + 2.
     */
    private fun stickWorldPosition(): Vector2 {
        return Vector2(
            spotX + stickOffset.toArray()[0] * Direction.offsetScaleOf(direction),
            spotZ + stickOffset.toArray()[1]
        )
    }

    /**
     * dogView is positioned at the stick point before being shown, and start runs this.
     */
    fun showDogView() {
        dogView.setWorldPositionXZ(stickWorldPosition())
        dogView.isVisible = true
    }

    override fun start() = showDogView()


}
