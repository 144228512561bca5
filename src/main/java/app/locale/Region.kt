package app.locale

/** The part of the world the landscape is shown for: one concept with [context.Culture]. */
typealias Region = context.Culture
