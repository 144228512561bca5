/*
 * Base of the app's units of work: start() runs the doStart hook, and the run ends through done(),
 * cancel() or errorFinish(), each checking the running and finished flags before calling the
 * private finish(). Errors go out as a TaskEvent on onErrorSignal, whose CompletionListener and
 * completion action choose between retry() and finishing. retranslateOnError lets a parent pass a
 * child's error event up as its own. Subclasses fill in the protected hooks, and the signals, two
 * finish callbacks and the child list let other code follow or group tasks.
 */
package rs.core.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.AppContext;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.core.MpLogger;
import rs.core.RsError;
import rs.core.event.EventLoop;
import rs.core.thread.ThreadController;

import static rs.core.MpLoggerKt.severe;

/**
 * A piece of work that starts, may report progress and label changes, and finishes once: done,
 * cancelled or with an error. It lives on the thread controller of the thread that creates it.
 * <p>
 * An error is first announced on onErrorSignal. Whoever handles the event may consume it and later
 * answer through its CompletionListener (retry or give up); when nobody consumes it, the task
 * finishes with the error as soon as the event's dispatch is complete.
 */
public abstract class Task {
    /**
     * One counter for all tasks, so each construction gets the next id, starting at 1, even when
     * tasks are built on several threads at once.
     */
    private static final AtomicInteger ourUinCounter = new AtomicInteger();

    public final EventLoop<TaskEvent> onStartSignal = new EventLoop<>();
    public final EventLoop<TaskEvent> onProgressSignal = new EventLoop<>();
    public final EventLoop<TaskEvent> onErrorSignal = new EventLoop<>();
    public final EventLoop<TaskEvent> onFinishSignal = new EventLoop<>();
    public final EventLoop<TaskEvent> onLabelChangeSignal = new EventLoop<>();

    private final int uin = ourUinCounter.incrementAndGet();
    private final ThreadController threadController;
    private final Exception constructionStack;
    private final List<Task> children = new ArrayList<>();

    private String name;
    private String label;
    private RsError error;
    private TaskEvent errorEvent;
    private Task parent;

    private boolean isRunning = false;
    private boolean isFinished = false;
    private boolean isCancelled = false;
    private boolean isDisposed = false;
    private boolean isCancellable = true;
    private boolean isProgressable = true;
    private boolean userCanRetryAfterError = false;
    private boolean userCanCancel = true;

    private int units = 0;
    private int totalUnits = 0;

    private FinishCallback onFinishCallback;
    private Function1<TaskEvent, Unit> onFinishCallbackFun;

    public interface FinishCallback {
        void onFinish(TaskEvent event);
    }

    public interface FinishListener extends FinishCallback {
    }

    public interface Listener extends FinishCallback {
    }

    public Task() {
        // The task binds to the controller of the thread that builds it, or to the main controller
        // when that thread has none; errorFinishThreadSafe and the error listener post onto it.
        ThreadController controller = AppContext.INSTANCE.currentController();
        threadController = controller != null ? controller : AppContext.INSTANCE.mainController();
        // The construction stack is captured only while MpLogger.rd is on; otherwise it is null.
        constructionStack = MpLogger.rd ? new Exception("construction stack") : null;
        name = getClass().getSimpleName();
    }

    /**
     * Calls back with isSuccess when the task has finished, at once if it has already.
     */
    public static void runWhenFinished(Task task, Function1<Boolean, Unit> callback) {
        // A finished task gets its answer at once; otherwise a once listener reads isSuccess when
        // the finish event fires, after the cancel and error flags are set.
        if (task.isFinished()) {
            callback.invoke(task.isSuccess());
            return;
        }
        task.onFinishSignal.once(e -> callback.invoke(task.isSuccess()));
    }

    /* ------------------------------------ life cycle ------------------------------------ */

    public void start() {
        // start throws while the task runs, once it has finished and after dispose, so running the
        // work again takes retry() during the run or a new task.
        if (isRunning) {
            throw new IllegalStateException("Task is running already, " + this);
        }
        if (isFinished) {
            throw new IllegalStateException("Task is finished already, " + this);
        }
        if (isDisposed) {
            throw new IllegalStateException("Task is disposed, " + this);
        }
        isRunning = true;
        // A cancel made before start only set isCancelled; this clears it along with any earlier
        // error, so the run begins not cancelled and with no error.
        isCancelled = false;
        error = null;
        errorEvent = null;
        // Start listeners are told before doStart runs, so they see isRunning true even when
        // doStart finishes the task within this call.
        onStartSignal.fire(createEvent(TaskEvent.Companion.getStartEventName()));
        doStart();
    }

