package landscape;

import geom.Vector2;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.mp.model.landscape.LandscapeTransform;

/**
 * The display node a landscape is drawn in, with the camera that projects its world; its content
 * is as wide as the renderer. Written in Java so that callers can use both camera and getCamera().
 */
public class LandscapeView extends DisplayObjectContainer {
    private final LandscapeContext context;
    private final Projector camera = new Projector();
    private Landscape landscape;
    private float pixelRatio = 1f;

    public LandscapeView(LandscapeContext context) {
        this.context = context;
        setName("landscapeView");
        // This sets the context's lateinit view, so anything reading context.view must run after
        // this constructor.
        context.setView(this);
        // The camera is laid out again on every renderer resize; the call below covers the size at
        // construction.
        context.getRenderer().onResize.add(r -> {
            layout();
            return kotlin.Unit.INSTANCE;
        });
        layout();
    }

    public LandscapeContext getContext() {
        return context;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public void setLandscape(Landscape landscape) {
        this.landscape = landscape;
    }

    public Projector getCamera() {
        return camera;
    }

    /** What the landscape shows (season, weather). */
    public LandscapeModel getModel() {
        return context.getModel();
    }

    public float getContentWidth() {
        return context.getRenderer().getWidth();
    }

    public float getContentHeight() {
        return context.getRenderer().getHeight();
    }

    /** Keeps the camera centred on the view, with the horizon at 40% of its height. */
    public void layout() {
        // A 1080 × 1920 renderer gives centerX 540 and horizonY 768.
        camera.setCenterX(getContentWidth() / 2f);
        camera.setHorizonY(getContentHeight() * 0.4f);
    }

    /** Screen pixels per density-independent pixel; the host sets it from the display. */
    public float getPixelRatio() {
        return pixelRatio;
    }

    public void setPixelRatio(float pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    private final LandscapeTransform transform = new LandscapeTransform();

    /** Zooms the view by the transform's scale and pans it so that the transform's pan point is at its origin. */
    public void setTransform(LandscapeTransform t) {
        transform.setScale(t.getScale());
        transform.setPan(t.getPan());
        setScale(t.getScale());
        // Pan (100, 50) at scale 2 puts the view at (-200, -100), which brings the pan point to
        // the origin on screen.
        setPosition(-t.getPan().getX() * t.getScale(), -t.getPan().getY() * t.getScale());
    }

    /** The pan point of the view's transform. */
    public Vector2 getOffset() {
        // Gives the pan last passed to setTransform, or the transform's initial pan before any
        // call.
        return transform.getPan();
    }
}
