package script

/** Something an actor runs: the scripts' one base, under the name their callers use. */
typealias ActionEvent = rs.lib.mp.gl.actor.ActorScript
