package village.cat

import animal.behavior.BaseActivity
import logging.ErrorLogger
import kotlin.math.abs
import kotlin.math.exp
import kotlin.random.Random

abstract class CatActorBase(id: String) : BaseActivity(id) {
    val cat: CatActor
        get() = arenaActor as CatActor

    private var remainingFade = 0f
    private var targetWorldZ = 0f

    init {
        // Every cat activity starts with weight 2.
        options().setWeight(2f)
    }

    override fun doFinish() {
        super.doFinish()
        // Clears post-update hooks so none keep running after the activity detaches.
        arenaActor.getSpineObject2().onPostUpdate.removeAll()
    }

    override fun doStart() {
        super.doStart()
        // Speed is randomized per attach within 0.9 to 1.1.
        setSpeed(0.9f + 0.2f * Random.nextFloat())
    }

    override fun doTick(deltaMs: Long) {
        super.doTick(deltaMs)
        val dt = 0.001f * deltaMs
        // Only reports an unexpectedly far position; it does not clamp it.
        if (abs(arenaActor.worldX) > 3000f) {
            ErrorLogger.setParam("cat.worldX", arenaActor.worldX)
            ErrorLogger.report("Cat.x more than expected")
        }
        if (remainingFade > 0) {
            // Fading stops once remainingFade drops to zero or below, leaving worldZ where the
            // approach reached.
            remainingFade -= dt
            // Exponential approach of worldZ to targetWorldZ
            arenaActor.worldZ = targetWorldZ + (arenaActor.worldZ - targetWorldZ) * exp(-dt * 2f)
        }
    }

    override fun getTransitionDelay(cur: String, next: String): Float {
        if (cur == "walk/0" && next == "walk/turn") return 0.1f
        if (cur == "run/0" && next == "run/turn") return 0.1f
        if (cur.startsWith("idle/") && next == "walk/start") return 0.3f
        if (cur == "walk/stop" && next.startsWith("idle/")) return 0.4f
        if (cur == "walk/0" && next.startsWith("idle/")) return 0.25f
        if (cur.startsWith("idle/") && next == "walk/0") return 0.25f
        // Zero mix: the next animation starts without blending from these endings.
        if (cur == "scene/grandma_pet/end") return 0f
        if (cur == "grandpa/fisher/fishing_busted") return 0f
        return super.getTransitionDelay(cur, next)
    }

    companion object
}
