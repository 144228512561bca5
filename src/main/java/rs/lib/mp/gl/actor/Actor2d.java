package rs.lib.mp.gl.actor;

import rs.core.event.EventLoop;
import rs.lib.mp.pixi.DisplayObject;

/**
 * An actor seen from the side, facing a direction: 1 left, 2 right (3 up, 4 down when it changes
 * level); 0 is none.
 */
public class Actor2d extends Actor {
    /**
     * The actor starts out facing right (2).
     */
    private int direction = 2;

    public final EventLoop<Actor2dEvent> onDirectionChange = new EventLoop<>();

    public Actor2d() {
    }

    public Actor2d(DisplayObject content) {
        super(content);
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        // Nothing is dispatched when the direction is unchanged, so listeners hear only real
        // turns.
        if (this.direction == direction) return;
        this.direction = direction;
        onDirectionChange.dispatch(new Actor2dEvent(Actor2dEvent.DIRECTION_CHANGE, this));
    }
}
