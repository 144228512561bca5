package app.command

/** The script commands under this package's names: one concept with the action package's. */
typealias Animation = action.Animation
typealias PlayCommand = action.PlayCommand
typealias Action = action.Action
