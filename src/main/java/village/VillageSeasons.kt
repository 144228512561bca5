/*
 * Stages a fixed tableau of the village landscape for each season and queues the actors'
 * activities for it. playShot hangs a callback on the arena's shot task. When that task finishes,
 * the matching apply method frames the view and camera, then poses, places and tints the actors,
 * and only then runs the caller's callback. playSeason queues each season's activities to run as
 * the actors load, and sets the weather. The extension properties route the tableaux to one
 * ShotView and one CameraConfig per instance, so a later tableau sees what an earlier one left
 * unless it resets it.
 */
package village

import insect.Butterfly
import app.grandma.GrandmaBenchScript
import app.grandpa.FishingScene
import app.grandpa.GrandpaActor
import app.grandpa.GrandpaJumpScene
import app.grandpa.GrandpaSkiScene
import app.grandpa.GrandpaWorkoutScene
import app.village.cow.CowActor
import app.village.cow.CowWanderActivity
import geom.Vector2
import math.Vector3
import color.ColorTransforms
import debug.DebugGrid
import dog.DogIdleActivity
import dog.DogRestActivity
import dog.DogSitActivity
import horse.HorseFarWalkActivity
import house.ActorTrack
import village.cat.CatBirdActivity
import app.cat.sit.CatSitState
import yo.lib.mp.model.landscape.LandscapeTransform
import rs.core.task.DelayTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import spine.actor.SpineActor
import audio.AudioSystem
import landscape.LandscapeContext
import landscape.LandscapeView
import landscape.Projector
import rs.core.task.NoopTask
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiSubTexture
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Stage
import sound.SoundPlayer

/**
 * Sets up a fixed scene for each season on the arena's landscape, "ground".
 */
class VillageSeasons(private val arena: VillageArena) {
    /**
     * Read from the arena on every access rather than cached.
     */
    val ground: VillageScene
        get() = arena.villageLandscape

    /**
     * Resolves through Stage.view to the lazy ShotView, so the first read creates the container
     * and attaches it to the landscape view.
     */
    private val sceneContainer get() = ground.stage.view.container

    val pathMap get() = arena.navGraph

    /**
     * Calling this before any shot also creates and attaches the container.
     */
    fun clearSceneChildren() {
        sceneContainer.removeChildren()
    }

    /**
     * Only sets the shot task's finish callback. It neither starts the task nor applies a scene,
     * so the tableau appears only when that task finishes.
     */
    fun playShot(shotId: String, callback: () -> Unit) {
        arena.shotTask.setOnFinishCallbackFun { onShotFinished(shotId, this, callback, it) }
    }

    /**
     * An id outside the three cases applies no scene, yet the callback still runs. It runs after
     * the apply method returns, but actors placed through loadAsync may be placed later.
     */
    private fun onShotFinished(shotId: String, village: VillageSeasons, callback: () -> Unit, it: TaskEvent) {
        when (shotId) {
            "village_new_year" -> village.applyNewYearScene()
            "village_summer" -> village.applySummerScene()
            "village_autumn" -> village.applyAutumnScene()
        }
        callback()
    }

