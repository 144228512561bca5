package arena

import common.FloatRange
import geom.Vector2
import scene.ArenaBaseComponent
import rs.lib.mp.pixi.SegmentShape
import yo.lib.mp.gl.landscape.actor.LandscapeActor

abstract class LandscapeLevel(
    val baseId: LevelId,
    val baseLevel: Float) {

    var overlays = arrayOf<ArenaTarget>()

    /**
     * The level profile to render the level surface. profile.x defines vertical projection of the surface,
     * profile y is an offset from the surface line. So the surface of the level defined by profile is a plane on which
     * animals and other objects are situated.
     *
     * Starts and ends on the edges of the level (if not specified, add points).
     * Please note, level occupies whole vertical area between 0 and 1 (baseLevel is ignored during level painting).
     */
    var profile: Array<Vector2> = kotlin.arrayOf()
        set(value) {
            field = value

            var x = Float.NaN
            value.forEach {
                if (!x.isNaN()) {
                    // X must rise strictly from point to point; heightAt interpolates by dividing
                    // by the x step, which a repeated x would make zero.
                    check(it.x > x)
                }
                x = it.x
            }
        }

    /**
     * Level obstruction separate from the profile. Can occupy only part of the level.
     * Objects from the level would fail to jump (or reach) beyond the obstruction.
     *
     * Defined by a range, ordered by minX.
     * They should be non-overlapping.
     */
    open val obstructions = arrayOf<FloatRange>()

    protected lateinit var landscape: ArenaComponent
    open val anim: AnimationState? = null
    open val fallbackAnim: AnimationState? = null

    val worldSettings
        get() = landscape.arena

    open fun initialize(landscape: ArenaComponent) {
        this.landscape = landscape
        buildLevel(landscape)
    }

    abstract fun buildLevel(landscape: ArenaBaseComponent)

    fun createActors(): Array<LandscapeActor> {
        val projector = landscape.projector
        var lastX = 0.0F
        val baseLevelY = projector.projectY(0.0F, baseLevel)

        val worldWidth = landscape.worldWidth()

        // Seeded with the left world edge at base level, so the outline always starts at x = 0
        // even when the profile does not.
        val profile = mutableListOf(Vector2(0.0F, baseLevelY))
        this.profile.forEachIndexed { index, it ->
            val point = projector.project(it)
            if (index == 0) {
                // A first point at or left of x = 0 replaces the seed. Otherwise the seed takes
                // its height, giving a flat lead-in from 0.
                if (point.x <= lastX) {
                    profile[0] = point
                } else {
                    profile[0].y = point.y
                    profile.add(point)
                }
            } else {
                profile.add(point)
            }
            lastX = point.x
        }

        // Extends the last height flat to the world width when the profile stops short of it.
        if (lastX < worldWidth) {
            profile.add(Vector2(worldWidth, profile.last().y))
        }

        // one actor per segment between neighbouring points
        val actors = ArrayList<LandscapeActor>()
        var prev: Vector2? = null
        for (point in profile) {
            val start = prev
            if (start != null) {
                val column = LandscapeActor(landscape.context, SegmentShape().apply {
                    this.start = start
                    end = point
                })
                // Z comes from the segment's end point unprojected back to world space; the +1
                // puts the column just behind that point.
                val projected = projector.unproject(point)
                column.setAlpha(0.5F)
                column.isProjected = false
                column.setWorldZ(projected.y + 1)
                column.isZOrderUpdateEnabled = true
                actors.add(column)
            }
            prev = point
        }
        return actors.toTypedArray()
    }

    /**
     * Return array of vacant ranges within given obstructions.
     * The obstructions should be ordered by range.min (ascending).
     *
     * @param minLength - minimum length of a range to consider.
     */
    fun findVacantXRanges(minLength: Float = Float.NaN) = vacantRangesOf(obstructions, minLength)

    fun vacantRangesOf(obstructedRanges: Array<FloatRange>, minLength: Float): Array<FloatRange> {

        // Scanning assumes obstructions sorted by start. One that starts before the cursor
        // overlaps the previous one and adds no range, though its end still moves the cursor.
        var start = worldSettings.getProjectedSide(1, baseLevel)
        val end = worldSettings.getProjectedSide(2, baseLevel)
        val vacantRanges = ArrayList<FloatRange>()

        obstructedRanges.forEach {
            if (start > it.start) {
                // gap < 0, ranges are overlapping; one inside the previous one leaves the cursor
                start = kotlin.math.max(start, it.end)
            } else {
                // Adjacent obstructions (start equal to the cursor) add a zero-length range; only
                // minLength can filter it out.
                vacantRanges += FloatRange(start, it.start)
                start = it.end
            }
        }

        // fill remaining gap
        if (end > start) {
            vacantRanges += FloatRange(start, end)
        }

        // NaN, the default, means no length filter. Example: vacancies 0..2 and 5..6 with
        // minLength 1.5 keep only 0..2.
        return if (minLength.isNaN())
            vacantRanges.toTypedArray()
        else
            vacantRanges.filter { it.length >= minLength }.toTypedArray()
    }

    fun heightAt(relWorldX: Float): Float {
        if (profile.isNotEmpty()) {
            var prev: Vector2? = null
            profile.forEach {
                // Before the first point the height is that point's y; past the last point it is
                // the last y. Between points it is interpolated linearly, e.g. between (0,1) and
                // (4,3), x=2 gives 2.
                if (relWorldX < it.x) {
                    return if (prev == null) {
                        it.y
                    } else {
                        prev!!.y + (relWorldX - prev!!.x) * (it.y - prev!!.y) / (it.x - prev!!.x)
                    }
                }
                prev = it
            }

            return checkNotNull(prev).y
        }
        // With no profile, baseLevel serves as a flat height.
        return baseLevel
    }

    fun isVacant(range: FloatRange): Boolean {
        require(range.start <= range.end)

        val worldStart = worldSettings.getProjectedSide(1, baseLevel)
        val worldEnd = worldSettings.getProjectedSide(2, baseLevel)

        return when {
            // outside of the level
            range.start < worldStart -> false
            // Ranges touching a world edge exactly still count as inside.
            range.end > worldEnd -> false

            // check obstacles
            else -> obstructions.all {
                !it.intersects(range)
            }
        }
    }

    /** The level's kind, which is also its id. */
    val kind: LevelId
        get() = baseId

    val name: String
        get() = baseId.name

    /** The animations that take an actor to the level above and below. */
    open val upAnim: AnimationState? = null
    open val downAnim: AnimationState? = null

    fun getZ(): Float = baseLevel

    class AnimationState(val animName: String, val looping: Boolean)

    /** The village's levels and places. */
    enum class Kind : LevelId {
        BACKYARD,
        ABOVE_ROAD,
        ROAD,
        BELOW_ROAD,
        BENCH,
        TREE
    }

    /** The village's levels under the name the dog's script gives them. */
    object Zone {
        val BACKYARD: LevelId = Kind.BACKYARD
        val ABOVE_ROAD: LevelId = Kind.ABOVE_ROAD
        val ROAD: LevelId = Kind.ROAD
        val BELOW_ROAD: LevelId = Kind.BELOW_ROAD
        val BENCH: LevelId = Kind.BENCH
        val TREE: LevelId = Kind.TREE
    }

    /** The village's levels under the name the cow's activity gives them. */
    object Location {
        val BACKYARD: LevelId = Kind.BACKYARD
        val ABOVE_ROAD: LevelId = Kind.ABOVE_ROAD
        val ROAD: LevelId = Kind.ROAD
    }

    interface LevelId {
        val name: String

        companion object {
            val UNDEFINED_ID: LevelId = object : LevelId {
                override val name: String
                    get() = "undef"
            }
            val undefined: LevelId = UNDEFINED_ID

            /** The place of an actor held by another one; it has no level above or below. */
            val holder: LevelId = object : LevelId {
                override val name: String
                    get() = "holder"
            }

            fun none(): LevelId = UNDEFINED_ID
        }
    }

    /** The levels as places (the animals' and grandpa's scripts name them so). */
    typealias Spot = Kind
}
