package ufo

import arena.BaseArena
import critter.CreatureActor
import critter.LifeScript
import kotlin.math.min

/**
 * The UFO. Now and then it comes down over the field, hovers at [altitude] and leaves; the longer
 * since its last visit, the higher the [rate] at which it abducts someone.
 */
class UfoActor(arena: BaseArena) : CreatureActor(arena, "ufo") {
    /** The height it hovers at (negative is up). */
    var altitude = -260f
    /**
     * Start of the rate's hour, e.g. 30 minutes later the rate is 0.5. It counts from creation, so
     * a new UFO starts at 0.
     */
    private var lastVisitMs = System.currentTimeMillis()
    private var life: LifeScript? = null

    fun whenLoaded(callback: () -> Unit) {
        afterLoad(callback)
    }

    fun startLife() {
        // The script is kept so visited can tell whether the life is still the running script.
        life = LifeScript(5 * 60_000L, 15 * 60_000L) { UfoFlightScript() }.also { runScript(it) }
    }

    /** From 0 just after a visit up to 1 an hour later. */
    val rate: Float
        get() = min(1f, (System.currentTimeMillis() - lastVisitMs) / 3_600_000f)

    /** On screen (shown) or called for an abduction. */
    fun isActive(): Boolean = isVisible || goingActivity != null

    /** The abduction the UFO comes for (its going activity); null when it only flies. */
    fun setQuestId(id: String?) {
        goingActivity = id
    }

    fun getQuestId(): String? = goingActivity

    /** Marks the end of a visit; a scene or an event that took it out of its life gives it back. */
    fun visited() {
        lastVisitMs = System.currentTimeMillis()
        finishActivity()
        // Restarts the life only if it was started once and another script has replaced it.
        if (life != null && script !== life) startLife()
    }

    /** An event's reset counts as a visit too. */
    override fun reset() {
        super.reset()
        visited()
    }
}
