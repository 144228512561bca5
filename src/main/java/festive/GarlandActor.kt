package festive

import parts.SeasonalPart

/** The New Year garland (the clip [name]), lit in winter. */
class GarlandActor(name: String) : SeasonalPart(name, "winter") {
    /** Drawn over the scene's parts with a lower z index. */
    var zIndex: Int
        get() = getContent().zIndex
        set(value) {
            // Forwards to the content clip; nothing is stored here.
            getContent().zIndex = value
        }

    var alpha: Float
        get() = getContent().alpha
        set(value) {
            // Forwards to the content clip, like zIndex.
            getContent().alpha = value
        }
}
