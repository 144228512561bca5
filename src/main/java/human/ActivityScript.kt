package human

/** A person's activity run from its scene definition: one concept with [villager.SceneDefScript]. */
typealias ActivityScript = villager.SceneDefScript