    /**
     * Finishes a running task with success (unless an error is set); ignored otherwise.
     */
    public void done() {
        // Calling done() twice, or after an error or cancel has finished the task, does nothing,
        // since finish() has already cleared isRunning.
        if (!isRunning) {
            return;
        }
        finish();
    }

    public void cancel() {
        // A second cancel, or one after finishing, is ignored. Before start it only marks the
        // task; while running, doCancel runs and the task finishes as cancelled unless doCancel
        // already finished it.
        if (isFinished || isCancelled) {
            return;
        }
        isCancelled = true;
        if (!isRunning) {
            return;
        }
        doCancel();
        if (!isFinished) {
            finish();
        }
    }

    public void errorFinish(RsError error) {
        // When the task is not running the error is only logged, so a late error after cancel or
        // finish changes nothing.
        if (!isRunning) {
            severe("Task.errorFinish() skipped, the task is not running, " + this + ", error=" + error);
            return;
        }
        // already announced, when the error came from a child whose error event was passed on
        if (errorEvent != null && this.error == error) {
            // The test is by reference: only the same RsError object that retranslateOnError
            // stored along with its event finishes without a second error event.
            finish();
            return;
        }
        this.error = error;
        final TaskEvent e = createEvent(TaskEvent.Companion.getErrorEventName());
        errorEvent = e;
        // The answer may come from any thread; it is posted to this task's thread, where true
        // retries without the silent flag and false finishes with the error still set.
        e.setListener((isRetry, isContinue) -> threadController.runOnThread(() -> {
            if (isRetry) {
                retry(false);
            } else {
                finishOnError();
            }
            return Unit.INSTANCE;
        }));
        // finishOnError only finishes a running task, so if a listener cancelled or finished it
        // during the dispatch, this action does nothing.
        e.setCompletionAction(() -> {
            if (!e.isConsumed()) {
                finishOnError();
            }
        });
        onErrorSignal.fire(e);
    }

    public void errorFinishThreadSafe(RsError error) {
        threadController.runOnThread(() -> {
            errorFinish(error);
            return Unit.INSTANCE;
        });
    }

    /**
     * Passes a child's error event on as this task's own. The child's event stays pending until
     * this one has been dispatched; consuming this one consumes the child's, and the answer of
     * this one's CompletionListener goes to the child's.
     */
    public void retranslateOnError(TaskEvent childEvent) {
        Task child = childEvent.getTask();
        error = child.getError();
        final TaskEvent e = createEvent(TaskEvent.Companion.getErrorEventName());
        errorEvent = e;
        childEvent.setPendingAsyncResponseCount(childEvent.getPendingAsyncResponseCount() + 1);
        e.setCompletionAction(() -> {
            // The consumed mark is copied to the child's event before its pending count is
            // released, so the child's event already knows whether this one was handled.
            if (e.isConsumed()) {
                childEvent.markConsumed();
            }
            childEvent.releasePendingAsyncResponse();
        });
        e.setListener((isRetry, isContinue) -> {
            if (isRetry) {
                // On retry this task's copy of the error is cleared so isSuccess can hold later;
                // the retry itself is left to the child's own listener.
                error = null;
            }
            TaskEvent.CompletionListener listener = childEvent.getListener();
            if (listener != null) {
                listener.onComplete(isRetry, isContinue);
            }
        });
        onErrorSignal.fire(e);
    }

    public void retry(boolean isSilent) {
        // Acts only while running: it clears the error and its event, then doRetry, which by
        // default calls doStart again without firing onStartSignal.
        if (!isRunning) {
            return;
        }
        error = null;
        errorEvent = null;
        doRetry(isSilent);
    }

    public void progress(int current, int total) {
        // Units are stored even when the task is not progressable, so getUnits reads 3 of 10 after
        // progress(3, 10) whether or not an event went out.
        units = current;
        totalUnits = total;
        if (!isProgressable) {
            return;
        }
        TaskEvent e = createEvent(TaskEvent.Companion.getProgressEventName());
        e.setUnits(current);
        e.setTotalUnits(total);
        onProgressSignal.fire(e);
    }

