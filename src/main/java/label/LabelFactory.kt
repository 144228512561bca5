package label

import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.ui.Label

object LabelFactory {
    fun create(font: FontStyle): Label {
        val label = Label("label")
        // The line height equals the font size, e.g. 16 px text gives 16 px lines.
        label.setLineHeight(font.size)
        return label
    }

    /**
     * A label whose text wraps at the width given by setMaxWidth; it draws with the renderer.
     */
    fun createWrapped(renderer: PixiRenderer, font: FontStyle): Label {
        val label = create(font)
        label.renderer = renderer
        return label
    }
}
