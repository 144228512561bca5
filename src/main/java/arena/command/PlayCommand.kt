package arena.command

typealias PlayCommand = action.PlayCommand

typealias WaitCommand = app.command.WaitAction
