package script

/** Script commands under this package's names: one concept with the action package's. */
typealias Action = action.Action
typealias Animation = action.Animation
typealias PlayCommand = action.PlayCommand
typealias Script = rs.lib.mp.gl.actor.ActorScript
