package rs.core.file;

import rs.core.task.Task;

/**
 * Loads a text. The subclass's doRun() reads it and hands it to finishLoad(), or sets it with
 * setText() and returns, or fails with errorFinish(); a run that returns without finishing ends
 * the task with the text it has, null when there was nothing (an optional file that is missing).
 */
public abstract class TextLoadTask extends Task {
    private String text;
    private boolean isOptional = false;
    private boolean manualMode = false;

    protected abstract void doRun();

    @Override
    protected void doStart() {
        // doRun may finish the task itself; a done() after that is ignored, since the task is no
        // longer running.
        doRun();
        // an error is left to its error event, which may still ask for a retry
        if (getError() == null) {
            done();
        }
    }

    public void finishLoad(String text) {
        this.text = text;
        // Finishes at once, so the done() in doStart is then ignored.
        done();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Replaces the text without finishing, e.g. null to let go of it once it has been used.
     */
    public void updateText(String text) {
        // Sets the same field as setText and never finishes the task.
        this.text = text;
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setOptional(boolean optional) {
        isOptional = optional;
    }

    public boolean isManualMode() {
        return manualMode;
    }

    public void setManualMode(boolean manual) {
        manualMode = manual;
    }
}
