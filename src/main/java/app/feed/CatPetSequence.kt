/*
 * Drives a grandma petting the cat, with side A as the cat script and side B as grandma on the
 * bench. The shared counters set the sequence: callCount limits the call and start intro to the
 * first two think calls across both sides, and remainingPets, counted down by A only, gives two
 * pet rounds before both sides queue end animations. A then marks petDone, which turns B's next
 * call into a finish. CatPetEnd is queued last on the cat to place it back in the world.
 */
package app.feed

import app.command.FinishCommand
import app.command.PlaySoundCommand
import app.grandma.GrandmaBenchScript
import arena.ArenaBattle
import arena.ScriptArenaActor
import arena.command.NextStepCommand
import task.ActionEvent
import spine.actor.AnimationOptions
import village.cat.CatGrandmaScript

class CatPetSequence(a: ScriptArenaActor, b: ScriptArenaActor) : ArenaBattle(a, b, ArenaBattle.StartMode.BOTH) {

    /**
     * Both sides add to this shared counter. If the sides alternate starting with A, A's first
     * call makes it 1 and B's first call makes it 2, so no later call replays the intro.
     */
    private var callCount = 0
    private var petDone = false
    /**
     * Only thinkingA counts this down. It reaches 0 on A's second call, which then queues the end
     * animations, and A's third call finishes.
     */
    private var remainingPets = 2

    override fun onBeforeStart() {
        val catScript = scriptA
        check(catScript is CatGrandmaScript)
        // This detaches a hidden cat from the skeleton before any pet round attaches it again.
        if (catScript.isHidden) {
            catScript.detachCatFromSkeleton()
        }
        val grandma = scriptB
        check(grandma is GrandmaBenchScript)
        grandma.arenaActor.setPseudoZ(Float.NaN)
    }

    override fun thinkingA(actor: ScriptArenaActor) {
        require(actor is CatGrandmaScript)
        val cat = actor
        if (remainingPets == 0) {
            // The finish command is pushed through the command queue instead of being enqueued
            // like the other commands.
            cat.getCommandQueue().push(FinishCommand())
            petDone = true
            return
        }
        remainingPets--
        if (callCount != 2) {
            cat.attachCatToSkeleton()
            cat.enqueue(NextStepCommand())
            cat.enqueueAnim("grandma/pet/call_cat")
            cat.enqueue(NextStepCommand())
            val catSound = PlaySoundCommand("core/cat-01")
            // The call sound and the purr sound use the same sound id.
            catSound.setSoundId(500L)
            catSound.setVolume(0.1f)
            cat.enqueue(catSound)
            cat.enqueueAnimOnce("grandma/pet/start")
            callCount++
        }
        cat.enqueue(NextStepCommand())
        val purrSound = PlaySoundCommand("village/cat_purr_long.ogg")
        purrSound.setSoundId(500L)
        cat.enqueue(purrSound)
        cat.enqueueAnimOnce("grandma/pet/pet_cat")
        // This branch runs in the same call that set remainingPets to 0, so the last pet round
        // also queues the end animation and CatPetEnd.
        if (remainingPets == 0) {
            cat.enqueue(NextStepCommand())
            cat.enqueueAnimOnce("grandma/pet/end")
            cat.enqueueTask(CatPetEnd(cat))
        }
    }

    override fun thinkingB(actor: ScriptArenaActor) {
        check(actor is GrandmaBenchScript)
        val grandma = actor
        if (petDone) {
            grandma.getCommandQueue().push(FinishCommand())
            return
        }
        if (callCount != 2) {
            // Grandma's draw depth comes from node 34's second coordinate plus 64, so a value of
            // 300 gives 364.
            grandma.arenaActor.setPseudoZ(
                grandma.nav.getNode(34).position.data[1] + 65f - 1
            )
            grandma.enqueue(NextStepCommand())
            grandma.enqueueAnimOnce("cat/pet/call")
            grandma.enqueue(NextStepCommand())
            grandma.enqueueAnimOnce("cat/pet/start")
            callCount++
        }
        grandma.enqueue(NextStepCommand())
        grandma.enqueueAnimOnce("cat/pet/default")
        // B relies on A having already brought remainingPets down to 0 in the same round to queue
        // its end animation.
        if (remainingPets == 0) {
            grandma.enqueue(NextStepCommand())
            grandma.enqueueAnimOnce("cat/pet/end")
        }
    }

    /**
     * The task casts its actor to CatGrandmaScript when it starts, so any other script type throws
     * a ClassCastException.
     */
    class CatPetEnd(private val x: ScriptArenaActor) : ActionEvent() {

        override fun doStart() {
            val cat = x as CatGrandmaScript
            cat.detachCatFromSkeleton()
            val actor = cat.arenaActor
            // This moves the cat back by the first rest offset scaled by the actor's scale, so x
            // 500 with offset 40 at scale 0.5 becomes 480.
            actor.x = actor.x - CatGrandmaScript.restOffset.values()[0] * actor.scale
            actor.playAnimation("idle/default")
            // The task finishes in the same doStart call, so it adds no delay to the queue.
            finish()
        }
    }
}
