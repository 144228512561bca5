/*
 * Task event that carries a task under the fixed name newTask.
 */
package rs.core.task

class NamedTask(override val task: Task) : TaskEvent(NAME) {
    companion object {
        private val NAME = "newTask"
    }
}
