package k5

// The script commands under this package's names: one concept with the action package's.

typealias Action = action.Action
typealias Animation = action.Animation
typealias WaitCommand = app.command.WaitAction
