package scene

import action.Action
import arena.ArenaActor
import arena.ArenaTarget
import role.RoleScript

/**
 * One actor's role in a two-person scene: while it runs the actor is locked under the scene's
 * name ([setLockName]); with [setWaitForScene] the role starts only once the partner has joined
 * (is locked under the same name too).
 * While the actor walks to its place the scene is its going activity, and on arrival its activity.
 */
class SceneScript(role: ArenaTarget) : RoleScript(role) {
    /**
     * The scene's name; while it is null the script takes no lock, no going activity and no wait.
     */
    private var lockName: String? = null
    private var waitForScene = false

    fun setLockName(name: String) {
        lockName = name
    }

    fun setWaitForScene(value: Boolean) {
        waitForScene = value
    }

    override fun onStart() {
        val name = lockName
        if (name != null) {
            arenaActor.goingActivity = name
            // Locked before the wait is added: the wait counts this actor as well, so two locked
            // actors means the partner has joined.
            arenaActor.lock(name)
            if (waitForScene) add(WaitForPartner(name))
        }
        super.onStart()
    }

    override fun doFinish() {
        super.doFinish()
        val name = lockName
        // Unlocks only while still locked under this name, so a lock taken since under another
        // name is kept.
        if (name != null && arenaActor.isLockedBy(name)) arenaActor.unlock()
    }

    /** Ends once two actors of the arena are locked under [lockedName]. */
    inner class WaitForPartner(private val lockedName: String) : Action() {
        override fun onUpdate(dt: Float) {
            // Counted again on every update, this actor included; 2 or more ends the wait.
            val joined = arenaActor.arena.container.children.count { it is ArenaActor && it.isLockedBy(lockedName) }
            if (joined >= 2) complete()
        }
    }

    fun getLockName(): String? = lockName

    fun isWaitForScene(): Boolean = waitForScene

    override fun onArrive() {
        // Without a scene name arrival changes nothing.
        if (lockName != null) arenaActor.enterGoingActivity()
    }
}
