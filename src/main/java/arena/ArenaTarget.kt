package arena

import arena.LandscapeLevel.LevelId
import nav.NavGraph
import geom.Direction
import geom.Vector2
import script.ActionEvent
import kotlin.math.abs
import random.RandomSource
import movement.SpeedMode as ArenaPhase

/**
 * Placement target for an ArenaActor. It is anchored either at a nav node (nodeId != -1) plus
 * offsetX/offsetZ, or at fixedX/fixedZ. NaN in fixedX/fixedZ means "not set".
 */
open class ArenaTarget() {

    var offsetX: Float = 0f
    var offsetZ: Float = 0f
    /**
     * The field is assigned before the check, so a NaN write still stores NaN and then throws.
     */
    @set:JvmName("assignFixedX")
    var fixedX: Float = Float.NaN
        set(value) {
            field = value
            if (value.isNaN()) error("ArenaTarget.x is NaN")
        }
    @set:JvmName("assignFixedZ")
    var fixedZ: Float = Float.NaN
    var checked: Boolean = false
    /**
     * When set, index 0 is the offset used when facing direction 2 and index 1 when facing
     * direction 1, as computePlacement pairs them.
     */
    var sideOffsets: Array<Float>? = null
    var direction: Int = 0
    var flipped: Boolean = false
    var holdPosition = false
    var locked = false
    @set:JvmName("assignAutoResolve")
    var autoResolve: Boolean = true
    var phase: ArenaPhase = ArenaPhase.AFTER_DST
    var skipped: Boolean = false
        protected set
    @set:JvmName("assignLevelId")
    var levelId = LevelId.undefined
    var restrictions: Array<Restriction> = emptyArray()
    var nodeId: Int = -1

    constructor(x: Float, z: Float) : this() {
        fixedX = x
        fixedZ = z
    }

    constructor(x: Float) : this() {
        fixedX = x
    }

    constructor(x: Float, levelId: LevelId) : this() {
        fixedX = x
        this@ArenaTarget.levelId = levelId
    }

    // --- Core resolvers ---

    fun resolveX(nav: NavGraph, direction: Int): Float {
        // The node branch adds offsetX and the side offset, as computePlacement places the actor.
        return if (nodeId != -1) {
            val node = nav.getNode(nodeId)
            node.position.data[0] + offsetX + getSideOffset(direction)
        } else {
            check(!fixedX.isNaN())
            fixedX + getSideOffset(direction)
        }
    }

    private fun nodeOffsetX(nav: NavGraph): Float {
        if (nodeId == -1) return fixedX
        return nav.getNode(nodeId).position.data[0] + offsetX
    }

    fun nodeOffsetZ(nav: NavGraph): Float {
        if (nodeId == -1) {
            check(!fixedZ.isNaN())
            return fixedZ
        }
        return nav.getNode(nodeId).position.data[1] + offsetZ
    }

    /**
     * Resolution order is node, then fixedZ, then level state. With a level but no z it returns
     * NaN, and it throws only when no level can be found either.
     */
    fun resolveZ(actor: ArenaActor): Float {
        val arena = actor.arena
        if (nodeId != -1) {
            return nodeOffsetZ(arena.navGraph)
        }
        if (!fixedZ.isNaN()) {
            return fixedZ
        }
        val levelState = if (levelId != LevelId.undefined) levelId else actor.state2
        if (levelState == LevelId.undefined) error("No way to resolve z")
        return Float.NaN
    }

    fun resolvePlacement(actor: ArenaActor): Pair<Vector2, Int> {
        val (x, dir) = computePlacement(actor)
        val z = resolveZ(actor)
        return Vector2(x, z) to dir
    }

    fun setOffset(value: Vector2) {
        offsetX = value.data[0]
        offsetZ = value.data[1]
    }

    /**
     * Order matters: the state is switched first, so resolveZ and placement see the new level.
     */
    fun applyTo(actor: ArenaActor) {
        // 1. State switch
        if (levelId != LevelId.undefined) {
            actor.setState(levelId)
        }

        // 2. Positional placement (explicit target overrides holdPosition)
        if (isExplicit) {
            val (pos, dir) = resolvePlacement(actor)
            // an x-only target stands on its level's ground, as GoCommand fills the missing z
            if (pos.values[1].isNaN()) pos.values[1] = actor.currentModel.heightAt(pos.values[0])
            actor.setWorldPositionXZ(pos)
            actor.direction = dir
            return
        }

        // 3. Facing (only reached if not isExplicit)
        if (direction != 0) {
            actor.direction = direction
        }

        // 4. Hold position (set baseline X when holding)
        if (holdPosition) {
            if (!fixedZ.isNaN()) {
                actor.worldZ = fixedZ
            }
            actor.worldX = actor.getX()
        }
    }


    fun isInteractable(): Boolean  = checkInteractable()
    protected open fun checkInteractable(): Boolean = true

    fun getScript(): ActionEvent? = createScript()
    protected open fun createScript(): ActionEvent? = null

    /** Returns the world X this target will place `actor` at if applied now, with the direction to face. */
    fun computePlacement(actor: ArenaActor): Pair<Float /*x*/, Int /*direction*/> {
        val actorX = actor.worldX
        val offsets = sideOffsets
        val resolvedX = nodeOffsetX(actor.arena.navGraph)
        if (resolvedX.isNaN()) error("resolvedX is NaN")

        // A fixed direction picks its own side offset
        val disp = direction
        // A fixed direction returns it unchanged and ignores where the actor stands.
        if (disp != 0) {
            return Pair(resolvedX + getSideOffset(disp), direction)
        }

        // Without side offsets, pick the direction from the actor position
        if (offsets == null) {
            return Pair(resolvedX, if( actorX < resolvedX ) 2 else 1 )
        }

        // If side offsets exist, choose side based on actor position
        val left = offsets[0] + resolvedX
        val right = resolvedX + offsets[1]
        // Picks the nearer side slot. Example: offsets [-2, 2], resolvedX 10 and actor at 7 gives
        // left 8 versus right 12, so (8, 2). On a tie, the right slot wins.
        return if (abs(actorX - left) < abs(actorX - right))
            Pair(left, 2)
        else
            Pair(right, 1)
    }

