/*
 * Draws a debug overlay of the village navigation graph, boundary flags and per-level labels into
 * the arena container, switched by the "show_nav_graph" landscape flag. update compares that flag
 * with whether the drawn objects are still parented. On a change it clears everything, then
 * rebuilds markers, graph and labels in that order. Every drawn object goes through addActor, so
 * drawnActors is the one list removeActors needs to undo the overlay. The graph itself is a
 * hardcoded set of node positions and edges, built lazily on first use.
 */
package village

import text.FontProvider
import geom.Vector2
import nav.NavGraph
import rs.lib.mp.pixi.CircleShape
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SegmentShape
import text.TextFactory
import text.TextStyle
import util.formatValue
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.nativeland.village.map.VillageLevel

/**
 * Toggle-able debug overlay for the navigation graph.
 * Draws nodes, edges and boundary markers into the arena layer.
 */
class NavGraphDrawer(private val arena: VillageArena) {
    companion object

    val landscape: VillageScene get() = arena.villageLandscape
    /**
     * Built once, on first read in addDebugGraph; later shows reuse the same graph.
     */
    val graph: NavGraph by lazy { buildGraph() }
    /**
     * Holds every object added by addActor, in insertion order; only removeActors clears it.
     */
    private val drawnActors = mutableListOf<DisplayObject>()
    val layer: DisplayObjectContainer get() = arena.getContainer()

    /**
     * Adding to the layer and recording in one place keeps drawnActors in step with what is on
     * screen.
     */
    private fun addActor(actor: DisplayObject) {
        layer.addChild(actor)
        drawnActors.add(actor)
    }

    /**
     * Places two flags at the left and right edges of orientation info 1's undisclosed size,
     * centred on its pivot. With pivot x 400, width 200 and view scale 1, the flags sit at screen
     * x 300 and 500, each converted back to world x at depth 730. checkNotNull throws
     * IllegalStateException when that orientation info is missing.
     */
    private fun addBoundaryMarkers() {
        val f0Info = checkNotNull(landscape.getLandscapeInfo().manifest.getOrientationInfo(1))
        val f0Pivot = f0Info.pivot.getCoords()[0]
        val f0Width = f0Info.undisclosedSize.width

        val thisActorX = f0Pivot * landscape.getView().getScale()
        val halfWidth = f0Width * landscape.getView().getScale() / 2f

        // The view offset is read here but not applied to the flags
        if (landscape.context.isOffsetMode()) {
            landscape.getView().getOffset().getCoords()[0]
        }

        // Flags at the undisclosed size boundaries
        val leftFlag = FlagActor(landscape.getView())
        leftFlag.color = 0xC67711
        leftFlag.worldX = landscape.projector.toWorldX(thisActorX - halfWidth + 0f, 730f)
        leftFlag.worldZ = 730f
        addActor(leftFlag)

        val rightFlag = FlagActor(landscape.getView())
        rightFlag.color = 0xC67711
        rightFlag.worldX = landscape.projector.toWorldX(thisActorX + halfWidth - 0f, 730f)
        rightFlag.worldZ = 730f
        addActor(rightFlag)
    }

    private fun addDebugGraph() {
        val proj = landscape.projector

        // Draw edges as lines
        val edgeCount = graph.getEdgeCount()
        // Edges are indexed 0 until edgeCount; a null edge at any index makes checkNotNull throw.
        for (i in 0 until edgeCount) {
            val edge = checkNotNull(graph.getEdge(i))
            val fromNode = graph.getNode(edge.getFrom()).getPosition()
            val toNode = graph.getNode(edge.getTo()).getPosition()

            val segment = SegmentShape()
            segment.color = 0xAAAAAA
            segment.alpha = 0.25f
            // Node positions hold x then depth z; start and end are projected to screen at ground
            // height 0, so the segment lies on the ground plane.
            segment.setStart(Vector2(
                proj.toScreenX(fromNode.getCoords()[0], fromNode.getCoords()[1]),
                proj.toScreenY(0f, fromNode.getCoords()[1])
            ))
            segment.setEnd(Vector2(
                proj.toScreenX(toNode.getCoords()[0], toNode.getCoords()[1]),
                proj.toScreenY(0f, toNode.getCoords()[1])
            ))
            segment.setThickness(1f)
            val actor = LandscapeActor(landscape.getView(), segment)
            actor.name = "debug_edge"
            // The segment already holds screen coordinates, so the actor is not projected again;
            // its worldZ takes the start node's depth.
            actor.projected = false
            actor.worldZ = fromNode.getCoords()[1]
            addActor(actor)
        }

        // Draw nodes as circles with ID labels
        graph.getNodes().forEach { (id, node) ->
            val screenPos = node.getPosition()
            val circle = CircleShape()
            circle.color = 0x888888
            circle.alpha = 0.45f
            circle.setRadius(15f)
            val actor = LandscapeActor(landscape.getView(), circle)
            actor.name = "debug_node"
            actor.worldX = screenPos.getCoords()[0]
            actor.worldY = 0f
            actor.worldZ = screenPos.getCoords()[1]
            addActor(actor)

            val labelStyle = TextStyle(FontProvider.getDefaultFont(), 18)
            val label = TextFactory.create(labelStyle)
            label.setText(id.toString())
            // Centres the label on the circle, nudged 1 right and 2 down.
            label.x = -label.width / 2f + 1f
            label.y = -label.height / 2f + 2f
            label.color = 0x000000
            label.alpha = 0.7f
            actor.addChild(label)
        }
    }

