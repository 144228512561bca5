package view

/** The view an actor is attached to by bone, as the swings scene names the swing. */
typealias SpineView = exercise.Swing