    private fun applyNewYearScene() {
        val landscapeView = ground.view
        val pan = Vector2(164.48f, 650f)
        val lt = LandscapeTransform()
        lt.scale = 2.74f
        lt.setPan(pan)
        landscapeView.setTransform(lt)

        // The debug grid stays on and the sounds stay stopped; no later tableau in this class
        // turns them back.
        DebugGrid.enabled = true
        ground.context.sounds.stop()
        arena.flyingCreatures.spriteStore.setVisible(true)

        val sound = ground.context.sound
        // The 0.25 volume and the ambient colour stay in the context until applySummerScene calls
        // reset.
        sound.volume = 0.25f
        val ambient = ground.context.ambient
        ambient.setColor(0x8292A6)

        val forest = ground.view
        // Puts the point at 42% of the width and at 90 scaled units above the bottom at the
        // origin. With width 1000, height 600 and scale 2, the point is (420, 420) and the
        // position becomes (-840, -840). The next line then sets y to 60.
        forest.setPivot(Vector2(forest.width * 0.42f, forest.height - 90 * ground.view.scale))
        forest.y = 60f
        // Both extensions call layout, so layout runs twice.
        forest.update()
        forest.refresh()

        val cat = arena.cat2
        cat.spineObject.isPlaying = false
        cat.direction = 2
        cat.setVisibleAnimated(false)
        // The tint follows a fixed pattern: request a transform, tint it, then assign it back to
        // the spine object. The later actors follow it too.
        val r = cat.spineObject
        val ct = r.requestColorTransform()
        ColorTransforms.tint(ct, 0x8085A3, 1f)
        r.colorTransform = ct
        cat.worldX = -270f
        cat.worldY = 75f
        // Z is taken relative to the landscape model's ground level, so the placement moves with
        // that value.
        cat.worldZ = arena.landscapeModel.ground.value - 120f

        val cfg = ground.cameraConfig
        cfg.setMinX(570f)
        cfg.setMaxX(710f)
        cfg.scale = 1.5f

        // Lock every track and switch it off, then switch on only a few of them
        val house = ground.house
        // Every track must be an ActorTrack, or the cast throws. The three indices below also need
        // at least four tracks. Because all lights are switched off first, only tracks 0, 2 and 3
        // end up lit.
        for (t in house.tracks) {
            val light = (t as ActorTrack).light
            light.isFixed = true
            light.setOn(false)
        }
        (house.tracks[0] as ActorTrack).light.setOn(true)
        (house.tracks[2] as ActorTrack).light.setOn(true)
        (house.tracks[3] as ActorTrack).light.setOn(true)

        // Shared anchor that each placement method offsets: grandpa x-50, grandma x+50, dog x+150
        // and z+50, cat z-100. With ground at 0 the anchor is (-40, 10, -200). Grandpa then stands
        // at x -90, grandma at x 10, the dog at x 110 and z -150, and the cat at z -300.
        val point = Vector3(-40f, 10f, arena.landscapeModel.ground.value - 200f)

        // Each placement runs once its actor has loaded, which may be after playShot's callback.
        // The grandparents share one tint and the pets share another.
        arena.grandpa.loadAsync { it -> placeConfusedActor(point, 0xB0B0B0, it) }
        arena.grandma.loadAsync { it -> placeWinterActor(point, 0xB0B0B0, it) }
        arena.dog.loadAsync { it -> placeHowlingActor(point, 0xA9A48F, it) }
        arena.cat.loadAsync { it -> placeScratchingActor(point, 0xA9A48F, it) }

        ground.camera.setX(500f)
        // setY writes cameraHeight.
        ground.camera.setY(130f)
    }

    private fun applySummerScene() {
        val v = ground.view
        val pos = Vector2(444.09094f, 1214.478f)
        val lt = LandscapeTransform()
        lt.scale = 3.2310083f
        lt.setPan(pos)
        v.setTransform(lt)

        ground.view.setPivot(40f)
        // Restores the volume to 1 and removes the ambient colour that the new-year tableau set.
        ground.context.reset()
        arena.wildlife.start()
        arena.chickenFlock.moveTo(Vector2(80f, arena.landscapeModel.horizon.value - 100f))

        val grandpa = arena.grandpa
        grandpa.startActor()
        grandpa.worldX = -230f
        grandpa.worldZ = arena.landscapeModel.road.value + 50f
        grandpa.direction = 2
        grandpa.setPose("naked_flowers")
        grandpa.playAnimation("sunbathe/rotation", 0)
        val grandma = arena.grandma
        grandma.startActor()
        // Path 34's position gives grandma's seat. Its x is shifted by the bench controller's
        // offset for her, and its y becomes her worldZ plus 65.
        val point = pathMap.pathAt(34).position()
        grandma.worldX = point.x + arena.benchController.seatOffset(grandma)
        grandma.worldZ = point.y + 65f
        grandma.direction = 1
        grandma.playAnimation("bench/knitting/default", 100)
        val dog = arena.dog
        dog.startActor()
        dog.worldX = -420f
        dog.worldZ = arena.landscapeModel.road.value + 20f
        dog.direction = 2
        dog.playAnimation("pose_change/rest_to_sit", 0)
        val cat = arena.cat
        cat.startActor()
        cat.setWorldPositionXZ(Vector2(-85f, arena.landscapeModel.horizon.value))
        cat.playAnimation("scene/on_roof/fail_idle", 10)
        val cow = arena.cow
        cow.startActor()

        cow.worldX = -1000f
        // The cow is placed relative to the sky level. The UFO below shares her x and worldZ, so
        // the lift animation lines up on both.
        cow.worldZ = arena.landscapeModel.sky.value + 1250f

        cow.direction = 2

        cow.playAnimation("scene/abduction/lift", 100)

        val ufo = arena.ufo
        ufo.startActor()

        ufo.worldX = -1000f
        ufo.worldY = -1000f
        ufo.worldZ = arena.cow.worldZ

        ufo.playAnimation("abduction/up/default", 0)
        // Altitude copies worldY, which is -1000.
        ufo.altitude = ufo.worldY
        val swarm = arena.insectSwarm
        // A new Butterfly is created each time this runs, tied to the arena's insect swarm.
        val butterfly = Butterfly(swarm, Butterfly.Kind.BUTTERFLY)
        butterfly.startActor()
        butterfly.name = "butterfly"
        butterfly.setSkinName("krapivniza")
        butterfly.worldX = -190f
        butterfly.worldY = -80f
        butterfly.worldZ = arena.landscapeModel.ground.value - 300f
        butterfly.direction = 2
        butterfly.playLooped("fly_loop")

        val cam = ground.camera
        cam.setX(500f)
        cam.setY(50f)

    }

