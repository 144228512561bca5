/*
 * Base for a tree of nodes that can be frozen with seal() and that check they are used on their
 * controller's thread. Subclasses call assertSeal() before mutating, and modifySealed() lifts that
 * check for the whole subtree during its block. Children added with addInterThreadChild inherit
 * the parent's protection, seal and modifying state.
 */
package rs.core.thread

import app.AppContext

abstract class SealableNode {

    var threadController: ThreadController?
    var isSealed = false
        private set

    var isThreadProtected = true
        get() = field
        set(flag) {
            // Cascades only to children registered at the time of the call.
            field = flag
            for (child in children) {
                child.isThreadProtected = flag
            }
        }

    private var isModifyingSealed = false
    private val children = ArrayList<SealableNode>()

    constructor() {
        threadController = AppContext.currentController() ?: AppContext.mainController()
    }

    constructor(threadController: ThreadController?) {
        this.threadController = threadController
    }

    private fun propagateSealed(isModifyingSealed: Boolean) {
        this.isModifyingSealed = isModifyingSealed
        // Each node asserts its thread as the flag spreads, so an unsealed tree must be changed on
        // its owner thread.
        assertThread()
        for (child in children) {
            child.propagateSealed(isModifyingSealed)
        }
    }

    protected fun addInterThreadChild(child: SealableNode) {
        child.isThreadProtected = isThreadProtected
        child.isSealed = isSealed
        child.propagateSealed(isModifyingSealed)
        children.add(child)
    }

    protected fun assertSeal() {
        if (isSealed && !isModifyingSealed) throw IllegalStateException("sealed")
    }

    protected fun assertThread() {
        // Skipped once sealed, when unprotected, with no controller, or when the current thread
        // has no registered controller.
        if (isThreadProtected && threadController != null && !isSealed && AppContext.currentController() != null) {
            threadController!!.assertThread()
        }
    }

    fun modifySealed(code: () -> Unit) {
        propagateSealed(true)
        code.invoke()
        propagateSealed(false)
    }

    protected fun removeInterThreadChild(child: SealableNode) {
        // check() throws IllegalStateException if the child was never added.
        check(children.remove(child))
    }

    fun seal() {
        // Children are sealed before this node.
        for (child in children) {
            child.seal()
        }
        isSealed = true
    }
}
