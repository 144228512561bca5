package yo.lib.mp.gl.landscape.actor;

import landscape.LandscapeContext;
import landscape.LandscapeView;
import landscape.Projector;
import rs.lib.mp.gl.actor.Actor2d;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Trace;

/**
 * An actor of a landscape. When projected, each frame places it on the screen from its world
 * position through the view's camera and scales it by depth; with z-order updates on, nearer
 * actors are drawn over farther ones.
 */
public class LandscapeActor extends Actor2d {
    private final LandscapeView view;
    private boolean projectedFlag;
    private boolean zOrderUpdateEnabled;
    private float baseScale = 1f;
    private Trace trace;

    public LandscapeActor(LandscapeView view, DisplayObject content) {
        super(content);
        this.view = view;
        // Takes the content's name, when it has one, as the actor's name.
        if (content != null && content.getName() != null) setName(content.getName());
    }

    public LandscapeActor(LandscapeContext context, DisplayObject content) {
        this(context.getView(), content);
    }

    public LandscapeView getView() {
        return view;
    }

    public Projector getProjector() {
        return view.getCamera();
    }

    public boolean isProjected() {
        return projectedFlag;
    }

    public void setProjected(boolean projected) {
        this.projectedFlag = projected;
    }

    public boolean isZOrderUpdateEnabled() {
        return zOrderUpdateEnabled;
    }

    public void setZOrderUpdateEnabled(boolean enabled) {
        zOrderUpdateEnabled = enabled;
    }

    /** The scale at the camera's focal depth. */
    public float getBaseScale() {
        return baseScale;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    public Trace getTrace() {
        return trace;
    }

    public void setTrace(Trace trace) {
        this.trace = trace;
    }

    /** Places the actor on the screen from its world position. */
    public void project() {
        Projector p = getProjector();
        float z = getWorldZ();
        // Depth 0 or less is skipped, and the actor keeps its last screen place and scale.
        if (z <= 0f) return;
        setX(p.projectX(getWorldX(), z));
        setY(p.projectY(getWorldY(), z));
        // baseScale holds at the focal depth. scaleAt gives the change for other depths.
        setScale(baseScale * p.scaleAt(z));
        // Negated depth: z 120 gives -120 and z 40 gives -40, so the nearer actor has the higher
        // index and is drawn over.
        if (zOrderUpdateEnabled) setZIndex(-Math.round(z));
    }

    /**
     * Does nothing here. Subclasses override it.
     */
    public void reset() {
    }

    @Override
    protected void tick(long deltaMs) {
        // Projection comes before the trace point on each tick.
        if (projectedFlag) project();
        // The trace keeps world x and z, the ground plan, not y.
        if (trace != null) trace.addPoint(getWorldX(), getWorldZ());
    }

    /** The same as isProjected(), so that Kotlin callers can write both projected and isProjected. */
    public boolean getProjected() {
        return projectedFlag;
    }
}
