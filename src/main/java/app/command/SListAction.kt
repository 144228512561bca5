package app.command

/** The end of a scripted list of steps: the script finishes once what is queued has played. */
typealias SListAction = EndCommand
