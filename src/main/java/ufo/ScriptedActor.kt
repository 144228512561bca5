package ufo

/** The UFO's running script, as the cow waits on it. */
typealias ScriptedActor = arena.ArenaScript
