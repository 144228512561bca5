/*
 * Test scene whose setup turns off its own updates and gives the cat a wandering script that walks
 * with no inertia.
 */
package village.cat

import spine.actor.SpineActor

class CatTestScene : CatActorBase("cat_test") {
    override fun setup() {
        setSkipUpdate(true)
        val wander = CatWanderScript()
        wander.getCommandFactory().setInertiaMode(SpineActor.InertiaMode.NO_INERTIA)
        actor.setMovementType("walk")
        cat.runScript(wander)
    }

    override fun playSequence() {}

    override fun onExit() {}
}
