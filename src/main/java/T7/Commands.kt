package T7

import action.Action

// The scene commands under this package's names: the app.command ones where they are the same.

typealias ActivityStep = app.command.ActivityStep
typealias WaitAction = app.command.WaitAction
typealias GoCommand = app.command.GoCommand
typealias Turn90 = app.grandpa.Turn90

/** Walks to nav node (node), the way out of a scene. */
typealias LeaveStep = app.command.ActivityStep

/** Switches the actor to the gait ("run", "walk"). */
typealias RunCommand = app.command.AnimCommand

/** Stops the actor's clip on track 0, so it stands. */
class StopAction : Action() {
    override fun onStart() {
        script.getScriptHelper().stop(0)
        complete()
    }
}

/** Turns the actor to face forward. */
class FaceForwardCommand : Action() {
    override fun onStart() {
        script.direction3 = geom.Direction.FORWARD
        complete()
    }
}
