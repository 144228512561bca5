/*
 * Chooses grandpa's next behaviour between wandering sequences. decideNext may take over grandma's
 * runner script, and otherwise chooseNextActivity runs a chain of random gates. The chain covers
 * landscape scenes, a pending script, the inventory script, then bucket, road and well
 * interactions, then a random activity from createActivities, with plain wandering as the
 * fallback. The three try methods share one pattern: gate on the backyard zone, find a target and
 * set the interaction. If the target lies inside the place, they run its scene as a child that
 * clears destination and interaction when done. After each sequence a UFO abduction may begin,
 * scaled by the UFO rate.
 */
package app.grandpa

import backyard.BackyardInfo
import interaction.BucketInteraction
import interaction.Interaction
import interaction.RoadInteraction
import interaction.WellInteraction
import inventory.Inventory
import place.PlaceMap
import rs.core.logDebug
import runner.RunnerScript
import runner.RunnerTask
import app.grandma.GrandmaActor
import ufo.UfoActor
import ufo.UfoScript
import villager.SceneDefScript
import kotlin.random.Random

class GrandpaWander : GrandpaWanderBase("grandpa_wander") {
    private val placeInfo: BackyardInfo get() = landscape.backyardInfo
    private val grandpa: GrandpaActor get() = actor as GrandpaActor
    private val scriptRunner: GrandmaActor get() = landscape.scriptRunner
    private val inventory: Inventory get() = landscape.inventory
    val timeline: UfoActor get() = landscape.ufo

    private fun chooseNextActivity() {
        // A busy grandpa skips every random choice and just keeps wandering.
        if (grandpa.activityState.isBusy() || grandpa.busy.value) {
            startWander()
            return
        }
        spineActor.resetPose()
        // Each gate draws a fresh number, so the odds compound. The first scene gets 5%, the
        // second 0.95×0.05 ≈ 4.75%, the third ≈ 4.51%, and the winter scene ≈ 8.57%, in winter
        // only.
        if (!landscape.overlay.isVisible) {
            if (Random.nextFloat() < 0.05f) {
                landscape.startFirstScene()
                return
            } else if (Random.nextFloat() < 0.05f) {
                landscape.startSecondScene()
                return
            } else if (Random.nextFloat() < 0.05f) {
                landscape.startThirdScene()
                return
            } else if (Random.nextFloat() < 0.1f && season == "winter") {
                landscape.startWinterScene()
                return
            }
        }

        // The 2% roll comes first, so a pending script is only checked on that 2%.
        if (Random.nextFloat() < 0.02f && grandpa.hasPendingScript()) {
            start(grandpa.createPendingScript())
            return
        }
        if (Random.nextFloat() < 0.02f && !inventory.isActive()) {
            start(GrandpaInventoryScript())
            return
        }

        // The rolls short-circuit: a try method runs only if its own 2% roll passes. If it returns
        // false, the next roll is tried, and if all fail the random activity is used.
        if ((Random.nextFloat() < 0.02f && tryCarryBucket())
            || (Random.nextFloat() < 0.02f && tryStartRoadWalk())
            || (Random.nextFloat() < 0.02f && tryWellActivity())) {
            return
        }

        // A null activity means nothing was picked, and grandpa falls back to wandering.
        val activity = getRandomActivity()
        if (activity != null) {
            logDebug("Next script randomised for ${actor.name} id=${activity.id}")
            activity.setActor(spineActor)
            activity.prepare()
            start(activity)
        } else {
            startWander()
        }
    }

    private fun tryWellActivity(): Boolean {
        // The well is allowed always above the road or at the tree, at 80% odds on the bench, at
        // 10% in the backyard, and never elsewhere.
        if (placeInfo.zone != PlaceMap.Zone.ABOVE_ROAD
            && placeInfo.zone != PlaceMap.Zone.TREE
            && (placeInfo.zone != PlaceMap.Zone.BENCH || !(Random.nextFloat() < 0.8f))
            && (placeInfo.zone != PlaceMap.Zone.BACKYARD || !(Random.nextFloat() < 0.1f))) return false
        val script: Interaction = WellInteraction(grandpa, placeInfo)
        script.findTarget()
        grandpa.setInteraction(script)
        // The interaction stays set even when the target is outside the place; in that case
        // nothing runs and false lets the chain move on.
        if (placeInfo.contains(script.target)) {
            grandpa.setDestination(script.target)
            runChild(SceneDefScript(script.Scene())) {
                grandpa.clearDestination()
                grandpa.setInteraction(null)
            }
            return true
        }
        return false
    }

