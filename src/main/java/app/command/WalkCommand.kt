package app.command

/** A walk to a nav node: one concept with [GoCommand]. */
typealias WalkCommand = GoCommand
