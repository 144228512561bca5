/*
 * Base for an arena scene. It owns the per-arena services its actors reach through their arena:
 * the sprite store, event bus, settings, lazily made sound manager and one component added as a
 * child at construction. Subclasses supply the level list and the nav graph. Screen sides are
 * numbered 1 left, 2 right, 3 top and 4 bottom. getSideX and getSideY give an edge in container
 * coordinates, and getProjectedSide unprojects it to a world x at a given depth, which the
 * viewport ranges and the visibility test build on.
 */
package arena

import arena.LandscapeLevel.LevelId as ArenaState
import common.FloatRange
import geom.ColorTransform
import geom.Vector2
import scene.LandscapeBase
import nav.NavGraph
import settings.LandscapeSettings
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SegmentShape
import rs.lib.mp.spine.RsSpineManager
import sound.ArenaSoundsFactory
import yo.lib.mp.gl.landscape.actor.LandscapeActor

abstract class BaseArena : LandscapeBase("arena") {
    /**
     * Actors read it in their constructor, so it must be set before any actor is created; reading
     * it earlier throws.
     */
    lateinit var spineManager: RsSpineManager
    private val debugGrid get() = debug.DebugGrid.enabled

    val spriteStore = SpriteStore()
    val eventBus = EventBus()
    val landscapeSettings = LandscapeSettings()
    val arenaComponent: ArenaComponent = object : ArenaComponent(this) {}
    /**
     * Created on the first sound request, from the context at that time.
     */
    val soundManager by lazy { ArenaSoundsFactory.create(context) }

    abstract val landscapeModel: LevelList
    abstract val navGraph: NavGraph

    /** The arena's named places; its levels unless an arena has more. */
    open val spots: LevelList get() = landscapeModel

    /** The arena's walk paths; its nav graph unless an arena keeps them apart. */
    open val paths: NavGraph get() = navGraph

    init {
        name = "arena"
        addChild(arenaComponent)
    }

    private fun addDebugGrid(container: DisplayObjectContainer) {
        // A hundred lines each way, over world x -2500..2500 and depth 50..5050, projected at
        // height 0; e.g. i = 50 gives a = 0.5, the x = 0 line and the depth-2550 line.
        for(i in 0 until 100) {
            val a = i.toFloat()/100
            val start = Vector2(-2500f + 5000f * a, 50f)
            val end = Vector2(-2500f + 5000f * a, 5050f)
            val line = SegmentShape()
            line.color = 0xff8888
            line.alpha = 0.8f
            val projector = landscape.projector
            line.start = (Vector2(projector.projectX(start.toArray()[0], start.toArray()[1]), projector.projectY(0f, start.toArray()[1])))
            line.end = (Vector2(projector.projectX(end.toArray()[0], end.toArray()[1]), projector.projectY(0f, end.toArray()[1])))
            line.thickness = 0.25f
            val actor = LandscapeActor(landscapeContext, line)
            actor.name = "debug_gride"
            container.addChild(actor)

            val start2 = Vector2(-2500f, 50f + 5000f * a)
            val end2 = Vector2(2500f, 50f + 5000f * a)
            val line2 = SegmentShape()
            line2.color = 0xff0000
            line2.alpha = 0.8f
            line2.start = (Vector2(projector.projectX(start2.toArray()[0], start2.toArray()[1]), projector.projectY(0f, start2.toArray()[1])))
            line2.end = (Vector2(projector.projectX(end2.toArray()[0], end2.toArray()[1]), projector.projectY(0f, end2.toArray()[1])))
            line2.thickness = 0.25f
            val actor2 = LandscapeActor(landscapeContext, line2)
            actor2.name = "debug_gride"
            container.addChild(actor2)
        }
    }

    fun getDirectionBetween(start: Vector2, end: Vector2): Int {
        val p = landscape.projector
        // The direction is measured on screen: both points are projected, their difference
        // normalized, and atan2 gives an angle in radians, turned into degrees for fromDegrees;
        // e.g. an end straight to the right on screen gives 0 degrees.
        val delta = p.project(end).subtract(p.project(start)).normalize()
        val rad = kotlin.math.atan2(delta.toArray()[1].toDouble(), delta.toArray()[0].toDouble())
        val degrees = (180 / kotlin.math.PI).toFloat()
        return DirectionUtils.fromDegrees(rad.toFloat()*degrees)
    }

    override fun onUpdate() {
        super.onUpdate()
        if (debugGrid) {
            addDebugGrid(container)
        }
    }

    fun getShadowColor(): ColorTransform {
        // Winter gets its own shadow tint; every other season uses the second one.
        val winter = landscapeContext.model.seasonState.seasonId == "winter"
        if (winter) {
            return ColorTransform(0f, 0f, 0.5019608f, 0.13725491f)
        }
        return ColorTransform(0f, 0f, 0f, 0.27450982f)
    }

    // side: 1 - left, 2 - right
    fun getSideX(side: Int): Float {
        return when (side) {
            // The stage corners (0, 0) and (renderer width, 0), converted to container-local
            // coordinates, give the left and right edges; any other side throws.
            1 -> container.globalToLocal(Vector2(0f, 0f)).toArray()[0]
            2 -> container.globalToLocal(Vector2(container.requireStage().getRenderer().width, 0f)).toArray()[0]
            else -> {
                error("Unexpected side=$side")
            }
        }
    }

    // side: 3 - top, 4 - bottom
    fun getSideY(side: Int): Float {
        // Sides other than 3 and 4 fail here with IllegalArgumentException.
        require(side == 3 || side == 4)
        return when (side) {
            3 -> container.globalToLocal(Vector2(0f, 0f)).toArray()[1]
            4 -> container.globalToLocal(Vector2(0f, container.requireStage().getRenderer().height)).toArray()[1]
            else -> {
                error("Unexpected side=$side")
            }
        }
    }

    fun getProjectedSide(side: Int, worldZ: Float): Float {
        // Unprojects the screen edge to the world x that meets it at depth worldZ.
        return landscape.projector.unprojectX(getSideX(side), worldZ)
    }

    fun getViewportRange(worldZ: Float): FloatRange {
        return FloatRange(getProjectedSide(1, worldZ), getProjectedSide(2, worldZ))
    }

    fun isActorVisible(actor: ArenaActor): Boolean {
        // The actor counts as visible only when the span x ± width lies wholly inside the
        // projected viewport at its depth; e.g. x = 100 and width 30 give 70..130. An actor that
        // has a level must also find that span vacant on it.
        val actorXRange = FloatRange(actor.getWorldX() - actor.getWidth(), actor.getWorldX() + actor.getWidth())
        val left = getProjectedSide(1, actor.getWorldZ())
        val right = getProjectedSide(2, actor.getWorldZ())
        if (actorXRange.start < left || actorXRange.end > right) return false
        if (actor.state2 != ArenaState.none()) {
            return landscapeModel.getLevel(actor.state2).isVacant(actorXRange)
        }
        return true
    }
}
