/*
 * Builds the village landscape around a VillageArena passed to its ArenaComponent base. A "season"
 * layer holds the sky, firs, arena and ground strips, the house, fence and pond pieces go into the
 * arena, and the foreground gets its own layer. doInit sets up the model, wind and sound.
 * addLoadTasks loads the UI atlas once the context load succeeds, and setupCamera places the
 * projector from the model's width and scale. Season and shot requests pass to the arena's seasons
 * part.
 */
package village

import newyear.NewYearTree
import season.SeasonInfo
import landscape.Projector
import common.FloatRange
import building.House
import arena.ArenaComponent
import landscape.LandscapeModel
import rs.core.json.JsonHelper
import rs.core.task.CompositeTask
import rs.core.task.ContextLoadTask
import rs.core.task.Task
import rs.lib.mp.pixi.UiAtlas
import parts.Foreground
import parts.FlyingBirds
import parts.LandscapeGroup
import parts.LandscapeObject
import parts.LandscapeStrip
import walking.WanderingActor
import aerial.Balloons
import festive.GarlandActor
import sound.SoundController
import wind.WindModel
import yo.lib.mp.model.landscape.LandscapeInfoDelta
import yo.lib.mp.model.landscape.ui.LandscapeAction

/**
 * The arena is built in the super constructor call, so villageArena can be used from doInit on.
 */
class VillageScene : ArenaComponent(VillageArena()) {
    lateinit var foreground: Foreground
    private var balloons: Balloons? = null
    lateinit var house: House
    lateinit var newYearTree: NewYearTree
    private lateinit var soundController: SoundController
    private lateinit var windModel: WindModel

    private val actions = LandscapeActionFilter(this)

    companion object {
        private val fenceWidth = 1700f
        private val pondBottomWidth = 960f
        // 960 + 180 = 1140.
        private val pondTopWidth = pondBottomWidth + 180f
        private val defaultHeight = 580f
    }

    /**
     * Wind, sound and the action filter are shut down before the base disposal.
     */
    override fun doDispose() {
        windModel.dispose()
        soundController.stop()
        this.actions.dispose()

        super.doDispose()
    }

    /**
     * Sets every lateinit field of this class, so reading one before this method runs throws.
     */
    override fun doInit() {
        this.actions.initialize()
        val lc = LandscapeModel(this)
        lc.setScaleRange(15f, 2f)
        lc.pixelScale = 2.0833333f
        lc.scale = 1f
        // The model width of 1200 matches the widths given to the arena, firs, forest, road,
        // ground and snowfall below.
        lc.width = 1200f
        this.setModel(lc)
        val obsLayer = LandscapeGroup()
        obsLayer.setClipName(null)
        obsLayer.kind = "season"
        // This one layer, of kind "season", receives the sky, firs, arena, balloons, birds,
        // snowfall and ground strips in the order they are added.
        lc.layers.addChild(obsLayer)

        windModel = WindModel()
        // Attached to the context and set to the play state before the sound controller that takes
        // it is created.
        windModel.attach(this.context)
        windModel.setPlay(this.isPlay)

        val sky = Sky()
        sky.distance = 2000f
        obsLayer.addChild(sky)

        val firs = LandscapeObject("firs", 800f)
        firs.width = 1200f
        obsLayer.addChild(firs)

        villageArena.width = 1200f
        obsLayer.addChild(villageArena)

        val balloons = Balloons("balloons", "ground")
        // At model scale 1, the balloons are 672 high.
        balloons.height = 672 * lc.scale
        balloons.distance = 900f
        obsLayer.addChild(balloons)
        this.balloons = balloons

        val birds = FlyingBirds(600f, "birds", "ground")
        birds.kind = "crow"
        birds.speed = 125f
        birds.distance = 850f
        obsLayer.addChild(birds)

        val snowfall = Snowfall()
        snowfall.width = 1200f
        snowfall.setSeason(SeasonInfo.Season.WINTER)
        obsLayer.addChild(snowfall)

        val forest = LandscapeStrip("ground", 700f, 2000f)
        forest.isTiled = true
        forest.width = 1200f
        obsLayer.addChild(forest)

        val road = LandscapeObject("road", 700f)
        road.isFlat = true
        road.width = 1200f
        obsLayer.addChild(road)

        val ground = LandscapeObject("ground_front", 700f)
        ground.isFlat = true
        ground.width = 1200f
        obsLayer.addChild(ground)

        // The fence, house, ground cover, garland, tree, well rocks and pond parts go into the
        // arena rather than the season layer.
        val fence = LandscapeObject("fence", fenceWidth)
        villageArena.addChild(fence)

        val house = House(1220f)
        house.setX(384.75f)
        house.setY(595.85f)
        villageArena.addChild(house)
        this.house = house

        val houseGroundCover = LandscapeObject("house_ground_cover", 1220f)
        villageArena.addChild(houseGroundCover)

        val garland = GarlandActor("garland_mc")
        garland.distance = 1220f
        villageArena.addChild(garland)

        val newYearTree = NewYearTree(1420f, "newyearTree", null)
        // defaultHeight (580) is used as the tree's x.
        newYearTree.setX(defaultHeight)
        newYearTree.setY(680f)
        newYearTree.scale = 1.2f
        villageArena.addChild(newYearTree)
        this.newYearTree = newYearTree

        val wellRocks = LandscapeObject("well_rocks", 950f)
        villageArena.addChild(wellRocks)

        val pondBottom = LandscapeObject("pond_bottom", pondBottomWidth)
        // Only the pond bottom is marked as an underlay.
        pondBottom.isUnderlay = true
        villageArena.addChild(pondBottom)

        val pondTop = LandscapeObject("pond_top", pondTopWidth)
        villageArena.addChild(pondTop)

        val foreground = Foreground("foreground")
        foreground.alpha = .9f
        foreground.spacing = 30f
        foreground.minHeight = 200f
        foreground.maxHeight = 600f
        foreground.artPath = "landscape/foreground/burdocks2"
        foreground.width = 2000f
        foreground.setClipName(null)
        // Visibility comes from "show_foreground" in the custom JSON and is refreshed in
        // onLandscapeInfoChange.
        foreground.setVisible(this.isForegroundVisible)
        // Added to the model's layers directly, outside the season layer.
        lc.layers.addChild(foreground)
        this.foreground = foreground

        val wanderer = WanderingActor()
        // Wanders between x 500 and 628 at depths from 1200 to 2000.
        wanderer.xRange = FloatRange(500f, 628f)
        wanderer.depthRange = FloatRange(1200f, 2000f)
        obsLayer.addChild(wanderer)

        soundController = SoundController(context, windModel)
        soundController.setPlay(this.isPlay)
        soundController.start()
    }

