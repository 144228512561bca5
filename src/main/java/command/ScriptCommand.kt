package command

/** The sub-script command under the package name the dog's script imports. */
typealias ScriptCommand = action.ScriptCommand