    /**
     * Nodes are keyed by id, not index, and the ids skip numbers. Each Vector2 is (x, z) in world
     * units, with small constant offsets folded into the x values. Every id used by addEdge below
     * appears among the addNode calls above it.
     */
    private fun buildGraph(): NavGraph {
        val g = NavGraph()

        // Nodes
        val y=-0
        g.addNode(0, Vector2(0f, 820f+y))
        g.addNode(1, Vector2(150f, 820f+y))
        g.addNode(53, Vector2(75f, 820f))
        g.addNode(5, Vector2(-170f, 820f+y))
        g.addNode(23, Vector2(-350f-1.56247f, 820f+y))
        g.addNode(47, Vector2(-450f-3.12497f, 820f+y))
        g.addNode(48, Vector2(250f+31.24997f, 820f+y))
        g.addNode(24, Vector2(-1200f-49.9999f, 820f+y))
        g.addNode(21, Vector2(650f-9.37506f, 820f+y))
        g.addNode(22, Vector2(1400f+37.4999f, 820f+y))

        g.addNode(35, Vector2(-650f+0f, 940f))
        g.addNode(33, Vector2(-820f+0f, 896f))
        g.addNode(12, Vector2(-460f, 1230f))
        g.addNode(14, Vector2(-510f-0f, 1350f))
        g.addNode(15, Vector2(-510f-0f, 1500f))
        g.addNode(20, Vector2(250f-15.62502f, 1230f))
        g.addNode(13, Vector2(250f-0.00002f, 1330f))
        g.addNode(11, Vector2(250f-31.25002f, 1500f))
        g.addNode(42, Vector2(350f-21.87503f, 1500f))

        g.addNode(46, Vector2(-60f, 670f+0f))

        g.addNode(10, Vector2(-450f+12.50003f, 1500f))
        g.addNode(29, Vector2(550f-32.81256f, 1500f))
        g.addNode(30, Vector2(750f-46.87506f, 1500f))

        g.addNode(31, Vector2(1250f+0f, 1500f+10f))
        g.addNode(32, Vector2(2850f-37.5002f, 1500f+20f))

        g.addNode(37, Vector2(-1300f-12.4999f, 1500f+30f))
        g.addNode(43, Vector2(-650f+0f, 1500f))
        g.addNode(38, Vector2(-1750f+31.2501f, 1500f+30f))
        g.addNode(39, Vector2(-2400f+56.2502f, 1500f+30f))

        g.addNode(25, Vector2(400f-9.37503f, 1170f))
        g.addNode(26, Vector2(500f-0f, 1170f))
        g.addNode(27, Vector2(-0f, 1500f+20f))
        g.addNode(28, Vector2(1050f-56.25006f, 1500f))

        g.addNode(9, Vector2(-100f+0f, 1090f))
        g.addNode(34, Vector2(-200f-18.74998f, 1090f))
        g.addNode(2, Vector2(100f-6f, 1090f))
        g.addNode(3, Vector2(200f-20f, 1090f))

        g.addNode(18, Vector2(270f+0f, 1010f))
        g.addNode(40, Vector2(380f-0f, 1010f))

        g.addNode(8, Vector2(-470f+0f, 909f))
        g.addNode(7, Vector2(-140f+0f, 909f))
        g.addNode(51, Vector2(-40f, 909f))
        g.addNode(52, Vector2(40f, 909f))
        g.addNode(50, Vector2(170f, 909f))
        g.addNode(49, Vector2(350f-30f, 909f))

        g.addNode(36, Vector2(-500f+0.00003f, 0+1090f))

        g.addNode(44, Vector2(-1400f+0f, 1100f))
        g.addNode(45, Vector2(-340f - 19.37497f, 1090f))

        // Edges
        g.addEdge(24, 47)
        g.addEdge(47, 23)
        g.addEdge(23, 5)
        g.addEdge(5, 0)
        g.addEdge(0, 1)
        g.addEdge(0, 53)
        g.addEdge(53, 1)
        g.addEdge(1, 48)
        g.addEdge(48, 21)
        g.addEdge(21, 22)

        g.addEdge(0, 52)
        g.addEdge(52, 2)
        g.addEdge(0, 46)
        g.addEdge(2, 3)
        g.addEdge(2, 50)
        g.addEdge(50, 1)

        g.addEdge(23, 47)
        g.addEdge(47, 8)
        g.addEdge(5, 7)
        g.addEdge(7, 51)
        g.addEdge(51, 52)
        g.addEdge(52, 50)
        g.addEdge(50, 49)
        g.addEdge(18, 49)
        g.addEdge(49, 48)
        g.addEdge(7, 9)
        g.addEdge(9, 51)
        g.addEdge(51, 0)
        g.addEdge(7, 8)
        g.addEdge(8, 36)
        g.addEdge(12, 43)
        g.addEdge(34, 45)
        g.addEdge(45, 36)
        g.addEdge(36, 43)
        g.addEdge(36, 44)

        g.addEdge(9, 34)
        g.addEdge(9, 2)
        g.addEdge(3, 18)
        g.addEdge(18, 40)
        g.addEdge(8, 35)
        g.addEdge(35, 33)

        g.addEdge(45, 12)
        g.addEdge(12, 14)
        g.addEdge(14, 15)
        g.addEdge(15, 10)
        g.addEdge(10, 11)
        g.addEdge(15, 11)
        g.addEdge(11, 42)
        g.addEdge(42, 29)
        g.addEdge(29, 30)
        g.addEdge(30, 31)
        g.addEdge(31, 32)
        g.addEdge(15, 43)
        g.addEdge(43, 37)
        g.addEdge(37, 38)
        g.addEdge(38, 39)
        g.addEdge(11, 13)
        g.addEdge(42, 20)
        g.addEdge(13, 20)

        g.addEdge(20, 3)

        g.addEdge(3, 25)
        g.addEdge(20, 25)

        g.addEdge(25, 26)
        return g
    }

