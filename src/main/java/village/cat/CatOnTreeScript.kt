/*
 * Drives a cat climbing the garden tree. onStart uses direction3 to queue either a climb, several
 * branch-sitting idles and a descent, or a single bird-catching climb. While the cat sits, its
 * skeleton is drawn inside the tree skeleton's "cat" slot and the cat actor is hidden. Leaving the
 * branch moves the actor to the matching world position and shows it again. A tree_shake event
 * drops the remaining idle animations, so the cat goes straight to the descent.
 */
package village.cat

import arena.EventBus
import arena.IdleAction
import action.Action
import geom.Vector2
import geom.Direction
import rs.core.debug
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationOptions

class CatOnTreeScript : CatActorBase("CatOnTree") {
    override fun onAttach() {
        eventBus.addListener("tree_shake", this)
    }

    override fun onDetach() {
        eventBus.removeListenerFromAll(this)
    }

    override fun onStart() {
        // treeAnchorOffset reads this value, and it only runs after an attach, so this lateinit
        // field is always set by then.
        idleBone38Pos = cat.spineObject2.getBonePosition("character6").times(cat.scale)
        if (direction3 == 1) {
            runCommand(TreeAnimation("scene/tree/up"))
            val count = rng.nextInt(5, 7)
            // The range 0..count is inclusive, so count + 1 idles are queued.
            for (i in 0..count) {
                runCommand(TreeAnimation("scene/tree/idle")) //枝に腰掛ける
            }
            runCommand(TreeAnimation("scene/tree/down"))
        } else {
            runCommand(TreeAnimation("scene/tree/up_catch_bird"))
        }
        runCommand(IdleAction())
    }

    override fun onStop() {
        setAttachedToBranch(false)
    }

    override fun onEvent(event: EventBus.Event) {
        if (isDebug || cat.isDebugMode) {
            debug("===${actor.name}.onEvent(${event.type})")
        }
        if (event.type == "tree_shake") {
            commandQueue.pendingCommands.removeAll { it is TreeAnimation && it.animName == "scene/tree/idle" }
        }
    }


    inner class TreeAnimation(override val animName: String) : Action() {
        private var entry: SpineTrackEntry? = null
        override val name = "action($animName)"
        override fun start() {
            entry = getScriptHelper().playAnimation(0, AnimationOptions(animName, false))
            when (animName) {
                "scene/tree/up" -> actor.setVisible(true)
                "scene/tree/idle" -> setAttachedToBranch(true)
                "scene/tree/down" -> setAttachedToBranch(false)
            }
        }

        override fun update(delta: Float) {
            // The action also ends when no track entry was returned, because a null entry passes
            // the != false test.
            if (entry?.isComplete != false) {
                if (animName == "scene/tree/down" || animName == "scene/tree/up_catch_bird") {
                    direction3 = Direction.flip(direction3)
                }
                finish()
            }
        }
    }


    private fun setAttachedToBranch(value: Boolean) {
        // A call that asks for the current state does nothing, so onStop's detach has no effect
        // when the cat never sat on the branch.
        if (value == attached) return; attached = value
        val spine = requireNotNull(host.garden.tree.spineActor.spineObject2)
        if (value) {
            val offset = catAnchorOffset
            spine.attachSkeletonToSlot(
                "cat",
                "cat",
                0f,
                -actor.scale / host.garden.tree.spineActor.scale,
                0f,
                0f,
                0f,
                offset.values[0], offset.values[1],
                0f,
                true,
                cat.spineObject2
            )
            actor.setVisible(false)
        } else {
            if (!actor.isDisposed()) {
                treeAnchorOffset.let { actor.worldX = it.values[0]; actor.worldY = it.values[1] }
                actor.setVisible(true)
            }
            spine.removeSkeletonFromSlot("cat")
        }
    }

    private val catAnchorOffset: Vector2
        get() {
            val catOffsetToParent = Vector2(-2f, -1f)
            // Example: a bone at (10, 20) with cat scale 0.5 gives (5, 10). Adding (-2, -1) gives
            // (3, 9), and tree scale 2 makes it (6, 18).
            val attachPoint = cat.spineObject2.getBonePosition("character6").times(cat.scale)
                .plus(catOffsetToParent)
            return attachPoint.times(host.garden.tree.spineActor.scale)
        }
    private val treeAnchorOffset: Vector2
        get() {
            val catOffsetToTree = Vector2(32f, 134f)
            val tree = host.garden.tree.spineActor
            // The world position is built in four steps: the tree's cat bone scaled by the tree,
            // plus the tree's world position, plus the saved cat bone with x mirrored by facing,
            // plus (32, 134).
            val pos = tree.spineObject2.getBonePosition("cat").times(tree.scale).plus(Vector2(tree.worldX, tree.worldY))
                .plus(idleBone38Pos.copy().apply { values[0] *= Direction.sign(cat.direction) })
                .plus(catOffsetToTree)
            return pos
        }

    private lateinit var idleBone38Pos: Vector2
    private var attached = false

    companion object
}
