package frame

/** What changed in a part's movie clip since the last frame. */
class FrameUpdate(val moved: Boolean, val rotated: Boolean)
