package actor

/** A landscape actor is yo.lib.mp.gl.landscape.actor.LandscapeActor. */
typealias LandscapeActor = yo.lib.mp.gl.landscape.actor.LandscapeActor
