/*
 * Picks grandma's next activity again and again. Each think step first brings her out through the
 * house when she is hidden or not started, then runs decideNext; selectActivity hands off to
 * handleTick. handleTick tries activities in a fixed order: milking, cat play, bowl take-out or
 * take-in, knitting, and otherwise a script from scriptList, falling back to a walk. The first
 * activity that applies starts and returns, and her activity and target are cleared when an
 * activity cannot be entered.
 */
package app.grandma

import app.AppContext
import app.feed.CatPlayScene
import app.feed.GrandmaMilkingScript
import app.grandpa.GrandmaKnit as KnitBase
import app.grandpa.GrandpaActor
import app.script.ScriptBase2
import app.location.Spot
import app.script.ActionEvent
import app.script.ScriptBase
import arena.ArenaScript
import kotlin.random.Random
import rs.core.debug

class GrandmaWanderScript() : ScriptBase2("grandma_wander") {
    companion object

    private val cowState get() = village.cow
    private val grandmaActor get() = actor as GrandmaActor

    init {
        // Grandma going into the house ends the scene she is in, not her wandering.
        setFinishOnComplete(false)
    }

    /**
     * Each think step chooses the next activity, which she comes out of the house for: through its
     * door, when she is in it (at her start, or after a scene took her in).
     */
    override fun onThinkStep() {
        if (!grandmaActor.isVisible || !grandmaActor.isStarted()) {
            grandmaActor.startActor()
            add(GrandpaActor.HomeOutTask(grandmaActor))
        }
        decideNext()
    }

    /**
     * Builds new script instances on each read, so a chosen script does not carry state from an
     * earlier instance.
     */
    override val scriptList: Array<ArenaScript>
        get() = arrayOf(
            GrandmaBenchScript(),
            GrandmaCoffeeScript(),
            GrandmaYogaScene()
        )


    private fun finishWalk(it: ActionEvent) {
        this.grandmaActor.resetActivity()
        grandmaActor.target = null
    }

    private fun handleTick() {
        // Her own life goes on: a scene she was in is over for her, also one her partner left.
        grandmaActor.resetActivity()
        // Set by the knitting callback below, so the tick after a knitting scene goes for a walk
        // instead.
        if (grandmaActor.knitState.isDone) {
            startWalk()
            return
        }
        arenaHelper.reset()
        val cat = village.cat
        val now = AppContext.now()
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, so milking is only tried 12 hours after the stored
        // cow_milking_timestamp, and only when she owns the cow and it is not full.
        if (AppContext.now() - spineActor.landscapeInfo.getTimestamp("cow_milking_timestamp") > 12 * 60 * 60 * 1000) {
            if (cowState.owner == village.grandma.name && !cowState.isFull) {
                val milking = GrandmaMilkingScript(grandmaActor, cowState)
                milking.start()
                grandmaActor.target = milking
                grandmaActor.spawnPoint = milking.spawnPoint
                if (cowState.canEnter(milking.spawnPoint)) {
                    setAction(milking.CowCallback())
                    return
                }
                // The cow refused the spawn point, so her target and activity are dropped and the
                // later choices are tried.
                grandmaActor.resetActivity()
                grandmaActor.target = null
            }
        }
        // Tried on about one tick in ten while the cat is at a tree; if the cat cannot be entered,
        // the target is cleared and the tick goes on.
        if (cat.type == Spot.Type.TREE && Random.nextFloat() < 0.10f) {
            val playScript = CatPlayScene(grandmaActor, cat)
            grandmaActor.target = playScript
            if (cat.canEnter(playScript.spawnPoint)) {
                grandmaActor.spawnPoint = playScript.spawnPoint
                val it = ActionEvent(playScript.CatCallback())
                it.setCallback({
                    finishWalk(it)
                })
                runTask(it)
                return
            }
            grandmaActor.target = null
        }
        val milkBowlState = village.milkState.isBowlOut
        // Random.nextInt(8) == 0 takes the bowl out on one tick in eight; the take-out time is
        // stored for the take-in check below.
        if (!milkBowlState && Random.nextInt(8) == 0) {
            grandmaActor.landscapeInfo.setGmtTimestamp("milk_bowl_takeout_timestamp")
            startAction(MilkBowlServeScript("take_out"))
            return
        }
        // Takes the bowl in when milkState is not active and either 15 * 60 * 1000 = 900,000 ms
        // have passed since take-out or milkState is not ready.
        if (milkBowlState && !village.milkState.isActive &&
            (now - grandmaActor.landscapeInfo.getTimestamp("milk_bowl_takeout_timestamp") > 15 * 60 * 1000 || !village.milkState.isReady)) {
            grandmaActor.landscapeInfo.resetTimestamp("milk_bowl_takeout_timestamp")
            startAction(MilkBowlServeScript("take_in"))
            return
        }
        if (Random.nextFloat() < 0.10f) {
            val it = ActionEvent(KnitBase.KnitSceneDef())
            it.setActivityName("activity_knit")
            it.setCallback { grandmaActor.knitState.isDone = true }
            runTask(it)
            return
        }

        val nextScript = pickNextScript()
        if (nextScript == null) {
            startWalk()
            return
        }
        debug("Grandma next script randomised id=${nextScript.id}")
        (nextScript as? ScriptBase)?.arenaHelper = arenaHelper
        nextScript.restart()
        startAction(nextScript)
    }

    override fun selectActivity() {
        this.handleTick()
    }
}
