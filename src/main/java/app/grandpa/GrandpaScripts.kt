package app.grandpa

import action.Action
import action.Animation
import app.command.GoCommand
import app.command.WaitAction
import arena.ArenaBattle
import arena.EventBus
import util.Helpers

/**
 * A short activity of grandpa's wander: he walks to nav node [spot] (none when negative), plays
 * [clips] in order, rests there a few seconds, and the scene ends.
 */
open class GrandpaClipScript(id: String, private val spot: Int, private vararg val clips: String) : BaseScene(id) {
    override fun onStart() {
        // A negative spot queues no walk, so the clips play wherever grandpa already stands.
        if (spot >= 0) add(GoCommand(nav.getNode(spot).position))
        for (clip in clips) add(Animation(clip))
        // The rest is drawn anew on each start, between 2000 and 5000 ms, so repeated scenes do
        // not line up.
        add(WaitAction(Helpers.randomLong(2000L, 5000L)))
        // Queued last, so the scene ends only after the walk, every clip and the rest have played.
        add(createFinishCommand())
    }
}

/**
 * Spot and stand scenes pick from here by n % 4. For example, n = 5 gives index 1, which is node
 * 0. A negative n gives a negative remainder and an index out of range.
 */
private val spots = intArrayOf(9, 0, 1, 3)

/** He goes to one of his spots in the yard and stands there. */
class GrandpaSpotScript(n: Int) : GrandpaClipScript("grandpa_spot_$n", spots[n % spots.size], "walk/0")

/** He sits down on the bench for a rest. */
class GrandpaRestScript : GrandpaClipScript("grandpa_rest", 34, "bench/bench_sit", "bench/bench_idle_1", "bench/bench_idle_2")

/** He strikes one of his joy poses. */
class GrandpaPoseScript(n: Int) : GrandpaClipScript("grandpa_pose_$n", -1, poseClips[n % poseClips.size])

/**
 * Pose scenes pick from here by n % 4 the same way, so n = 6 gives "joy/joy3".
 */
private val poseClips = arrayOf("joy/joy", "joy/joy2", "joy/joy3", "joy/joy_jump")

class GrandpaStretchScript : GrandpaClipScript("grandpa_stretch", -1, "stretch")

class GrandpaLookScript : GrandpaClipScript("grandpa_look", -1, "reaction/look_in_the_sky")

/** He naps on the bench. */
class GrandpaNapScript : GrandpaClipScript("grandpa_nap", 34, "bench/bench_sit", *GrandpaBenchScene.sleepAnims, "bench/bench_sleep_finish")

class GrandpaWaveScript : GrandpaClipScript("grandpa_wave", 2, "mini_scene/wave")

/** He reads on the bench. */
class GrandpaReadScript : GrandpaClipScript("grandpa_read", 34, "bench/bench_sit", "bench/read")

class GrandpaYawnScript : GrandpaClipScript("grandpa_yawn", -1, "mini_scene/yawn")

/** He scratches his head, or waves it all off. */
class GrandpaVariantScript(n: Int) : GrandpaClipScript("grandpa_variant_$n", -1, if (n == 0) "mini_scene/scratch_head" else "reaction/nevermind")

/** Walks grandpa along the nav nodes [route], then the scene ends. */
open class GrandpaRouteScript(id: String, private vararg val route: Int) : BaseScene(id) {
    override fun onStart() {
        // The nodes are walked in the order given. An empty route queues only the finish.
        for (node in route) add(GoCommand(nav.getNode(node).position))
        add(createFinishCommand())
    }
}

/** He strolls to the far side of the yard and back to the door. */
class GrandpaWalkScript : GrandpaRouteScript("grandpa_walk", 53, 2)

class GrandpaStandScript(n: Int) : GrandpaClipScript("grandpa_stand_$n", spots[n % spots.size], "rotation/0")

/** He walks down the road and back up to the door. */
class GrandpaRoadScript : GrandpaRouteScript("grandpa_road", 53, 2)

class GrandpaFenceScript : GrandpaClipScript("grandpa_fence", 45, "reaction/look_in_the_sky")

class GrandpaSmokeScript : GrandpaClipScript("grandpa_smoke", -1, "mini_scene/smoke")

class GrandpaBirdScript : GrandpaClipScript("grandpa_bird", 20, "feed_chicken")

/** He sorts his things in the shed by the house (node 2): the inventory is busy meanwhile. */
class GrandpaInventoryScript : GrandpaClipScript("grandpa_inventory", 2, "mini_scene/scratch_head") {
    override fun onStart() {
        // Marked busy before the walk and clips are queued, so the inventory is held for the whole
        // scene.
        grandpaActor.inventory.setActive(true)
        super.onStart()
    }

    override fun onFinish() {
        // Clears the mark set in onStart once the scene has ended.
        grandpaActor.inventory.setActive(false)
    }
}

/**
 * Grandpa paints at his easel by the tree (node 8): he starts, idles over the canvas a while and
 * finishes; [variant] 1 is the portrait grandma sits for, which grandma's scene drives.
 */