    private fun applyAutumnScene() {
        val v = ground.view
        val lt = LandscapeTransform()
        lt.scale = 3.26f
        lt.setPan(Vector2(470f, 1229.2f))
        v.setTransform(lt)

        val grandpa = arena.grandpa
        grandpa.startActor()
        grandpa.worldX = -250f
        grandpa.worldZ = arena.landscapeModel.ground.value + 50f
        grandpa.direction = 1
        grandpa.setSkinName("holiday")
        grandpa.playLooped("banner2")
        val grandma = arena.grandma
        grandma.startActor()
        grandma.worldX = -180f
        grandma.worldZ = arena.landscapeModel.ground.value + 50f
        grandma.direction = 1
        grandma.setSkinName("russian")
        grandma.playLooped("banner/banner")
        val dog = arena.dog
        dog.startActor()
        dog.worldX = -50f
        dog.worldZ = arena.landscapeModel.ground.value
        dog.direction = 1
        dog.playAnimation("sit/old/howls", 76)
        val cow = arena.cow
        cow.startActor()
        cow.worldX = -500f
        cow.worldY = -700f
        cow.worldZ = arena.landscapeModel.horizon.value
        // 2.0943952 equals 2π/3.
        cow.rotation = 2.0943952f
        cow.direction = 2
        cow.spineObject.setAttachment("shadow", "")
        // Uses the first entry of CowActor.flightAnimations().
        cow.playAnimation(CowActor.flightAnimations()[0], 0)
        arena.propController.actor.worldX = -520f

        val cam = ground.camera
        cam.setX(500f)
        cam.setY(50f)

        // Drops the decorations of an earlier shot. placeDecorations runs when the UI atlas load
        // finishes; with no atlas it waits on the started NoopTask instead.
        sceneContainer.removeChildren()
        Task.runWhenFinished(sceneContainer.loadTask) { placeDecorations(this, it) }
    }

    /**
     * Nothing starts here. Each handler runs when its actor finishes loading.
     */
    private fun registerSummerActions() {
        arena.grandpa.loadAsync { it -> spawnGoldenFish(this, it) }
        arena.grandma.loadAsync { it -> addFishingTask(this, it) }
        arena.dog.loadAsync { it -> addDogTask(this, it) }
        arena.cow.loadAsync { it -> addGrazingTask(this, it) }
    }

    private fun spawnGoldenFish(e: VillageSeasons, it: SpineActor) {
        e.arena.grandpa.setOutfit("naked_flowers")
        // Grandpa gets a FishingScene with the goldenFish variant at z 1.
        val task = FishingScene()
        task.setZ(1)
        task.setVariant("goldenFish")
        e.arena.grandpa.addActivity(task)
    }

    private fun addFishingTask(e: VillageSeasons, it: SpineActor) {
        val task = GrandmaBenchScript()
        task.setZ(1)
        // The script is built now, but it only runs after a second loadAsync on grandma.
        e.arena.grandma.loadAsync { runFishingTask(e, task, it) }
    }

    private fun runFishingTask(e: VillageSeasons, script: GrandmaBenchScript, it: SpineActor) {
        e.arena.grandma.runAction(script)
    }

