package runner

/** The villager who runs errands while grandpa wanders: grandma. */
typealias ScriptRunner = app.grandma.GrandmaActor
