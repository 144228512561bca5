package village.cat

/** The cat pauses, sitting a while (the seasons' tableaux name it so). */
typealias CatPauseActivity = app.cat.sit.CatSitState
