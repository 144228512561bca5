package chicken

import arena.BaseArena
import geom.Vector2
import rs.core.task.CompositeTask
import rs.core.task.Task
import kotlin.random.Random

/** The chickens of the yard: they wander between the yard's nav nodes and roost in the coop at night. */
class ChickenFlock(private val arena: BaseArena) {
    /**
     * All COUNT chickens are made and added to the container once; reset and start reuse them.
     */
    private val chickens = List(COUNT) { Chicken(arena, it) }
    private var started = false

    init {
        chickens.forEach { arena.container.addChild(it) }
    }

    fun forEachChicken(action: (Chicken) -> Unit) {
        chickens.forEach(action)
    }

    /** Loads the chickens' skeleton; null when loaded. */
    fun getLoadTask(): Task? {
        // Null only when no chicken has a load left to run.
        val loads = chickens.mapNotNull { it.load() }
        if (loads.isEmpty()) return null
        val task = CompositeTask()
        loads.forEach { task.add(it) }
        return task
    }

    /** Starts each chicken's day. */
    fun start() {
        started = true
        // Every call gives each chicken a new ChickenScript, so a later call restarts their day.
        chickens.forEach { it.runScript(ChickenScript(this)) }
    }

    /** Grain thrown at nav node [node]: a started flock runs there to peck. */
    fun feed(node: Int) {
        // Ignored before start and after reset.
        if (started) chickens.forEach { it.runScript(ChickenScript(this, node)) }
    }

    /** The light changed: a started flock goes to roost or comes out at once. */
    fun update() {
        // Restarting makes each script read Daylight now, instead of waiting up to a minute for
        // its next check.
        if (started) start()
    }

    /** Stops the chickens and puts them back in the coop. */
    fun reset() {
        started = false
        // The node goes back to the coop, so on the next start begin places the hidden chickens
        // there.
        chickens.forEach {
            it.reset()
            it.node = COOP_NODE
        }
    }

    /** Gathers the flock about the world point [v] (x, depth), pecking there. */
    fun moveTo(v: Vector2) {
        // They spread ±60 in x and ±20 in depth; the placing waits until the skeleton has loaded.
        chickens.forEach { c ->
            c.disposeScript()
            c.afterLoad {
                c.worldX = v.x + (Random.nextFloat() - 0.5f) * 120f
                c.worldY = 0f
                c.worldZ = v.y + (Random.nextFloat() - 0.5f) * 40f
                c.direction = if (Random.nextBoolean()) 1 else 2
                c.playLoop("peck")
            }
        }
    }

    fun dispose() {
        // Chickens already disposed are skipped, so a second call does not dispose them again.
        chickens.forEach { if (!it.isDisposed) it.leave() }
    }

    /**
     * Node 25 is the coop node, so wandering chickens pass by the coop too.
     */
    fun randomNode(): Int = YARD_NODES[Random.nextInt(YARD_NODES.size)]

    /** The world point (x, depth) of a nav node of the arena's graph. */
    fun nodePosition(id: Int): Vector2 = arena.navGraph.getNode(id).position

    companion object {
        const val COUNT = 5
        /** The node by the coop. */
        const val COOP_NODE = 25
        val YARD_NODES = intArrayOf(25, 26, 18, 40, 3)
    }
}
