package text

import label.FontStyle
import label.LabelFactory
import rs.lib.mp.ui.Label

/** Makes labels of a text style. */
object TextFactory {
    /**
     * Only the style's size reaches the label. Its font is not passed on.
     */
    fun create(style: TextStyle): Label = LabelFactory.create(FontStyle(style.size.toFloat()))
}
