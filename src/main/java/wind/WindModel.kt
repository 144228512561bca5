package wind

import landscape.LandscapeContext
import rs.core.event.EventLoop
import rs.lib.mp.pixi.Ticker
import kotlin.math.abs
import kotlin.random.Random

/**
 * The landscape's wind: a [baseSpeed] (m/s; positive blows to the right) about which it gusts
 * while the landscape plays, the [angle] things lean at, and [changed] on each change of speed.
 */
class WindModel {
    private var context: LandscapeContext? = null
    private var play = false
    private var speed = 0f
    private var gust = 0f
    private var gustTarget = 0f

    var baseSpeed = 3f

    val changed = EventLoop<WindModel>()

    fun getSpeed(): Float = speed

    /** Degrees to lean at: two per m/s. */
    val angle: Float get() = speed * 2f

    /**
     * Held in one field so the same listener is added and removed.
     */
    private val onTick: (Ticker) -> Unit = { step(it.deltaMs) }

    /** Joins the wind to the landscape's frames. */
    fun attach(context: LandscapeContext) {
        this.context = context
        // When already playing, it joins the ticker now. Otherwise setPlay(true) does it later.
        if (play) context.renderer.ticker.onTick.add(onTick)
    }

    /** Gusts only while the landscape plays. */
    fun setPlay(play: Boolean) {
        if (this.play == play) return
        this.play = play
        // Before attach only the flag changes, and attach adds the listener.
        val ticker = context?.renderer?.ticker ?: return
        if (play) ticker.onTick.add(onTick) else ticker.onTick.remove(onTick)
    }

    /** Leaves the landscape's frames. */
    fun dispose() {
        setPlay(false)
        context = null
        // A disposed model notifies nobody.
        changed.removeAll()
    }

    /** Gusts drift toward a new random strength, up to half the base speed, every few seconds. */
    fun step(deltaMs: Long) {
        if (abs(gust - gustTarget) < 0.05f) {
            // New target in [-|base|/2, |base|/2): a base of 3 gives -1.5 to 1.5.
            gustTarget = (Random.nextFloat() - 0.5f) * abs(baseSpeed)
        }
        // Closes a share of the gap each frame: 16 ms closes about 0.5%. A step of 3 s or more
        // jumps to the target.
        gust += (gustTarget - gust) * (deltaMs / 3000f).coerceAtMost(1f)
        val next = baseSpeed + gust
        if (next != speed) {
            speed = next
            changed.dispatch(this)
        }
    }
}
