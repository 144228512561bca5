package actor

typealias TargetCommand = target.TargetCommand

typealias ActorAction = target.TargetCommand
