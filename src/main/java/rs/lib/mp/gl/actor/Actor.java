package rs.lib.mp.gl.actor;

import rs.core.event.EventLoop;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * A display object with a place in the world (x, y up, z depth) and a script that it runs each
 * frame. Its content is the display object that shows it. Written in Java so that callers can use
 * both worldX and getWorldX().
 */
public class Actor extends DisplayObjectContainer {
    private float worldX;
    private float worldY;
    private float worldZ;
    private DisplayObject content;
    private ActorScript script;

    /** Fired when the actor leaves its world (exited()). */
    public final EventLoop<Actor2dEvent> onExit = new EventLoop<>();

    public Actor() {
        // Every actor gets frame updates from the start. This lets doFrameUpdate tick its script
        // each frame without the caller turning updates on.
        setFrameUpdateEnabled(true);
    }

    public Actor(DisplayObject content) {
        this();
        setContent(content);
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float worldX) {
        this.worldX = worldX;
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float worldY) {
        this.worldY = worldY;
    }

    public float getWorldZ() {
        return worldZ;
    }

    public void setWorldZ(float worldZ) {
        this.worldZ = worldZ;
    }

    public DisplayObject getContent() {
        return content;
    }

    /** The display object shown for this actor; it becomes this actor's child. */
    public void setContent(DisplayObject content) {
        // Setting the same content again does nothing. Removing it and adding it again would move
        // it to the last child, on top.
        if (this.content == content) return;
        // The old content leaves the display list but is not disposed; whoever set it still owns
        // it.
        if (this.content != null) removeChild(this.content);
        this.content = content;
        if (content != null) addChild(content);
    }

    public DisplayObjectContainer requireParent() {
        DisplayObjectContainer parent = getParent();
        if (parent == null) throw new IllegalStateException("Actor has no parent, name=" + getName());
        return parent;
    }

    public ActorScript getScript() {
        return script;
    }

    /** Runs the script on this actor, after finishing the one it ran before. */
    public void runScript(ActorScript script) {
        ActorScript old = this.script;
        // A different running script is cancelled, so its onFinish fires before the new one
        // starts. Passing the running script itself does not cancel it, and start() then throws.
        if (old != null && old != script && old.isRunning()) old.cancel();
        this.script = script;
        // A null script stops the old one and leaves the actor with no script.
        if (script == null) return;
        script.setActor(this);
        script.start();
    }

    public void setScript(ActorScript script) {
        runScript(script);
    }

    /** The actor left its world: listeners of onExit hear it. */
    public void exited() {
        onExit.dispatch(new Actor2dEvent(Actor2dEvent.EXIT, this));
    }

    @Override
    protected void doFrameUpdate() {
        ActorScript s = script;
        // The script only advances while it runs. The script and the actor both get the ticker's
        // delta for this frame, so they move by the same step.
        if (s != null && s.isRunning()) s.tick(getRenderer().getTicker().getDeltaMs());
        tick(getRenderer().getTicker().getDeltaMs());
    }

    /** Each frame, after the script's tick. */
    protected void tick(long deltaMs) {
    }

    @Override
    protected void doDispose() {
        ActorScript s = script;
        // The script is cancelled before the display object is torn down, so onFinish listeners
        // still see a live actor.
        if (s != null && s.isRunning()) s.cancel();
        script = null;
        super.doDispose();
    }
}
