package script

/** The actor script under the name the scenes use. */
typealias Script = rs.lib.mp.gl.actor.ActorScript
