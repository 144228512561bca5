package creature

/** The animal actor base under the name the horse uses. */
typealias ActorBase = AnimalActor
