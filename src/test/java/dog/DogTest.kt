package dog

import action.Animation
import animal.behavior.Pose
import arena.ArenaFixture
import arena.LandscapeLevel
import arena.TestLevel
import arena.TestLevels
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ufo.UfoActor

@RunWith(RobolectricTestRunner::class)
class DogTest {
    /** The road, the backyard and the places above the road and at the tree, where the dog may go with its bone. */
    private fun village() = ArenaFixture(TestLevels(arrayOf(
        TestLevel(LandscapeLevel.Kind.ROAD, 1000f),
        TestLevel(LandscapeLevel.Kind.ABOVE_ROAD, 1200f),
        TestLevel(LandscapeLevel.Kind.TREE, 1300f),
        TestLevel(LandscapeLevel.Kind.BACKYARD, 1500f),
    )))

    private fun dogOnTheRoad(fixture: ArenaFixture): DogActor {
        fixture.arena.arenaComponent.container.addChild(UfoActor(fixture.arena))
        val dog = fixture.spawn(DogActor(fixture.arena), "dog")
        dog.walkSpeed = 100f
        dog.setState(LandscapeLevel.Kind.ROAD)
        return dog
    }

    /** The body clips track 0 plays, in order, sampled every 50 ms for [ms]. */
    private fun playedClips(fixture: ArenaFixture, dog: DogActor, ms: Long): List<String> {
        val clips = ArrayList<String>()
        var left = ms
        // When ms is not a multiple of 50, the last tick runs past it.
        while (left > 0) {
            fixture.tick(dog, 50)
            val name = dog.trackAnimNames[0]
            // A clip is recorded only when it differs from the last one, so a clip held over many
            // samples counts once and one shorter than 50 ms can be missed.
            if (name != null && clips.lastOrNull() != name) clips.add(name)
            left -= 50
        }
        return clips
    }

    @Test
    fun dogWithASausageTakesItElsewhereAndEatsIt() {
        val fixture = village()
        val dog = dogOnTheRoad(fixture)
        dog.mouthType = DogActor.MouthType.SAUSAGE
        val script = DogScript()
        fixture.run(dog, script)
        // A minute leaves room for both plans to play out.
        fixture.tick(dog, 60000)
        // first plan: off to another place; the next step's plan: a walk on there, then eating
        assertEquals(DogActor.MouthType.NONE, dog.mouthType)
        // each step plans again: the dog goes on living
        assertTrue(script.isRunning)
        assertTrue(dog.isVisible)
    }

    @Test
    fun droppedBoneIsKeptInTheLandscapeForTheNextDog() {
        val fixture = village()
        val dog = dogOnTheRoad(fixture)
        // Where the bone is dropped, and where the next dog must find it.
        dog.worldX = -40f
        dog.mouthType = DogActor.MouthType.BONE
        val script = Script()
        script.add(BoneDropAction())
        fixture.run(dog, script)
        fixture.tick(dog, 3000)
        assertEquals(DogActor.MouthType.NONE, dog.mouthType)
        // The drop is stored under "bone" in the landscape info, which outlives this dog.
        assertNotNull(fixture.landscape.getLandscapeInfo().getJson("bone"))

        // a dog put on the stage later reads the bone back from the landscape
        val next = DogActor(fixture.arena)
        // The bone is read back once the new dog is added to the stage.
        fixture.arena.arenaComponent.container.addChild(next)
        val bone = checkNotNull(next.boneLevel)
        assertEquals(-40f, bone.positionX, 0.001f)
        assertEquals(LandscapeLevel.Kind.ROAD, bone.levelId)
    }

    @Test
    fun poseChangesPlayTheirTransitionsBothWays() {
        val fixture = ArenaFixture()
        val dog = dogOnTheRoad(fixture)
        val script = Script()
        script.add(DogChangePoseAction(Pose.LIE_BACK))
        fixture.run(dog, script)
        val down = playedClips(fixture, dog, 6000)
        // Going down from standing, the dog passes through every pose in between, one transition
        // each.
        assertEquals(listOf("pose_change/stand_to_sit", "pose_change/sit_to_lie", "pose_change/lie_to_rest", "pose_change/rest_to_back"),
            down.filter { it.startsWith("pose_change/") })
        assertEquals(Pose.LIE_BACK, dog.pose)

        // Added to the same running script, so this change starts from lying on its back.
        script.add(DogChangePoseAction(Pose.LIE))
        val up = playedClips(fixture, dog, 4000)
        // Going up plays the reverse transitions and stops at lying.
        assertEquals(listOf("pose_change/back_to_rest", "pose_change/rest_to_lie"), up.filter { it.startsWith("pose_change/") })
        assertEquals(Pose.LIE, dog.pose)

        // from lying on its paws to its side and back, it lies down flat on the way
        script.add(DogChangePoseAction(Pose.LIE_ON_PAWS))
        script.add(DogChangePoseAction(Pose.LIE_SIDE))
        script.add(DogChangePoseAction(Pose.LIE_ON_PAWS))
        val paws = playedClips(fixture, dog, 8000)
        assertEquals(listOf("pose_change/lie_to_on_paws", "pose_change/on_paws_to_lie", "pose_change/lie_to_rest", "pose_change/rest_to_lie", "pose_change/lie_to_on_paws"),
            paws.filter { it.startsWith("pose_change/") })
        assertEquals(Pose.LIE_ON_PAWS, dog.pose)
    }

    @Test
    fun headAndTailFollowTheBody() {
        val fixture = ArenaFixture()
        val dog = dogOnTheRoad(fixture)
        val script = Script()
        script.add(Animation("idle/sniffing"))
        fixture.run(dog, script)
        fixture.tick(dog, 100)
        assertEquals("idle/sniffing", dog.trackAnimNames[0])
        // Track 1 plays one of the tail clips alongside the body clip on track 0.
        assertTrue(dog.trackAnimNames[1] in setOf("idle/tracks/tail_1", "idle/tracks/tail_2", "idle/tracks/tail_happy"))
    }
}
