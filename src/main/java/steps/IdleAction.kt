package steps

typealias IdleAction = arena.IdleAction
