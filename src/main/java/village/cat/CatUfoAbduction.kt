/*
 * Builds a two-actor UFO scene over a cat. doSetup decides at random whether the cat is taken and,
 * if so, marks it busy. The two setup methods then queue matching start, loop and final animations
 * on the UFO's and the cat's scripts, ending in "abduction" or "end" according to that decision. A
 * taken cat is hidden and held, while a spared cat runs off out of the scene. Each script finishes
 * by resetting its actor and finishing itself.
 */
package village.cat

import action.Action
import geom.Direction
import rs.lib.mp.gl.actor.Actor
import arena.ScriptArenaActor
import arena.WaitActivity
import app.command.GoCommand
import kotlin.random.Random
import ufo.ActivityFactory
import ufo.ArenaActor
import ufo.UfoActor
import ufo.UfoActivity

class CatUfoAbduction(ufo: UfoActor, cat: CatActor) : ArenaActor(ufo, cat) {
    private val cat = cat

    // Whether the cat gets abducted this time, decided in doSetup()
    private var abductionPending = false

    override fun doSetup() {
        ufoView.direction = cat.direction
        abductionPending = Random.nextBoolean()
        if (abductionPending) {
            // The busy flag must be clear on entry, or check throws. The cat script's onFinish
            // hook clears it again.
            check(!cat.busyEvent.get())
            cat.busyEvent.set(true)
        }
    }

    /**
     * For the UFO, "start" becomes "abduction/cat/start", and for the cat it becomes
     * "scene/ufo/start". Any other actor throws.
     */
    private fun animationName(actor: Actor, name: String): String {
        val prefix: String
        if (actor is UfoActor) {
            prefix = "abduction/cat"
        } else if (actor is CatActor) {
            prefix = "scene/ufo"
        } else {
            throw IllegalStateException("Unexpected actor ${actor.name}")
        }
        return "$prefix/$name"
    }

    override fun setupUfoScript(s: ScriptArenaActor) {
        require(s is UfoActivity)
        val actor = s.arenaActor()
        s.addAction(Action())
        s.addCallback { cat.setAlpha(1f) }
        s.addAnimation(animationName(actor, "start"))
        s.addAction(Action())
        s.addAnimation(animationName(actor, "loop"))
        s.addAction(Action())
        s.addAnimation(animationName(actor, if (abductionPending) "abduction" else "end"))
        if (abductionPending) {
            s.addAction(ArenaActor.StepAction("end", fullAnimationName))
        }
        s.addCallback {
            s.arenaActor().reset()
            s.finish()
        }
    }

    override fun setupCatScript(s: ScriptArenaActor) {
        require(s is ActivityFactory)
        val actor = s.arenaActor()
        s.addAction(Action())
        s.addAnimation(animationName(actor, "start"))
        s.addAction(Action())
        s.addAnimation(animationName(actor, "loop"))
        s.addAction(Action())
        s.addAnimation(animationName(actor, if (abductionPending) "abduction" else "end"))
        if (abductionPending) {
            // The scene's end, however it comes, lets the cat be claimed again, out of the UFO.
            s.onFinish.add {
                cat.busyEvent.set(false)
                cat.setHiddenFlag(false)
            }
            s.addCallback {
                cat.setHiddenFlag(true)
                cat.setIdleLocked(true)
                cat.isVisible = false
            }
            s.addAction(WaitActivity())
        } else {
            s.addCallback {
                cat.direction = Direction.toSide(actor.direction)
                cat.setMovementType("run")
                cat.setDirectionChanging(false)
                // The cat is moved 6 × scale units along the side it now faces, so a cat at scale
                // 0.5 moves 3 units, before it runs off.
                cat.worldX += Direction.sign(cat.direction) * 6f * cat.scale
            }
            val go = GoCommand()
            go.setLeaveScene(true)
            s.addAction(go)
        }
        s.addCallback {
            s.arenaActor().reset()
            s.finish()
        }
    }

    companion object

    class CatUfoAbductionFactory : ActivityFactory("catUfoAbduction") {
        override fun createScene(): CatUfoAbduction {
            return CatUfoAbduction(findUfo(), actor() as CatActor)
        }
    }
}
