package event

import arena.ArenaScript

/** Called with a script as it starts, to add to it. */
typealias Emitter = (ArenaScript) -> Unit
