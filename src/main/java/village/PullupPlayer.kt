package village

/** The branch grandpa does his pull-ups on: the exercise area's swing. */
typealias PullupPlayer = exercise.Swing