    /** Side offset for this point aligned to actor facing. */
    fun getSideOffset(direction: Int): Float {
        return if (sideOffsets != null) {
            val matches = matchesNode(direction)
            // If the asked direction does not match this target's fixed direction, the target's
            // own direction picks the slot. A fixed direction always uses its own side.
            sideOffsets!![Direction.toIndex(if(!matches) this.direction else direction) - 1]
        } else 0f
    }

    /**
     * A node or an x places the actor; a level or a z alone does not (applyTo's state switch sets
     * the level's depth). holdPosition turns off explicit placement even when coordinates are set,
     * as FixedTarget does.
     */
    val isExplicit: Boolean get() = !holdPosition && (nodeId != -1 || !fixedX.isNaN())

    fun isApproaching(actor: ArenaActor): Boolean {
        val x = resolveX(actor.arena.navGraph, actor.direction)
        val actorX = actor.worldX
        // Positive only when x lies ahead of the actor in its facing direction. Equal positions
        // count as not approaching.
        return Direction.toSign(actor.direction) * (x - actorX) > 0f
    }

    /** returns true if this target accepts the given direction */
    fun matchesNode(direction: Int): Boolean = this.direction == 0 || direction == this.direction

    /** returns true if state and x are defined and z is not */
    fun hasXOnly() = levelId != LevelId.undefined && !fixedX.isNaN() && fixedZ.isNaN()

    override fun toString() = "Target, nodeId=$nodeId, x=$fixedX, z=$fixedZ, levelId=${levelId.name}, xOffset=$offsetX, zOffset=$offsetZ"

    fun resolveOffsetPosition(actor: ArenaActor): Vector2 {
        val (pos, _) = resolvePlacement(actor)
        return pos
    }

    class Restriction(val node: Int, private val direction: Int = 0) {
        fun allowsDirection(direction: Int): Boolean {
            return this.direction == 0 || direction == this.direction
        }
    }

    companion object {
        /**
         * Unlike resolveX, the node branch here adds offsetX as well as the side offset, while the
         * fixed branch adds neither.
         */
        fun computeX(arenaActor: ArenaActor, target: ArenaTarget): Float = if(target.nodeId==-1) {
            check(!target.fixedX.isNaN())
            target.fixedX
        } else {
            arenaActor.arena.navGraph.getNode(target.nodeId).position.data[0] + target.offsetX + target.getSideOffset(arenaActor.direction)
        }
    }

    class FixedTarget : ArenaTarget() {
        init {
            holdPosition = true
        }
    }

    /** The walk to the target goes straight onto it, with no route walked. */
    var skipRoute = false

    /** Whether the actor's walk to the target is drawn again each step. */
    var redrawEnabled = false

    /** Speed of the actor's walk to the target, in percent of its own. */
    var speed = 100

    /** Speed the actor moves at on the target, in world units per second. */
    var moveSpeed = 0f

    /** The target's row among others at the same place (0 the front one). */
    var layer = 0

    /** The actor stands at a random x in [min, max]. */
    fun range(min: Float, max: Float) {
        fixedX = min + RandomSource.nextFloat() * (max - min)
    }

    /** Adds [restriction] to the ways the actor may leave the target. */
    fun addMaxLimit(restriction: Restriction) {
        restrictions += restriction
    }

    // The Java-style setters and the second direction name the scenes call.
    var direction2: Int
        get() = direction
        set(value) {
            direction = value
        }

    @JvmName("setNodeIdTo")
    fun setNodeId(value: Int) {
        nodeId = value
    }

    @JvmName("setOffsetXTo")
    fun setOffsetX(value: Float) {
        offsetX = value
    }

    @JvmName("setOffsetZTo")
    fun setOffsetZ(value: Float) {
        offsetZ = value
    }

    @JvmName("setDirection2To")
    fun setDirection2(value: Int) {
        direction = value
    }

    @JvmName("setFlippedTo")
    fun setFlipped(value: Boolean) {
        flipped = value
    }

    @JvmName("setFixedXTo")
    fun setFixedX(value: Float) {
        fixedX = value
    }

    @JvmName("setFixedZTo")
    fun setFixedZ(value: Float) {
        fixedZ = value
    }

    @JvmName("setAutoResolveTo")
    fun setAutoResolve(value: Boolean) {
        autoResolve = value
    }

    fun setLevelId(value: LevelId) {
        levelId = value
    }

    // The Boolean flags and the interactable check under the names the cat's targets use.
    var isFlipped: Boolean
        get() = flipped
        @JvmName("assignIsFlipped") set(value) {
            flipped = value
        }

    var isAutoResolve: Boolean
        get() = autoResolve
        @JvmName("assignIsAutoResolve") set(value) {
            autoResolve = value
        }

    var isSkipped: Boolean
        get() = skipped
        @JvmName("assignIsSkipped") set(value) {
            skipped = value
        }

    var isHoldPosition: Boolean
        get() = holdPosition
        @JvmName("assignIsHoldPosition") set(value) {
            holdPosition = value
        }

    fun interactable(): Boolean = isInteractable()
}
