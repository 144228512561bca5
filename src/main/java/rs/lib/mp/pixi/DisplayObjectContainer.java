/*
 * Keeps an ordered child list with each child's parent link and stage state in step with it.
 * Adding first takes a child out of any old container, then puts it on this stage if this
 * container is on one. Removing takes it off the stage. Disposal, stage changes and frame updates
 * pass down to the children.
 */
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

/** A display object holding children, drawn in child order (the last child on top). */
public class DisplayObjectContainer extends DisplayObject {
    private final ArrayList<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        return children;
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        // An index equal to the size is allowed and appends the child.
        if (index < 0 || index > children.size()) {
            throw new IndexOutOfBoundsException("index=" + index + ", size=" + children.size());
        }
        DisplayObjectContainer oldParent = child.parent;
        if (oldParent != null) oldParent.removeChild(child);
        // This matters when the child was already here. With [A, B, C], addChildAt(A, 3) passes
        // the check, removing A leaves size 2, and the index is clamped to 2, so A goes last.
        if (index > children.size()) index = children.size();
        children.add(index, child);
        child.parent = this;
        if (isOnStage()) child.stageAdded(getStage());
    }

    public void removeChild(DisplayObject child) {
        // A child of another container, or one already removed, is left alone.
        if (child.parent != this) return;
        if (child.isOnStage()) child.stageRemoved();
        children.remove(child);
        child.parent = null;
    }

    public void removeChildren() {
        for (DisplayObject child : new ArrayList<>(children)) removeChild(child);
    }

    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.getName())) return child;
        }
        return null;
    }

    public DisplayObject getChildByName(String name) {
        DisplayObject child = getChildByNameOrNull(name);
        if (child == null) throw new IllegalStateException("Child not found, name=" + name);
        return child;
    }

    /** Removes and disposes every child. */
    public void disposeChildren() {
        // Iterates a copy because removing changes the list. The child then has no parent, so
        // dispose() skips its own removal.
        for (DisplayObject child : new ArrayList<>(children)) {
            removeChild(child);
            child.dispose();
        }
    }

    @Override
    protected void doDispose() {
        // Each child's dispose() removes it from this list through removeChild, hence the copy.
        for (DisplayObject child : new ArrayList<>(children)) child.dispose();
        super.doDispose();
    }

    @Override
    void stageAdded(Stage stage) {
        super.stageAdded(stage);
        for (DisplayObject child : new ArrayList<>(children)) {
            if (!child.isOnStage()) child.stageAdded(stage);
        }
    }

    @Override
    void stageRemoved() {
        // Children leave the stage before this object does, the reverse of stageAdded.
        for (DisplayObject child : new ArrayList<>(children)) {
            if (child.isOnStage()) child.stageRemoved();
        }
        super.stageRemoved();
    }

    @Override
    void frameUpdate() {
        super.frameUpdate();
        // This object updates before its children, which run in child order.
        for (DisplayObject child : new ArrayList<>(children)) child.frameUpdate();
    }
}
