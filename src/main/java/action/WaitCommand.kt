package action

/** A wait under the action package's name: one concept with [app.command.WaitAction]. */
typealias WaitCommand = app.command.WaitAction