    /**
     * Only the first drawn object is checked, which matches the all-or-nothing way update adds and
     * removes the overlay; an empty list counts as hidden.
     */
    private fun hasActors(): Boolean = drawnActors.isNotEmpty() && drawnActors[0].parent != null

    private fun removeActors() {
        for (a in drawnActors) {
            // An object already detached elsewhere has a null parent and is skipped.
            a.parent?.removeChild(a)
        }
        drawnActors.clear()
    }

    /**
     * Shows or hides the debug graph according to the "show_nav_graph" landscape flag.
     */
    fun update() {
        val shouldShow = landscape.getLandscapeInfo().getBoolean("show_nav_graph")
        val isShowing = hasActors()
        // Returning when the state already matches avoids rebuilding the overlay on every call.
        if (isShowing == shouldShow) return
        // Turning off only clears; turning on clears first, so no stale copy stays on the layer.
        removeActors()
        if (shouldShow) {
            addBoundaryMarkers()
            addDebugGraph()
            addVillageLabels()
        }
    }

    /**
     * For each landscape level, adds the level's own actors and a label showing the projected
     * scale at that level's depth, to two decimals, followed by the level name. The label's
     * vertical centre sits on the level's ground line in screen y, and its x is 300 left of the
     * stage centre. The cast throws ClassCastException for a level that is not a VillageLevel.
     */
    private fun addVillageLabels() {
        val proj = landscape.projector
        for (level in arena.landscapeModel.levels) {
            val wz = level.getZ()
            val yWorld = proj.toScreenY(0f, wz)
            val w = arena.getStage().getWidth()
            for (child in level.createActors()) addActor(child)
            val labelStyle = TextStyle(FontProvider.getDefaultFont(), 12)
            val label = TextFactory.create(labelStyle)
            label.setText(formatValue(proj.toScale(wz), "%.2f ${(level as VillageLevel).getInfo().getName()}"))
            label.x = (w.toFloat()) / 2f - 300f
            label.y = yWorld - label.height / 2f
            label.color = 0xFFFFFF
            label.alpha = 0.7f
            addActor(label)
        }
    }
}
