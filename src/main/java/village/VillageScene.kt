package village

import newyear.NewYearTree
import season.SeasonInfo
import projection.Projector
import math.FloatRange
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
        // The pond top is 180 wider than its bottom: 960 + 180 = 1140.
        private val pondTopWidth = pondBottomWidth + 180f
        private val defaultHeight = 580f
    }

    /**
     * Wind and sound are stopped before the base dispose, while the context they use still exists.
     */
    override fun doDispose() {
        windModel.c()
        soundController.f()
        this.actions.b()

        super.doDispose()
    }

    /**
     * The arena layer is inserted after the firs and before balloons, so later siblings draw over
     * it; fence, house and pond pieces are children of the arena.
     */
    override fun doInit() {
        this.actions.g()
        val lc = LandscapeModel(this)
        lc.d2(15f, 2f)
        lc.m2(2.0833333f)
        lc.h2(1f)
        lc.g2(1200f)
        this.setModel(lc)
        val obsLayer = LandscapeGroup()
        obsLayer.j1(null)
        obsLayer.b2("season")
        lc.U.i(obsLayer)

        // The wind model must exist before the sound controller, which takes it in its
        // constructor.
        windModel = WindModel()
        windModel.g(this.context)
        windModel.h(this.isPlay)

        val sky = Sky()
        sky.H0(2000f)
        obsLayer.i(sky)

        val firs = LandscapeObject("firs", 800f)
        firs.N0(1200f)
        obsLayer.i(firs)

        villageArena.N0(1200f)
        obsLayer.i(villageArena)

        val balloons = Balloons("balloons", "ground")
        // Scaled by the model's factor, so the 672 offset tracks the landscape scale.
        balloons.o1(672 * lc.e0())
        balloons.H0(900f)
        obsLayer.i(balloons)
        this.balloons = balloons

        val birds = FlyingBirds(600f, "birds", "ground")
        birds.R = "crow"
        birds.g1(125f)
        birds.H0(850f)
        obsLayer.i(birds)

        val snowfall = Snowfall()
        snowfall.N0(1200f)
        snowfall.o1(SeasonInfo.Season.WINTER)
        obsLayer.i(snowfall)

        val forest = LandscapeStrip("ground", 700f, 2000f)
        forest.T = true
        forest.N0(1200f)
        obsLayer.i(forest)

        val road = LandscapeObject("road", 700f)
        road.U = true
        road.N0(1200f)
        obsLayer.i(road)

        val ground = LandscapeObject("ground_front", 700f)
        ground.U = true
        ground.N0(1200f)
        obsLayer.i(ground)

        val fence = LandscapeObject("fence", fenceWidth)
        villageArena.i(fence)

        val house = House(1220f)
        house.U0(384.75f)
        house.V0(595.85f)
        villageArena.i(house)
        this.house = house

        val houseGroundCover = LandscapeObject("house_ground_cover", 1220f)
        villageArena.i(houseGroundCover)

        val garland = GarlandActor("garland_mc")
        garland.H0(1220f)
        villageArena.i(garland)

        val newYearTree = NewYearTree(1420f, "newyearTree", null)
        newYearTree.U0(defaultHeight)
        newYearTree.V0(680f)
        newYearTree.R = 1.2f
        villageArena.i(newYearTree)
        this.newYearTree = newYearTree

        val wellRocks = LandscapeObject("well_rocks", 950f)
        villageArena.i(wellRocks)

        val pondBottom = LandscapeObject("pond_bottom", pondBottomWidth)
        pondBottom.T0(true)
        villageArena.i(pondBottom)

        val pondTop = LandscapeObject("pond_top", pondTopWidth)
        villageArena.i(pondTop)

        val foreground = Foreground("foreground")
        foreground.q2(.9f)
        foreground.t2(30f)
        foreground.r2(200f)
        foreground.s2(600f)
        foreground.R = "landscape/foreground/burdocks2"
        foreground.N0(2000f)
        foreground.j1(null)
        // Visibility comes from the custom JSON and is reapplied on every info delta.
        foreground.W0(this.isForegroundVisible)
        lc.U.i(foreground)
        this.foreground = foreground

        val wanderer = WanderingActor()
        // The wanderer's two ranges are 500 to 628 and 1200 to 2000.
        wanderer.Q = FloatRange(500f, 628f)
        wanderer.R = FloatRange(1200f, 2000f)
        obsLayer.i(wanderer)

        soundController = SoundController(context, windModel)
        soundController.i(this.isPlay)
        soundController.j()
    }

    /**
     * Adds no task when the context has nothing to load; the UI atlas is queued only after that
     * load succeeds, so a failed load adds no atlas.
     */
    override fun addLoadTasks(parent: CompositeTask) {
        val result = this.context.h()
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
        windModel.h(isPlay)
        this.soundController.i(isPlay)
    }

    override fun getActions(): Array<LandscapeAction?> =
        this.actions.c()

    override fun playSeason(trackId: String) {
        villageArena.pointerHandler.L(trackId)
    }

    override fun clearSeason() {
        villageArena.pointerHandler.I()
    }

    override fun playShot(shotId: String, callback: () -> Unit) {
        villageArena.pointerHandler.J(shotId) {
            callback()
        }
    }

    override fun onLandscapeInfoChange(delta: LandscapeInfoDelta) {
        this.foreground.W0(this.isForegroundVisible)
    }

    val isForegroundVisible: Boolean
        get() = JsonHelper.getBoolean(this.info.customJson, "show_foreground", true)

    override fun setupCamera() {
        val camera = Projector()
        // Values scale by the model factor; e.g. at factor 1 the offset is -130 and the third
        // value 760.
        camera.r(-130f * this.getModel().e0())
        // Centres the camera on half the U1 width.
        camera.u(this.getModel().U1() / 2f)
        camera.v(760 * this.getModel().e0())
        camera.s(570f)
        camera.t(800f)
        this.getModel().j2(camera)
    }

    val villageArena: VillageArena
        get() = this.arena as VillageArena
}
