package track

import house.Track

/** A step on a track that sends its actor on to the track named [target]. */
class ActorCommand(val track: Track, val target: String)
