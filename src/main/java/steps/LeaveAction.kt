package steps

import action.Action
import app.person.PersonActor

/** The person goes into the house and stays inside, which ends its scene. */
class LeaveAction : Action() {
    override fun start() {
        val person = script.arenaActor as PersonActor
        // Only queues the task. This action ends at once, not when the person is inside.
        script.getCommandQueue().push(person.createTask().apply { setStop(true) })
        complete()
    }
}
