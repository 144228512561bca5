package human

/** A village person: one concept with [app.person.PersonActor]. */
typealias HumanActor = app.person.PersonActor
