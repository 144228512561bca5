package villager

/** An activity of a villager's wander: one concept with [app.grandpa.BaseScene]. */
typealias VillagerScript = app.grandpa.BaseScene
