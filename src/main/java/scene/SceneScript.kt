package scene

import arena.ArenaTarget
import role.RoleScript

/**
 * An actor's role in a two-actor scene under the scene's name: while the actor walks to its place
 * the scene is its going activity, and on arrival it becomes its activity, which is what the
 * partner's role script waits for. With waitForScene the role scripts wait for the partner too.
 */
class SceneScript(role: ArenaTarget) : RoleScript(role) {
    private var lockName: String? = null
    private var waitForScene = false

    fun setLockName(name: String) {
        lockName = name
    }

    fun getLockName(): String? = lockName

    fun setWaitForScene(wait: Boolean) {
        waitForScene = wait
    }

    fun isWaitForScene(): Boolean = waitForScene

    override fun onStart() {
        lockName?.let { arenaActor.goingActivity = it }
        super.onStart()
    }

    override fun onArrive() {
        if (lockName != null) arenaActor.enterGoingActivity2()
    }
}
