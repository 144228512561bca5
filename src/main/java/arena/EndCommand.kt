package arena

/** The end of a script under the arena package's name: one concept with [app.command.EndCommand]. */
typealias EndCommand = app.command.EndCommand