    public void dispose() {
        if (isDisposed) {
            return;
        }
        isDisposed = true;
        doDispose();
    }

    private void finishOnError() {
        if (isRunning) {
            finish();
        }
    }

    private void finish() {
        // The flags change before any callback, so each sees isFinished true and isRunning false;
        // then come doFinish, the two finish callbacks, the onFinishSignal listeners and last
        // doAfterFinish, all with the same event.
        isRunning = false;
        isFinished = true;
        TaskEvent e = createEvent(TaskEvent.Companion.getFinishEventName());
        doFinish(e);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(e);
        }
        if (onFinishCallbackFun != null) {
            onFinishCallbackFun.invoke(e);
        }
        onFinishSignal.fire(e);
        doAfterFinish();
    }

    private TaskEvent createEvent(String type) {
        TaskEvent e = new TaskEvent(type);
        e.setTarget(this);
        return e;
    }

    /* ------------------------------------ hooks ------------------------------------ */

    protected void doStart() {
    }

    protected void doFinish(TaskEvent e) {
    }

    protected void doAfterFinish() {
    }

    protected void doCancel() {
    }

    protected void doRetry(boolean isSilent) {
        doStart();
    }

    protected boolean doNeed() {
        return isNeed();
    }

    protected void doDispose() {
    }

    /* ------------------------------------ tree ------------------------------------ */

    public void addChild(Task task) {
        if (!children.contains(task)) {
            children.add(task);
        }
        task.setParent(this);
    }

    public void removeChild(Task task) {
        children.remove(task);
        if (task.getParent() == this) {
            task.setParent(null);
        }
    }

    public List<Task> getChildren() {
        return children;
    }

    public Task getParent() {
        return parent;
    }

    public void setParent(Task parent) {
        this.parent = parent;
    }

    /* ------------------------------------ properties ------------------------------------ */

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        if (label == null ? this.label == null : label.equals(this.label)) {
            return;
        }
        this.label = label;
        onLabelChangeSignal.fire(createEvent(TaskEvent.Companion.getLabelChangeEventName()));
    }

    public RsError getError() {
        return error;
    }

    public void setError(RsError error) {
        this.error = error;
    }

    public TaskEvent getErrorEvent() {
        return errorEvent;
    }

    public void setErrorEvent(TaskEvent errorEvent) {
        this.errorEvent = errorEvent;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public boolean isCancellable() {
        return isCancellable;
    }

    public void setCancellable(boolean cancellable) {
        isCancellable = cancellable;
    }

    public boolean isDisposed() {
        return isDisposed;
    }

    public boolean isNeed() {
        return true;
    }

    public boolean isSuccess() {
        // A task that is still running, was cancelled or ended with an error is no success; e.g.
        // done() after an errorFinish that a handler consumed gives false.
        return isFinished && !isCancelled && error == null;
    }

    public boolean isProgressable() {
        return isProgressable;
    }

    public void setProgressable(boolean progressable) {
        isProgressable = progressable;
    }

    public int getUin() {
        return uin;
    }

    public int getUnits() {
        return units;
    }

    public int getTotalUnits() {
        return totalUnits;
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    public Exception getConstructionStack() {
        return constructionStack;
    }

    public boolean getUserCanRetryAfterError() {
        return userCanRetryAfterError;
    }

    public void setUserCanRetryAfterError(boolean value) {
        userCanRetryAfterError = value;
    }

    public boolean getUserCanCancel() {
        return userCanCancel;
    }

    public void setUserCanCancel(boolean value) {
        userCanCancel = value;
    }

    public FinishCallback getOnFinishCallback() {
        return onFinishCallback;
    }

    public void setOnFinishCallback(FinishCallback callback) {
        onFinishCallback = callback;
    }

    public Function1<TaskEvent, Unit> getOnFinishCallbackFun() {
        return onFinishCallbackFun;
    }

    public void setOnFinishCallbackFun(Function1<TaskEvent, Unit> callback) {
        onFinishCallbackFun = callback;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", name=" + name + ", uin=" + uin;
    }
}