    private fun addDogTask(e: VillageSeasons, it: SpineActor) {
        // Path 18's x becomes worldX and its y becomes worldZ. A point (300, 500) puts the dog at
        // x 120 and z 490 before the rest activity is added.
        val point = e.arena.navGraph.pathAt(18).position()
        it.worldX = point.x - 180f
        it.worldZ = point.y - 10f
        it.setVisible(true)
        it.direction = 2
        val task = DogRestActivity()
        e.arena.dog.addActivity(task)
    }

    private fun addGrazingTask(e: VillageSeasons, it: SpineActor) {
        // The cow's walk is reset before the wander activity with the far_graze pending action is
        // queued.
        e.arena.cow.resetWalk()
        val task = CowWanderActivity()
        task.setPendingAction("far_graze")
        e.arena.cow.addActivity(task)
    }

    private fun registerAutumnActions() {
        arena.grandpa.loadAsync { addAutumnFlyTask(this, it) }
        arena.cat.loadAsync { addBirdTask(this, it) }
        arena.dog.loadAsync { addSittingTask(this, it) }
    }

    private fun addAutumnFlyTask(e: VillageSeasons, it: SpineActor) {
        // Grandpa's tracks are cleared before the season's workout scenario is added.
        e.arena.grandpa.clearTracks()
        val scenario = GrandpaWorkoutScene(1)
        scenario.setZ(1)
        scenario.setSeason("autumn")
        e.arena.grandpa.addActivity(scenario)
    }

    private fun addBirdTask(e: VillageSeasons, it: SpineActor) {
        val task = CatBirdActivity()
        e.arena.cat.addActivity(task)
    }

    private fun addSittingTask(e: VillageSeasons, it: SpineActor) {
        val task = DogSitActivity()
        e.arena.dog.addActivity(task)
    }

    /**
     * Winter also drives the horse, which the new-year tableau never places.
     */
    private fun registerWinterActions() {
        arena.grandpa.loadAsync { runThroughActor(this, it) }
        arena.grandma.loadAsync { setActorSpeed(this, it) }
        arena.dog.loadAsync { addIdleTask(this, it) }
        arena.cat.loadAsync { addPauseTask(this, it) }
        arena.horse.loadAsync { addFarWalk(this, it) }
    }

    private fun runThroughActor(e: VillageSeasons, actor: SpineActor) {
        val task = GrandpaSkiScene()
        task.setZ(1)
        task.setScenario("run_through")

        // The jump starts 2.7 seconds after the run-through
        val delay: Task = DelayTask(2700L)
        // The delay counts from here, not from the end of the ski activity. The jump is therefore
        // added after 2700 ms whether or not the run-through is over.
        delay.setOnFinishCallbackFun { startJump(e, it) }
        delay.start()

        e.arena.grandpa.addActivity(task)
    }

    private fun startJump(e: VillageSeasons, it: TaskEvent) {
        val jump = GrandpaJumpScene()
        jump.setZ(1)
        jump.setJumpName("jump")
        e.arena.grandpa.addActivity(jump)
    }

    private fun setActorSpeed(e: VillageSeasons, it: SpineActor) {
        // Grandma's run speed becomes 3 once she has loaded.
        e.arena.grandma.setRunSpeed(3f)
    }

    private fun addIdleTask(e: VillageSeasons, it: SpineActor) {
        // DogIdleActivity is created with 0L.
        val task = DogIdleActivity(0L)
        e.arena.dog.addActivity(task)
    }

    private fun addPauseTask(e: VillageSeasons, it: SpineActor) {
        val task = CatSitState()
        e.arena.cat.addActivity(task)
    }

    private fun addFarWalk(e: VillageSeasons, it: SpineActor) {
        val task = HorseFarWalkActivity()
        task.setAnim("far_walk")
        e.arena.horse.addActivity(task)
    }

    /**
     * An unknown id queues no activities, but the weather is still written. Only autumn turns on
     * falling leaves. Intensity, speed and density are the same for every season.
     */
    fun playSeason(trackId: String) {
        when (trackId) {
            "summer" -> registerSummerActions()
            "autumn" -> registerAutumnActions()
            "winter" -> registerWinterActions()
        }

        val model = ground.stage.view.weather

        val autumn = trackId == "autumn"
        model.isFallingLeaves = autumn
        model.setIntensity(0.16f)
        model.setSpeed(250f)
        model.setDensity(0.5f)
    }

