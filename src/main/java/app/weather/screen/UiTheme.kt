package app.weather.screen

import label.FontStyle

/**
 * Sizes of the screens' UI for a display of dpScale pixels per dp.
 */
class UiTheme(private val dpScale: Float) {
    private val fontStyles = FontStyles()

    fun dpScale(): Float {
        return dpScale
    }

    fun fontStyles(): FontStyles {
        return fontStyles
    }

    inner class FontStyles {
        /**
         * Built once with the theme: at dpScale 2, medium is 32 and large is 48.
         */
        private val medium = FontStyle(16 * dpScale)
        private val large = FontStyle(24 * dpScale)

        fun medium(): FontStyle {
            return medium
        }

        fun large(): FontStyle {
            return large
        }
    }
}
