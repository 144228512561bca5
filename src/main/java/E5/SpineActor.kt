package E5

typealias SpineActor = spine.actor.SpineActor
typealias AnimationOptions = spine.actor.AnimationOptions
