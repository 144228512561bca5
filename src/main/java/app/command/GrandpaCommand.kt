package app.command

/** Ends grandpa's scene: once the commands before it are done, the scene finishes. */
typealias GrandpaCommand = EndCommand
