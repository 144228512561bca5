/*
 * Plays a one-off boots scene in which the cat reverses facing midway and is shifted afterwards,
 * and defines the backyard target that starts it.
 */
package village.cat

import arena.ArenaTarget
import arena.IdleAction
import arena.LandscapeLevel
import geom.Direction
import script.ActionEvent

class CatInBootsScript : CatActorBase("CatInBoots") {
    override fun onStart() {
        startAnimation("scene/cat_in_boots/start")
        addCallback { cat.direction = Direction.flip(cat.direction) }
        playAnimation("scene/cat_in_boots/scene")
        addCallback {
            // Example: scale 0.5 with facing sign -1 moves the cat by -189.
            cat.worldX += Direction.sign(cat.direction) * 378f * cat.scale
            cat.endUpdate()
        }
        runCommand(IdleAction())
    }

    class CatInBootsItem(i: Int) : ArenaTarget() {
        init {
            levelId = LandscapeLevel.Kind.BACKYARD
            // getValue throws for any index other than 1 or 2.
            fixedX = scaleByIndex.getValue(i)
            direction2 = i
            flipped = true
        }

        override fun createScript(): ActionEvent {
            return CatInBootsScript()
        }
    }

    companion object {
        val scaleByIndex: Map<Int, Float> = mapOf(2 to -540f, 1 to 280f)
    }
}
