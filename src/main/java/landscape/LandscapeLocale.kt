package landscape

import app.locale.Region
import context.Culture

/** The part of the world the landscape is shown for: its culture's region. */
class LandscapeLocale(private val context: LandscapeContext) {
    val region: Region
        get() = if (context.culture == Culture.RUSSIA) Region.RUSSIA else Region.WEST
}
