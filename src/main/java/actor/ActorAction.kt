package actor

typealias ActorAction = target.TargetCommand
