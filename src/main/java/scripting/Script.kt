package scripting

typealias Script = rs.lib.mp.gl.actor.ActorScript
