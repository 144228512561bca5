package steps

import action.Action
import app.person.PersonActor

/** The person goes into the house and stays inside, which ends its scene. */
class LeaveAction : Action() {
    override fun start() {
        val person = script.arenaActor as PersonActor
        script.getCommandQueue().push(person.createTask().apply { setStop(true) })
        complete()
    }
}

import action.CallbackAction
import app.person.PersonActor

/** The person goes into the house: plays its door task, then is out of sight. */
class LeaveAction : Action() {
    override fun start() {
        val person = script.actor as? PersonActor
        if (person != null) {
            val queue = script.getCommandQueue()
            queue.push(CallbackAction { person.isVisible = false })
            queue.push(person.createTask())
        }
        complete()
    }

    override fun describe(): String = "leave"
}
