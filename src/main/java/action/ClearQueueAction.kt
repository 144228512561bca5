package action

/** The clear command under the names the scenes use. */
typealias ClearQueueAction = commands.ClearCommand

/**
 * A second name for the same class, not a separate command.
 */
typealias ResetCommand = commands.ClearCommand
