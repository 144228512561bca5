/*
 * Task whose start step does nothing.
 */
package rs.core.task

class NoopTask(option: Option? = null) : Task() {
    override fun doStart() {
    }

    interface Option

}