    private fun tryCarryBucket(): Boolean {
        // The bucket is allowed always above the road, at 80% odds at the tree, at 10% in the
        // backyard, and never elsewhere.
        if (placeInfo.zone != PlaceMap.Zone.ABOVE_ROAD
            && ((placeInfo.zone != PlaceMap.Zone.TREE || !(Random.nextFloat() < 0.8f))
                    && (placeInfo.zone != PlaceMap.Zone.BACKYARD || !(Random.nextFloat() < 0.1f)))
        ) return false
        val script = BucketInteraction(grandpa, placeInfo)
        script.findTarget()
        grandpa.setInteraction(script)
        if (placeInfo.contains(script.target)) {
            grandpa.setDestination(script.target)
            // Unlike the well and road paths, the bucket interaction is begun before its scene
            // runs.
            script.begin()
            runChild(SceneDefScript(script.Scene())) {
                grandpa.clearDestination()
                grandpa.setInteraction(null)
            }
            return true
        }
        return false
    }

    private fun tryStartRoadWalk(): Boolean {
        if (placeInfo.zone != PlaceMap.Zone.ABOVE_ROAD) return false
        val script: Interaction = RoadInteraction(grandpa, placeInfo)
        script.findTarget()
        grandpa.setInteraction(script)
        if (placeInfo.contains(script.target)) {
            grandpa.setDestination(script.target)
            runChild(SceneDefScript(script.Scene())) {
                grandpa.clearDestination()
                grandpa.setInteraction(null)
            }
            return true
        }
        return false
    }

    override fun decideNext() {
        val script = landscape.scriptRunner.script
        // grandmaAway is false only when the runner's current script is a RunnerScript that is
        // waiting. So the 5% takeover happens only while she idles in one.
        val grandmaAway = if (script is RunnerScript) !script.isWaiting() else true
        if (Random.nextFloat() < 0.05f && !grandmaAway) {
            scriptRunner.stopScript()
            val kite: RunnerScript = RunnerScript()
            val p = RunnerTask()
            p.setActor(scriptRunner)
            p.setup()
            kite.addScript(p)
            // Only an uncancelled end, with grandpa still alive, starts a new wander. A cancelled
            // run leaves grandpa without a new script from here.
            scriptRunner.startScript(kite) {
                // Wandering starts over once the runner script ends normally
                if (!it.isCancelled && !grandpa.isDisposed) {
                    val wander = GrandpaWander()
                    grandpa.runScript(wander)
                    wander.resume()
                }
            }
        } else {
            chooseNextActivity()
        }
    }

    /**
     * GrandpaVariantScript gets 0 or 1 at random each time this list is built.
     */
    override fun createActivities(): Array<BaseScene> {
        return arrayOf(
            GrandpaSpotScript(0),
            GrandpaSpotScript(1),
            GrandpaSpotScript(2),
            GrandpaRestScript(),
            GrandpaPoseScript(0),
            GrandpaPoseScript(3),
            GrandpaPoseScript(1),
            GrandpaPoseScript(2),
            GrandpaStretchScript(),
            GrandpaLookScript(),
            GrandpaWell(),
            GrandpaNapScript(),
            GrandpaWaveScript(),
            GrandpaReadScript(),
            GrandpaBenchScene(),
            GrandpaYawnScript(),
            GrandpaVariantScript(Random.nextInt(2)),
            GrandpaWalkScript(),
            GrandpaStandScript(0),
            GrandpaStandScript(3),
            GrandpaMowScene(),
            GrandpaWoodcutterScene(),
            GrandpaRoadScript(),
            GrandpaFenceScript(),
            GrandpaSmokeScript(),
            GrandpaPigSledding(),
            GrandpaPigPursuitScene(),
            GrandpaBirdScript(),
            GrandpaSnowmanScene()
        )
    }

    override fun onSequenceStart() {
        grandpa.activityState.setCurrent(activityName)
    }

    override fun onSequenceEnd() {
        // The chance is rate × 0.1, so a rate of 0.5 gives 5%. It also needs grandpa to be visible
        // and no UFO already active.
        if (Random.nextFloat() < timeline.rate * 0.1f && landscape.canSee(grandpa) && !timeline.isActive()) {
            timeline.whenLoaded { startUfoAbduction() }
        } else {
            continueWander()
        }
    }

    fun startUfoAbduction() {
        val timeline = this.timeline
        val questId = "ufoGrandpaAbduction"
        timeline.setQuestId(questId)
        val abduction = UfoScript(questId)
        abduction.setAnimationName("ufo/default")
        addScript(abduction)
        // Grandpa is restored once the scene with the abduction finishes.
        setOnFinish {
            grandpa.restore()
        }
        addAnimation("mini_scene/scratch_head")
        addAnimation("reaction/nevermind")
        // The UFO script and the two reaction animations are queued, and wandering then continues.
        continueWander()
    }

    companion object
}
