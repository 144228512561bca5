package app.cat.sit

/** The cat's sit, under the name the two-cat and grandma scenes use. */
typealias SitAction = CatSitState
