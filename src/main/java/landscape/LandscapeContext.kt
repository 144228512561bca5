package landscape

import audio.AudioSystem
import audio.MusicSystem
import rs.core.event.DeltaEvent
import rs.core.event.EventLoop
import rs.lib.mp.pixi.PixiRenderer
import sound.SoundPlayer
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

/** What a landscape's parts share: the renderer, the model, the sound player and change events. */
class LandscapeContext(val renderer: PixiRenderer, val soundPlayer: SoundPlayer) {
    val model = LandscapeModel(this)
    val audio = AudioSystem()
    val music = MusicSystem()
    val calendar = LandscapeCalendar(model)
    val light = LandscapeLight(calendar)
    val weather: LandscapeWeather get() = model.weather

    fun isMorning(): Boolean = light.isMorning()

    /** The view the landscape is drawn in; set by the view. */
    lateinit var view: LandscapeView

    /** DeltaEvents carrying a LandscapeContextDelta. */
    val onChange = EventLoop<DeltaEvent>()

    /** What the context still loads (the landscape's files), or null. */
    var loadTask: rs.core.task.Task? = null

    fun h(): rs.core.task.Task? = loadTask

    fun dispatchChange(delta: LandscapeContextDelta) {
        onChange.dispatch(DeltaEvent("change", delta))
    }
}
