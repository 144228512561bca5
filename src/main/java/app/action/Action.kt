package app.action

typealias Action = action.Action