    private fun placeDecorations(e: VillageSeasons, success: Boolean) {
        // Index 5, like index 2 below, counts in sorted region-name order (see createItem).
        val decoration = e.sceneContainer.createItem(5)
        e.sceneContainer.addChild(decoration)
        val s = e.ground.view.scale
        val layout = e.ground.view
        val w = layout.width
        val w2 = decoration.sprite().width
        // Centres the sprite on the view and then shifts it by scaled offsets. With s 2, view
        // width 1000 and sprite width 200: x = 100 + 500 - 100 = 500 and y = -400.
        decoration.x = 50 * s + w / 2 - w2 / 2
        decoration.y = -200 * s

        val decoration2 = e.sceneContainer.createItem(2)
        e.sceneContainer.addChild(decoration2)
        // Same centring, but with an offset of 80 and a y of -120 times the scale.
        decoration2.x = 80 * s + layout.width / 2 - decoration2.sprite().width / 2
        decoration2.y = -120 * s
    }

    private fun placeConfusedActor(
        f: Vector3,
        i: Int,
        it: SpineActor
    ) {
        it.startActor()
        val spineObject = it.spineObject
        // The loaded actor must be a GrandpaActor, or the cast throws.
        val grandpa = it as GrandpaActor
        grandpa.setSkinName("winter2")
        it.worldX = f.x - 50f
        it.worldY = f.y
        it.worldZ = f.z
        grandpa.direction = 2
        // Freeze the pose at a fixed frame
        val entry = spineObject.setAnimation(0, "patty_cake/confused", false)
        // Stopping the entry and setting its time to 124/30, about 4.13 seconds, holds a still
        // pose.
        entry.stop()
        entry.setTrackTime(124 / 30f)

        val r = spineObject.requestColorTransform()
        ColorTransforms.tint(r, i, 1f)
        spineObject.colorTransform = r
    }

    private fun placeWinterActor(
        f: Vector3,
        i: Int,
        it: SpineActor
    ) {
        it.startActor()
        val r = it.spineObject
        it.setSkinName("winter")
        it.worldX = f.x + 50f
        it.worldY = f.y
        it.worldZ = f.z
        it.direction = 1
        // Grandma uses the same animation but goes through playAnimation with 124 instead of
        // freezing the entry directly.
        it.playAnimation("patty_cake/confused", 124)
        val ct = r.requestColorTransform()
        ColorTransforms.tint(ct, i, 1f)
        r.colorTransform = ct
    }

    private fun placeHowlingActor(
        f: Vector3,
        i: Int,
        it: SpineActor
    ) {
        it.startActor()
        it.worldX = f.x + 150f
        it.worldZ = f.z + 50f
        it.setVisible(true)
        it.direction = 1
        val r = it.spineObject
        val entry = r.setAnimation(0, "sit/old/howls", false)
        entry.stop()
        // 56/30 is about 1.87 seconds. worldY is left as the actor had it.
        entry.setTrackTime(56 / 30f)

        val ct = r.requestColorTransform()
        ColorTransforms.tint(ct, i, 1f)
        r.colorTransform = ct
    }

    private fun placeScratchingActor(
        f: Vector3,
        i: Int,
        it: SpineActor
    ) {
        it.startActor()
        it.worldX = f.x - 0f
        it.worldZ = f.z - 100f
        it.direction = 2
        val r = it.spineObject
        val entry = r.setAnimation(0, "lie/back/asking_scratch", false)
        entry.stop()
        // A time of 0 holds the first pose of the animation.
        entry.setTrackTime(0 / 30f)


        val ct = r.requestColorTransform()
        ColorTransforms.tint(ct, i, 1f)
        r.colorTransform = ct
    }

    // What the tableaux set on the scene besides its actors, under the names the shots use.

    /** Camera limits a shot frames the scene with. */
    class CameraConfig {
        /**
         * The infinite defaults mean no limit until a setter runs. The setters do not check that
         * min stays at or below max.
         */
        private var minX = Float.NEGATIVE_INFINITY
        private var maxX = Float.POSITIVE_INFINITY
        var scale = 1f

        fun setMinX(x: Float) {
            minX = x
        }

        fun setMaxX(x: Float) {
            maxX = x
        }

