package action

import arena.ArenaScript
import kotlin.reflect.KClass

/**
 * The actor's queue of commands: the head command runs until it completes, then the next one
 * starts. Commands added while the queue is processing wait in a deferred list until it is done.
 * With a finish request set, the script finishes once the queue has run empty.
 */
class CommandQueue(private val script: ArenaScript) {
    val pendingCommands = ArrayList<Action>()
    val activeCommands = ArrayList<Action>()
    val deferredCommands = ArrayList<Action>()
    val finishRequest = FinishRequest()
    var isProcessing = false
        private set
    /**
     * True from the start, so the queue ticks without start being called. Only setPaused(true)
     * stops it.
     */
    private var isStarted = true

    val isEmpty: Boolean
        get() = pendingCommands.isEmpty() && activeCommands.isEmpty() && deferredCommands.isEmpty()

    /** The running command, or null. */
    val current: Action?
        get() = activeCommands.firstOrNull()

    /** The first command of [type], running or waiting, or null. */
    fun find(type: KClass<out Action>): Action? =
        (activeCommands + pendingCommands + deferredCommands).firstOrNull { type.isInstance(it) }

    fun add(cmd: Action) {
        // While the queue is blocked the command is dropped, not held for later.
        if (isBlocked) return
        pendingCommands.add(cmd)
    }

    fun push(cmd: Action) {
        if (isBlocked) return
        // Goes to the front, so it runs as soon as the current command is done.
        pendingCommands.add(0, cmd)
    }

    fun addDeferred(cmd: Action) {
        if (isBlocked) return
        deferredCommands.add(cmd)
    }

    fun addAll(index: Int, commands: List<Action>) {
        // Unlike add, push and addDeferred, this ignores isBlocked.
        pendingCommands.addAll(index, commands)
    }

    fun insert(index: Int, commands: List<Action>) = addAll(index, commands)

    fun insertAll(index: Int, commands: List<Action>) = addAll(index, commands)

    fun start() {
        isStarted = true
        process()
    }

    /** Drops every command, cancelling the running ones, and forgets a finish request. */
    fun reset() {
        // Commands are cancelled before the lists are cleared, so each still hears cancel and its
        // onFinish fires.
        cancel()
        clear()
        finishRequest.clear()
    }

    fun cancel() {
        // Iterates over copies, because finish listeners may add or remove commands.
        for (cmd in activeCommands.toList() + pendingCommands.toList() + deferredCommands.toList()) {
            cmd.cancel()
        }
    }

    fun clear() {
        activeCommands.clear()
        pendingCommands.clear()
        deferredCommands.clear()
    }

    fun tick(dt: Float) {
        if (!isStarted) return
        process()
        // A copy, as an update can complete commands or queue new ones.
        for (cmd in activeCommands.toList()) {
            if (!cmd.isFinished && !cmd.isCancelled) {
                cmd.update(dt)
            }
        }
        // The second pass starts the next command in the same tick the current one completed.
        process()
    }

    /**
     * Drops finished commands and starts the next ones until one keeps running.
     */
    fun process() {
        // A nested call, for example from a command launched below, returns at once. What it
        // queued is picked up by this loop.
        if (!isStarted || isProcessing) return
        isProcessing = true
        try {
            while (true) {
                val done = activeCommands.filter { it.isFinished || it.isCancelled }
                for (cmd in done) {
                    activeCommands.remove(cmd)
                    // Reached when isCancelled was set directly without finishing. cancel then
                    // finishes the command.
                    if (!cmd.isFinished) cmd.cancel()
                    script.onCommandDone(cmd)
                }
                // Only one command runs at a time. The next starts only after the running one is
                // removed.
                if (activeCommands.isNotEmpty()) break
                if (deferredCommands.isNotEmpty()) {
                    // Deferred commands join after those already pending.
                    pendingCommands.addAll(deferredCommands)
                    deferredCommands.clear()
                }
                if (pendingCommands.isEmpty()) break
                val cmd = pendingCommands.removeAt(0)
                if (cmd.isCancelled) {
                    // A command cancelled before it ran is finished without launch, so it never
                    // starts and gets no doFinish.
                    cmd.cancel()
                    continue
                }
                activeCommands.add(cmd)
                // A command that completes inside launch is removed on the next pass of the loop,
                // so instant commands chain within one call.
                cmd.launch(script)
            }
        } finally {
            isProcessing = false
        }
        // Deferred commands left over with nothing running get another pass.
        if (deferredCommands.isNotEmpty() && activeCommands.isEmpty()) {
            process()
            return
        }
        if (isEmpty && finishRequest.isSet && script.isRunning) {
            // The request is cleared before finish, so a finish that re-enters process cannot
            // finish the script twice.
            finishRequest.clear()
            script.finish()
        }
    }

    /** While blocked, the queue takes no new commands; those already in it still run. */
    var isBlocked = false
        private set

    fun setBlocked(value: Boolean) {
        isBlocked = value
    }

    /** A paused queue runs nothing until it is resumed. */
    fun setPaused(value: Boolean) {
        // Resuming processes at once, without waiting for the next tick.
        if (value) isStarted = false else start()
    }

    /** Every command in the queue: running, waiting, then deferred. */
    fun items(): List<Action> = activeCommands + pendingCommands + deferredCommands

    class FinishRequest {
        var isSet = false
            private set

        fun set() {
            isSet = true
        }

        fun clear() {
            isSet = false
        }
    }

    /** The type of the command running now; the base [Action] type when none runs. */
    fun currentClass(): kotlin.reflect.KClass<out Action> = current?.let { it::class } ?: Action::class
}
