package app.grandpa

/** The wandering script base, under the name grandma's wander script imports it by. */
typealias ScriptBase2 = app.script.ScriptBase2
