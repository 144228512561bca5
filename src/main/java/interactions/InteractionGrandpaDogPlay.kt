package interactions

/** Grandpa's scenes with the dog (stick play, sausage) under the name the dog's script uses. */
typealias InteractionGrandpaDogPlay = app.feed.DogFeedScene
