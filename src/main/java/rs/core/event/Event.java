package rs.core.event;

/**
 * A value sent through an EventLoop. Once every listener has had it, the loop marks it dispatched
 * and calls doDispatchComplete().
 */
public class Event {
    private final String type;
    private Object target;

    /**
     * Set by the EventLoop when the dispatch to all listeners has ended.
     */
    protected boolean myIsDispatched = false;

    public Event(String type) {
        this.type = type;
    }

    public static String defaultType() {
        return "event";
    }

    public String getType() {
        return type;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        // Task sets itself here on every event it creates.
        this.target = target;
    }

    /**
     * Called once the dispatch to all listeners has ended.
     */
    public void doDispatchComplete() {
    }

    /**
     * Package-private: only EventLoop calls it, after the last listener has run.
     */
    void onDispatched() {
        myIsDispatched = true;
        doDispatchComplete();
    }

    @Override
    public String toString() {
        return "Event, type=" + type;
    }
}
