package exercise

import arena.BaseArena
import critter.CreatureActor
import rs.lib.mp.gl.actor.Actor

/**
 * The swing hanging from the old tree, with the branch grandpa does his pull-ups on. An actor
 * attached to one of its bones follows that bone each frame (the swing's seat, the branch).
 */
class Swing(arena: BaseArena) : CreatureActor(arena, "swing") {
    /**
     * Where an attached actor sits relative to its bone, and whether it is drawn behind or in
     * front of the swing.
     */
    private class Attachment(val bone: String, val dx: Float, val dy: Float, val behind: Boolean)

    private val attached = LinkedHashMap<Actor, Attachment>()

    init {
        worldX = ExerciseArea.SWING_X
        worldY = 0f
        worldZ = ExerciseArea.SWING_Z
    }

    /** [actor] follows [bone], offset by ([dx], [dy]); a slot named "behind..." puts it behind the tree. */
    fun attachActorToBone(actor: Actor, slot: String, bone: String, dx: Float, dy: Float) {
        // Attaching an actor again replaces its earlier attachment. Only a slot starting with
        // "behind" puts it behind.
        attached[actor] = Attachment(bone, dx, dy, slot.startsWith("behind"))
        // Moves the actor to its bone at once, so it need not wait for the next tick.
        follow(actor, attached.getValue(actor))
    }

    fun attach(actor: Actor, boneName: String, slotName: String) {
        attachActorToBone(actor, slotName, boneName, 0f, 0f)
    }

    fun hasAttached(actor: Actor): Boolean = actor in attached

    fun detachActor(actor: Actor) {
        attached.remove(actor)
    }

    fun detach(actor: Actor) {
        detachActor(actor)
    }

    private fun follow(actor: Actor, a: Attachment) {
        // Bone positions exist only once the skeleton is loaded. Until then the actor stays where
        // it is, and the next tick after loading places it.
        if (!isLoaded) return
        val bone = spineObject.getBonePosition(a.bone)
        actor.worldX = worldX + (bone.x + a.dx) * baseScale
        // The bone's y is subtracted, so its sign is flipped on the way to world y.
        actor.worldY = worldY - (bone.y + a.dy) * baseScale
        // One z unit behind the swing or one in front of it, never level with it.
        actor.worldZ = worldZ + if (a.behind) 1f else -1f
    }

    override fun tick(deltaMs: Long) {
        super.tick(deltaMs)
        // LinkedHashMap keeps the order in which actors were attached.
        for ((actor, a) in attached) follow(actor, a)
    }
}
