package landscape

import app.ui.light.Light
import audio.AudioSystem
import color.ColorTransforms
import context.Culture
import context.CultureController
import audio.MusicSystem
import rs.core.event.DeltaEvent
import rs.core.event.EventLoop
import rs.lib.mp.pixi.PixiRenderer
import sound.SoundPlayer
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

/** What a landscape's parts share: the renderer, the model, the sound player and change events. */
class LandscapeContext(val renderer: PixiRenderer, val soundPlayer: SoundPlayer) {
    /**
     * Must come before calendar, which reads the season from it.
     */
    val model = LandscapeModel(this)
    val audio = AudioSystem()
    val music = MusicSystem()
    /**
     * Renames the property getter on the JVM so that it does not clash with the explicit
     * getCalendar below.
     */
    @get:JvmName("calendarValue")
    val calendar = LandscapeCalendar(model)

    fun getCalendar(): LandscapeCalendar = calendar
    /**
     * Initialisers run top-down, so light must stay after calendar or it would get null.
     */
    val light = LandscapeLight(calendar)
    val weather: LandscapeWeather get() = model.weather

    fun isMorning(): Boolean = light.isMorning()
    val locale = LandscapeLocale(this)

    /** The sun as the landscape sees it (isNight()). */
    val astro: LandscapeLight get() = light

    /**
     * Multiplies the colour transform [ct] (r, g, b multipliers at 0..2) in place by the landscape's
     * light: full by day, down to 35% by night; "ground" light (reflected) is a tenth darker. The
     * depth is taken for the light's reach; it does not change it yet.
     */
    fun applyLight(ct: FloatArray, distance: Float, kind: String) {
        val night = util.MathUtil.nightFactor(light.sunElevation())
        // With a night factor of 1, f = 0.35 and ground gives 0.315; by day (factor 0) f = 1, and
        // ground 0.9.
        var f = 1f - 0.65f * night
        if (kind == "ground") f *= 0.9f
        // Only indices 0 to 2 are scaled; ct needs at least three entries, and any further entries
        // are left alone.
        for (i in 0..2) ct[i] *= f
    }

    /** The view the landscape is drawn in; set by the view. */
    lateinit var view: LandscapeView

    /** DeltaEvents carrying a LandscapeContextDelta. */
    val onChange = EventLoop<DeltaEvent>()

    /** What the context still loads (the landscape's files), or null. */
    var loadTask: rs.core.task.Task? = null

    fun dispatchChange(delta: LandscapeContextDelta) {
        // Each delta is wrapped in a DeltaEvent of type "change".
        onChange.dispatch(DeltaEvent("change", delta))
    }

    /** The culture the landscape is shown in. */
    val cultureController = CultureController(this)
    val culture: Culture get() = cultureController.culture

    /** The lamps (house windows, lanterns): switched with the light state, told by a change with light set. */
    val lights = Light()

    /** Colours (0xRRGGBB) of the named lights that lit sprites are tinted with. */
    val lightColors = hashMapOf("light" to 0xFFE7A0)

    /** Resets [ct] and tints it towards the colour of the light [name] by [strength]. */
    fun updateColorTransform(ct: FloatArray, strength: Float, name: String) {
        // Indices 0 to 3 become 1 and 4 to 7 become 0, so ct needs at least eight entries.
        for (i in 0..7) ct[i] = if (i < 4) 1f else 0f
        // An unknown light name leaves the transform reset and untinted.
        val rgb = lightColors[name] ?: return
        ColorTransforms.tint(ct, rgb, strength)
    }

    /** Set while the view is panned by an offset (edit and promo views) rather than centred. */
    var offsetMode = false

    fun isOffsetMode(): Boolean = offsetMode

    /** The place the landscape shows the weather of; its forecast is set once loaded. */
    class Location {
        var forecast: forecast.ForecastInfo? = null
    }

    val location = Location()

    /** The moment the landscape shows: its local time, the calendar's. */
    inner class Moment {
        // Reads the calendar on every access, so it is now unless a time is set.
        val localTime: Long get() = calendar.time
    }

    val moment = Moment()
}