    override fun addLoadTasks(parent: CompositeTask) {
        // Nothing is added when the context has no load task. The UI atlas is added to parent from
        // the task's finish callback, and only when the load succeeded, so it loads after the
        // context.
        val result = this.context.loadTask
        if (result != null) {
            val task: Task = ContextLoadTask(result)
            task.setOnFinishCallbackFun {
                if (result.isSuccess) {
                    val atlas = UiAtlas(this.renderer, this.getAssetsPath() + "/ui", 2)
                    parent.add(atlas)
                    this.uiAtlas = atlas
                }
            }

            parent.add(task)
        }
    }

    override fun doPlayChange(isPlay: Boolean) {
        windModel.setPlay(isPlay)
        this.soundController.setPlay(isPlay)
    }

    /**
     * The spread copies the filter's actions into a new array on each call.
     */
    override fun getActions(): Array<LandscapeAction?> =
        arrayOf(*this.actions.actions)

    override fun playSeason(trackId: String) {
        villageArena.seasons.playSeason(trackId)
    }

    override fun clearSeason() {
        villageArena.seasons.clearSceneChildren()
    }

    override fun playShot(shotId: String, callback: () -> Unit) {
        // The shot's callback is passed on through a wrapper lambda.
        villageArena.seasons.playShot(shotId) {
            callback()
        }
    }

    override fun onLandscapeInfoChange(delta: LandscapeInfoDelta) {
        this.foreground.setVisible(this.isForegroundVisible)
    }

    val isForegroundVisible: Boolean
        get() = JsonHelper.getBoolean(this.info.customJson, "show_foreground", true)

    override fun setupCamera() {
        val camera = Projector()
        // At model scale 1 the offset is -130 and groundY below is 760; with a width of 1200,
        // cameraX is 600.
        camera.setCameraOffsetY(-130f * this.getModel().scale)
        // Centres the camera on half the model's width.
        camera.cameraX = this.getModel().width / 2f
        camera.groundY = 760 * this.getModel().scale
        camera.nearZ = 570f
        camera.focalLength = 800f
        this.getModel().camera = camera
    }

    /**
     * Casts the arena that was passed to the super constructor.
     */
    val villageArena: VillageArena
        get() = this.arena as VillageArena
}
