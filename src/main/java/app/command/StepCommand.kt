package app.command

/** A step of a scene that lasts [step] milliseconds. */
open class StepCommand(step: Int) : WaitAction(step.toLong())
