/*
 * Reference-counts Spine load tasks by hash. addTask stores the first task for a hash with count
 * 1, and later adds only raise the count; removeTask lowers it. dispose reports any count still
 * above zero and then disposes each stored task's texture. With DISPOSE_LAST_TASK false, entries
 * are never removed, and textures are released only in dispose.
 */
package rs.lib.mp.spine

import logging.ErrorLogger
import rs.core.log

class SpineObjectRepo {
    companion object {
        val DISPOSE_LAST_TASK = false
    }

    private var loadTasks = mutableMapOf<UInt, Pair<Int, SpineLoadTask>>()

    /**
     * Only successful tasks have a texture to release; checkNotNull throws if a successful task
     * has none.
     */
    private fun disposeMasterTask(task: SpineLoadTask) {
        if (task.isSuccess) {
            val textureTask = checkNotNull(task.textureTask.texture)
            textureTask.dispose()
        }
    }

    fun addTask(hash: UInt, task: SpineLoadTask) {
        log("SpineObjectRepo.addTask(), hash=" + hash.toString() + ", task.folder=" + task.folder)
        var p = loadTasks[hash]
        // A repeat add keeps the first task and ignores the new one, so adding twice gives (2,
        // firstTask).
        if (p != null) {
            p = Pair(p.first + 1, p.second)
        } else {
            p = Pair(1, task)
        }

        loadTasks[hash] = p
    }

    fun dispose() {
        for (hash in loadTasks.keys) {
            val p = loadTasks[hash]
            val counter = p!!.first
            val masterTask = p.second
            if (counter != 0) {
                ErrorLogger.setLong("hash", hash.toLong())
                ErrorLogger.setString("task.folder", p.second.folder)
                ErrorLogger.setString("texturePath", p.second.texturePath)
                ErrorLogger.setString("skelPaths", p.second.skelPaths.joinToString())
                ErrorLogger.report("counter is not 0")
            }

            disposeMasterTask(masterTask)
        }
    }

    fun findTask(hash: UInt): SpineLoadTask? {
        val p = loadTasks[hash]
        return p?.second
    }

    fun removeTask(hash: UInt) {
        var p = loadTasks[hash]
        log("SpineObjectRepo.removeTask(), hash=" + hash.toString() + ", task.folder=" + p?.second?.folder + ", skelPaths==" + p?.second?.skelPaths?.joinToString())
        if (p == null) return

        if (DISPOSE_LAST_TASK) {
            if (p.first == 1) {
                disposeMasterTask(p.second)
                loadTasks.remove(hash)
                return
            } else if (p.first <= 1) {
                throw IllegalStateException("unexpected p.first=" + p.first)
            }
        }

        // Calling removeTask on an entry whose count is already 0 throws, so counts never go below
        // 0.
        if (p.first <= 0) {
            throw IllegalStateException("unexpected counter=" + p.first)
        }

        p = Pair(p.first - 1, p.second)
        loadTasks[hash] = p
    }
}
