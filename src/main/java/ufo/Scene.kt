package ufo

/** The UFO under the name the cow's abduction uses: the scene the cow waits for. */
typealias Scene = UfoActor
