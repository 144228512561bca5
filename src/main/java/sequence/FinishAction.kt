package sequence

typealias FinishAction = app.command.FinishCommand
