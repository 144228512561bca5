package ufo

import action.Action
import geom.Vector2

/**
 * The UFO lets the abducted actor running this script down at [position] (world x, depth): the
 * actor is shown there and plays [setAnimation]'s animation while the UFO plays its release above,
 * then the UFO leaves.
 */
class AbductionAnimation(private val position: Vector2, id: String) : UfoSceneScript(id) {
    private var animation = "scene/abduction/release"

    fun setAnimation(name: String) {
        animation = name
    }

    override fun onStart() {
        super.onStart()
        arenaActor.worldX = position.x
        // Put on the ground at height 0. The position's y is the depth.
        arenaActor.worldY = 0f
        arenaActor.worldZ = position.y
        arenaActor.isHiddenFlag = false
        // Each side gets one blank Action first. The two pair up as a meeting, so the UFO's
        // release and the actor's animation start together.
        val scene = object : ArenaActor(findUfo(), arenaActor) {
            override fun setupUfoScript(s: arena.ScriptArenaActor) {
                val u = s as UfoActivity
                u.addAction(Action())
                u.addAnimation("$fullAnimationName/release")
            }

            override fun setupCatScript(s: arena.ScriptArenaActor) {
                val side = s as UfoSceneScript
                side.addAction(Action())
                side.addAnimation(animation)
                // Only the actor's side ends this script, after its animation.
                side.addCallback { finish() }
            }
        }
        scene.start(this)
    }
}
