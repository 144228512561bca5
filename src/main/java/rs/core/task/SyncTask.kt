package rs.core.task

/**
 * A task that finishes within start(), so the next one can start right after it.
 */
abstract class SyncTask : Task()
