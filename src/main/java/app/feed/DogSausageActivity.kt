/*
 * Runs a feeding scene in which the grandpa and the dog take turns on one shared counter:
 * thinkingA acts only on odd values and thinkingB only on even ones, and each advances it after
 * acting. On step 0 the grandpa whistles while the dog walks and sits. On later steps pickState
 * rolls a mood, both sides queue that mood's animation chain, and a good-boy roll adds petting and
 * marks the scene busy, which sends both sides into playEndScene.
 */
package app.feed

import action.ResetCommand
import animal.behavior.Pose
import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import arena.ScriptArenaActor
import dog.DogActor
import dog.Script
import kotlin.random.Random
import rs.core.severe
import spine.actor.SpineActor

class DogSausageActivity(grandpa: GrandpaActor, dog: DogActor) : DogFeedScene("dog_eats_sausage",grandpa, dog) {

    enum class DogMood {
        IDLE,
        GOOD_BOY,
        BAD_BOY
    }
    private var mood: DogMood = DogMood.IDLE

    init {
        scale = PlayDogStickBehavior.STICK_OFFSET_X
    }

    /**
     * Returns the other actor's prefix: a "grandpa" actor gets "dog/sugar" and a "dog" actor gets
     * "grandpa/sugar". Any other name makes getValue throw NoSuchElementException.
     */
    private fun pathFor(actor: SpineActor): String =
        mapOf("grandpa" to "dog/sugar", "dog" to "grandpa/sugar").getValue(actor.requireName())

    override fun onInjected() {
    }

    override fun pickState() {
        if (step > 0) {
            mood = if (Random.nextFloat() < 0.5f) DogMood.GOOD_BOY else DogMood.BAD_BOY

            if (mood == DogMood.GOOD_BOY) isBusy = true
        }
    }

    companion object {}

    override fun thinkingA(s: ScriptArenaActor) {
        require(s is BaseScene)

        // Even counter values belong to thinkingB. For example, counter 1 acts here and moves to
        // 2, then thinkingB acts on 2 and moves to 3.
        if (counter % 2 == 0) return
        advanceCounter(counter + 1)

        if (step == 0) {
            playWhistle(s)
            return
        }

        playMoodSequence(s)
        if (mood == DogMood.GOOD_BOY) {
            s.addCommand(ResetCommand())
            s.queueAnimation("dog/stick_play/pet_1")
        }

        if (isBusy) playEndScene(s)
    }

    private fun playMoodSequence(n: ScriptArenaActor) {
        val moodId = pathFor(n.getArenaActor())

        // Both rolled moods reset the queue and chain start and wait before the outcome. BAD_BOY
        // adds the angry reaction after bad_eat, and IDLE queues nothing.
        when (mood) {
            DogMood.IDLE -> {
            }
            DogMood.GOOD_BOY -> {
                n.addCommand(ResetCommand())
                n.queueAnimation("${moodId}/start")
                n.queueAnimation("${moodId}/wait")
                n.queueAnimation("${moodId}/good_eat")
            }
            DogMood.BAD_BOY -> {
                n.addCommand(ResetCommand())
                n.queueAnimation("${moodId}/start")
                n.queueAnimation("${moodId}/wait")
                n.queueAnimation("${moodId}/bad_eat")
                n.queueAnimation("${moodId}/ded_angry")
            }
        }
    }

    override fun thinkingB(s: ScriptArenaActor) {
        require(s is Script) { severe("not ScriptDog, s=$s") }

        if (counter % 2 != 0) return
        advanceCounter(counter+1)

        if (step == 0) {
            idleWalk(s)
            s.setPose(Pose.SIT)
            return
        }

        // shifts the scene actor's depth relative to the spot once the queued action fires
        fun moveFromSpot(offset: Float) {
            s.addCallback {
                sceneActor.worldZ = spotZ + offset
            }
        }

        // Depth becomes spotZ + 1 before sitting and, for a good boy, spotZ - 1 before standing
        // for the pet. Each change takes effect only when its callback is reached in the queue.
        moveFromSpot(1f)
        s.setPose(Pose.SIT)
        playMoodSequence(s)
        if (mood == DogMood.GOOD_BOY) {
            moveFromSpot(-1f)
            s.setPose(Pose.STAND)
            s.addCommand(ResetCommand())
            s.playAnimation("human/pet/pet_1")
        }

        if (isBusy) playEndScene(s)
    }

}
