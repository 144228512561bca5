package rs.lib.mp.pixi;

/** The root of a renderer's display list; everything under it is on stage. */
public class Stage extends DisplayObjectContainer {
    private final PixiRenderer stageRenderer;

    public Stage(PixiRenderer renderer) {
        // The root keeps its renderer itself; getRenderer returns it.
        stageRenderer = renderer;
        setName("stage");
        stageAdded(this);
    }

    @Override
    public PixiRenderer getRenderer() {
        return stageRenderer;
    }

    public rs.core.thread.ThreadController getThreadController() {
        return stageRenderer.getThreadController();
    }

    /** The width of the renderer the stage fills. */
    public float getWidth() {
        // The renderer's width, which PixiView keeps equal to the view's width in pixels.
        return getRenderer().getWidth();
    }
}
