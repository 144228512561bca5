package scene

/** The clips a person comes out of the house with ([out]) and goes back in with ([in]) in a scene. */
class HomeTransition(val out: String, val `in`: String)
