package app.grandpa

import rs.core.logDebug
import kotlin.random.Random

/**
 * Chooses Grandpa's next activity between sequences.
 */
class GrandpaWander : GrandpaWanderBase("grandpa_wander") {
    private fun chooseNextActivity() {
        // A busy Grandpa only keeps wandering, so scenes and activities never start on top of a
        // running state.
        if (grandpa.busyEvent.value) {
            startWander()
            return
        }
        spineObject.skeleton.setToSetupPose()

        // A null from getRandomActivity means nothing fits right now, so plain wandering
        // continues.
        val activity = getRandomActivity()
        if (activity != null) {
            logDebug("Next script randomised for ${actor.name} id=${activity.id}")
            // The actor is set and prepare() run before start(), so the activity begins with its
            // actor and setup in place.
            activity.setActor(spineActor)
            activity.prepare()
            start(activity)
        } else {
            startWander()
        }
    }

    override fun decideNext() {
        chooseNextActivity()
    }

    /**
     * Array order and repeats set the pool getRandomActivity draws from; the variant index is
     * fixed once per call.
     */
    override fun createActivities(): Array<BaseScene> {
        return arrayOf(
            FishingScene(),
            WinterFishingScene(),
            GrandpaAppleTree(),
            GrandpaWoodcutterScene(),
            GrandpaShamanScene(),
            GrandpaMowScene(),
            GrandpaSkiScene(),
            GrandpaSwimScene(),
            GrandpaSnowmanScene(),
            GrandpaSunbatheScene(),
            GrandpaWorkoutScene(Random.nextInt(3)),
            PullupsScene(),
            GrandpaPigSledding(),
            GrandpaPigPursuitScene(),
            GrandpaWell(),
            GrandpaCoffeeScene(),
            GrandpaBenchScene()
        )
    }

    override fun onSequenceEnd() {
        continueWander()
    }

    companion object
}
