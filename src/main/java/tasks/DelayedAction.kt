package tasks

/** A wait of [seconds] whole seconds. */
fun DelayedAction(seconds: Int): app.command.WaitAction = app.command.DelayAction(seconds)