        fun getMinX(): Float = minX

        fun getMaxX(): Float = maxX
    }

    /** The weather effect a season shows: falling leaves and its particles' intensity, speed and density. */
    class ShotWeather {
        var isFallingLeaves = false
        var intensity = 0f
            private set
        var speed = 0f
            private set
        var density = 0f
            private set

        fun setIntensity(value: Float) {
            intensity = value
        }

        fun setSpeed(value: Float) {
            speed = value
        }

        fun setDensity(value: Float) {
            density = value
        }
    }

    /** A decoration of a shot: one sprite of the scene's UI atlas. */
    class ShotItem(texture: PixiSubTexture?) : DisplayObjectContainer() {
        /**
         * A null texture gives a sprite with no texture and no frame set.
         */
        private val sprite = Sprite(texture?.texture).also { s -> texture?.let { s.textureFrame = it.createFrame() } }

        init {
            addChild(sprite)
        }

        fun sprite(): Sprite = sprite
    }

    /** The shot's decorations, drawn over the landscape from the scene's UI atlas. */
    inner class ShotContainer : DisplayObjectContainer() {
        /** The atlas load; decorations are placed once it is done. */
        val loadTask: Task
            get() = ground.uiAtlas ?: NoopTask().also { it.start() }

        /** The atlas region at [index] in name order; the whole atlas texture when there is no such region. */
        fun createItem(index: Int): ShotItem {
            val atlas = ground.uiAtlas
            // Sorting makes an index pick the same region whatever order the atlas lists them in.
            // A negative or too-large index gives null.
            val name = atlas?.regionNames?.sorted()?.getOrNull(index)
            return ShotItem(if (name != null) atlas.getTexture(name) else atlas?.getTextures("")?.firstOrNull())
        }
    }

    /** What a shot shows over the scene: its decorations and its weather. */
    inner class ShotView {
        /**
         * The container exists, and joins the landscape view, only from its first read onward.
         */
        val container: ShotContainer by lazy { ShotContainer().also { ground.landscapeView.addChild(it) } }
        val weather = ShotWeather()
    }

    /**
     * Created on first use and shared by every tableau through Stage.view.
     */
    private val shotView by lazy { ShotView() }
    private val shotCamera = CameraConfig()

    private val VillageScene.view: LandscapeView get() = landscapeView
    private val VillageScene.camera: Projector get() = landscapeView.camera
    /**
     * Ignores the receiver and always returns the single shotCamera.
     */
    private val VillageScene.cameraConfig: CameraConfig get() = shotCamera
    /**
     * Ignores the stage and always returns shotView.
     */
    private val Stage.view: ShotView get() = shotView
    private val LandscapeView.width: Float get() = contentWidth
    private val LandscapeView.height: Float get() = contentHeight

    /** Shifts the view so that its point [p] (scaled) lies at its origin. */
    private fun LandscapeView.setPivot(p: Vector2) = setPosition(-p.x * scale, -p.y * scale)
    /**
     * Passing 40 pivots on (40, 40), which at scale 2 gives the position (-80, -80).
     */
    private fun LandscapeView.setPivot(v: Float) = setPivot(Vector2(v, v))
    private fun LandscapeView.update() = layout()
    private fun LandscapeView.refresh() = layout()
    private fun Projector.setX(x: Float) {
        cameraX = x
    }
    private fun Projector.setY(y: Float) {
        // The Y of the camera here is its height.
        cameraHeight = y
    }
    private val LandscapeContext.sounds: SoundPlayer get() = soundPlayer
    private val LandscapeContext.sound: AudioSystem get() = audio

    /** The colour the cold tableau tints with, kept as the context's "ambient" light. */
    private class Ambient(private val context: LandscapeContext) {
        fun setColor(rgb: Int) {
            context.lightColors["ambient"] = rgb
        }
    }
    /**
     * Each access builds a new wrapper. It writes straight into the context's lightColors map, so
     * nothing is held in the wrapper.
     */
    private val LandscapeContext.ambient: Ambient get() = Ambient(this)

    /** Undoes what a shot set on the context: its volume and its ambient colour. */
    private fun LandscapeContext.reset() {
        // Sets the volume back to 1 and drops the "ambient" entry, undoing the new-year tableau's
        // audio and light settings.
        audio.volume = 1f
        lightColors.remove("ambient")
    }
}
