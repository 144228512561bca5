package ufo

/** The UFO's side of a UFO scene. */
class UfoActivity : UfoSceneScript("ufoActivity")