class GrandpaArtistScript(private val variant: Int = 0) : BaseScene("grandpa_artist"), EventBus.Listener {
    override fun onStart() {
        add(GoCommand(nav.getNode(8).position))
        add(AnimCommand("artist/start"))
        // Only variant 0 queues its own idles, finish clip and end. Any other variant stops
        // queueing after the start clip and leaves the scene open.
        if (variant == 0) {
            // nextInt(2, 5) excludes 5, so he plays 2 to 4 idle clips, each picked from idleAnims.
            repeat(getRandom().nextInt(2, 5)) { add(AnimCommand(Helpers.pick(idleAnims))) }
            add(AnimCommand("artist/finish"))
            add(createFinishCommand())
        }
    }

    /** At the easel he asks grandma on her bench to sit for the portrait, again each second until she answers. */
    override fun buildScene() {
        // Only the portrait variant asks for grandma.
        if (variant != 1) return
        eventBus.dispatch(EventBus.Event("interaction_request", this))
        // While no interaction is set, the scene waits 1000 ms before the request can go out
        // again.
        if (getInteraction() == null) waitFor(1000)
    }

    override fun registerEvents() = eventBus.addListener("interaction_response", this)

    override fun unregisterEvents() = eventBus.removeListenerFromAll(this)

    /** Her yes starts the Mona Lisa. */
    override fun onEvent(event: Any?) {
        // The cast throws for anything that is not an EventBus.Event, null included.
        val sender = (event as EventBus.Event).sender
        // Only a response from grandma's bench script with delay 1 counts as her yes. Any other
        // response is ignored.
        if (sender is app.grandma.GrandmaBenchScript && event.delay == 1) {
            setInteraction(app.feed.MonaLisaSequence(this, sender, ArenaBattle.StartMode.BOTH))
        }
    }

    /** Plays the clip [name] once. */
    inner class AnimCommand(name: String) : Animation(name)

    companion object {
        /**
         * These run pose_1 to pose_7, and idle_1 to idle_6 below: each name is the index plus one.
         */
        val poseAnims = Array(7) { "artist/pose_${it + 1}" }
        val idleAnims = Array(6) { "artist/idle_${it + 1}" }
    }
}

/** Grandpa quacks to the ducks by the river (node 18). */
class DuckActivity : GrandpaClipScript("grandpa_duck", 18, "duck/krya_krya")

/** Grandpa digs in the garden (node 20) and throws out what he finds. */
class SpadeActivity : GrandpaClipScript("grandpa_spade", 20, "diging/dig", "diging/dig_hole", "diging/throw_out_shovel", "diging/throw_out_treasure")

/** Grandpa skates on the frozen pond (node 18): a start, his figures and a finish. */
class SkatingActivity : GrandpaClipScript(
    "grandpa_skating", 18,
    "skates/start", "skates/skating", "skates/lastochka", "skates/toe_loop", "skates/skating2", "skates/finish"
)

/** Grandpa flies a kite in the open yard (node 9). */
class KiteActivity : GrandpaClipScript("grandpa_kite", 9, "kite/start", "kite/idle", "kite/finish")

/** Grandpa looks for mushrooms at the edge of the yard (node 1). */
class MushroomActivity : GrandpaClipScript("grandpa_mushroom", 1, "mushroom/search", "mushroom/pick")

/**
 * Bench variants wrap by variant % 4, so variant 5 plays "bench/guitar".
 */
private val benchClips = arrayOf("bench/bench_idle_1", "bench/guitar", "bench/balalayka", "bench/book")

/** Grandpa on the bench (node 34): [variant] 0 just sits, 1 plays the guitar, 2 the balalayka, 3 reads. */
class BenchActivity(variant: Int) : GrandpaClipScript("grandpa_bench_$variant", 34, "bench/bench_sit", benchClips[variant % benchClips.size])

/**
 * A script that runs what is added to it on grandpa ([walkIn] him from where he stands, a scene's
 * role, or [goHome]) and ends when all of it is done.
 */
class GrandpaScript : BaseScene("grandpa_script") {
    /** Grandpa walks from where he stands to the house door (node 2). */
    fun walkIn() {
        // Deferred through a callback, so the walk goes after whatever is already queued.
        addCallback { add(GoCommand(nav.getNode(2).position)) }
    }

    /** Grandpa goes into the house, which ends the script. */
    fun goHome() {
        addCallback { add(createExitAction()) }
    }

    override fun onThinkStep() {
        // Because a finish is queued at each think step, the script ends as soon as what was added
        // before it is done.
        add(createFinishCommand())
    }
}

/** Grandpa's ski jump: the clip "ski/<jump name>" once, then the scene ends. */
class GrandpaJumpScene : BaseScene("grandpa_jump") {
    /**
     * Read only in onStart, so setJumpName must be called before the scene starts. By default the
     * clip is "ski/jump".
     */
    private var jumpName = "jump"

    fun setJumpName(name: String) {
        jumpName = name
    }

    override fun onStart() {
        add(Animation("ski/$jumpName"))
        add(createFinishCommand())
    }
}
