/*
 * A functional interface, so a lambda can supply build() and return a Task.
 */
package rs.core.task

fun interface TaskBuilder {
    fun build(): Task
}
