/*
 * Keeps the in-memory ShowcaseModel and moves it to and from the database through tasks on the
 * worker thread. readShowcaseDatabase starts a ReadTask, which reads the showcase row and its
 * group rows in one transaction and then posts the update of showcaseModel to the main thread.
 * writeAsync copies the model into row objects on the calling thread, and WriteTask then replaces
 * every stored row in one transaction. requestLoadShowcaseTask starts a LoadShowcaseTask with this
 * repository as its host. The two task fields keep a second read or load from starting while one
 * is still tracked.
 */
package yo.lib.mp.model.landscape.showcase

import database.AppDatabase
import logging.ErrorLogger
import kotlinx.serialization.SerializationException
import rs.core.event.EventLoop
import rs.core.RsError
import rs.core.json.JsonHelper
import rs.core.log
import rs.core.severe
import rs.core.task.ScopedTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import app.AppContext
import app.landscape.db.LandscapeGroup
import app.landscape.db.LandscapeShowcase
import arena.ArenaContext
import app.localtime.TimeUtils
import yo.lib.mp.model.landscape.LoadShowcaseTask

/**
 * Handles showcase information storage and retrieval.
 */
class LandscapeShowcaseRepository {
    /**
     * Dispatched with the ReadTask after readShowcaseTask has been cleared, so a listener may
     * start a new read. The model update is posted to the main thread on its own and is not
     * ordered against this dispatch.
     */
    @JvmField
    val onReadShowcaseFinished: EventLoop<Task> = EventLoop()

    /**
     * Dispatched with the finished LoadShowcaseTask after loadShowcaseTask is cleared, so
     * isShowcaseLoading already reads false inside listeners.
     */
    @JvmField
    val onShowcaseLoadFinished: EventLoop<Task> = EventLoop()

    /**
     * Set as the onFinishCallback of every LoadShowcaseTask that requestLoadShowcaseTask starts.
     */
    private val onLoadTaskFinished: Task.Listener = object : Task.Listener {
        override fun onFinish(e: TaskEvent) {
            log("$LOG_TAG::LoadShowcaseTask: finished")
            loadShowcaseTask = null
            val task = e.task
            onShowcaseLoadFinished.dispatch(task)
        }
    }

    /**
     * Outside code cannot assign it. ReadTask fills it in place and swaps in a new empty
     * ShowcaseModel only when stored JSON fails to deserialize.
     */
    var showcaseModel = ShowcaseModel()
        private set

    /**
     * Each field is non-null from the start of its task until that task's finish handler runs, and
     * this is the guard against duplicate starts.
     */
    private var readShowcaseTask: ReadTask? = null
    private var loadShowcaseTask: LoadShowcaseTask? = null

    fun readShowcaseDatabase() {
        ArenaContext.assertMainThread()
        if (readShowcaseTask != null) {
            log(LOG_TAG, "readShowcaseDatabase: already running ...")
            return // if already running do not trigger again
        }
        val task = ReadTask(this)
        readShowcaseTask = task
        // The field is cleared before the dispatch so that a listener calling readShowcaseDatabase
        // is not turned away as a duplicate.
        task.onFinishSignal.addListener { _ ->
            log("$LOG_TAG::ReadTask", "finished")
            readShowcaseTask = null
            onReadShowcaseFinished.dispatch(task)
        }
        task.start()
    }

    val isShowcaseLoading: Boolean
        get() {
            ArenaContext.assertMainThread()
            return loadShowcaseTask != null
        }

    /**
     * A model with no groups is logged as an error and saved all the same.
     */
    fun writeAsync() {
        ArenaContext.assertMainThread()
        if (showcaseModel.groups.isEmpty()) {
            ErrorLogger.logError(IllegalStateException("Showcase with NO groups is going to be saved"))
        }
        // WriteTask builds its rows in its init block, here on the main thread, so model changes
        // made after this call do not reach this write.
        WriteTask().start()
    }

    /**
     * Upserts one group row without deleting other rows. Unlike WriteTask, it reads
     * group.localModel and showcaseModel.id on the worker thread when the task runs, not at call
     * time.
     */
    fun writeGroupAsync(group: GroupModel) {
        ArenaContext.assertMainThread()
        object : ScopedTask(AppContext.workerThread()) {
            override fun doRun() {
                log("$LOG_TAG", "writeGroupAsync: doRun")
                // update local json
                val json = JsonHelper.toJsonString(group.localModel.toJson())
                AppDatabase.database().groupQueries()
                    .insertOrReplaceGroup(
                        group.groupId,
                        showcaseModel.id,
                        "",
                        json
                    )
            }
        }.start()
    }

    @JvmOverloads
    fun requestLoadShowcaseTask(forceVersionCheck: Boolean = false) {
        ArenaContext.assertMainThread()
        log(LOG_TAG, "requestShowcaseTask(): forceVersionCheck=" + forceVersionCheck)
        // A tracked task that has stopped running is treated as a broken state and throws
        // IllegalStateException instead of starting a replacement.
        loadShowcaseTask?.let {
            if (!it.isRunning) {
                throw IllegalStateException("RequestShowcaseTask is not running unexpectedly")
            }
            return // already running
        }
        val task = LoadShowcaseTask(this)
        // forceVersionCheck must be set before start() so that the run sees it.
        task.forceVersionCheck = forceVersionCheck
        loadShowcaseTask = task
        task.onFinishCallback = onLoadTaskFinished
        task.start()
    }

    /**
     * Must be called on the worker thread. Both deletes share one transaction, so group rows and
     * the showcase row are removed together or not at all.
     */
    fun deleteShowcaseRecords() {
        log(LOG_TAG, "deleteShowcaseRecords")
        ArenaContext.assertWorkerThread()
        AppDatabase.database().transaction {
            AppDatabase.database().groupQueries().deleteGroups()
            AppDatabase.database().showcaseQueries().deleteShowcase()
        }
    }

    private class ReadTask(val host: LandscapeShowcaseRepository) :
        ScopedTask(AppContext.workerThread()) {

        override fun doRun() {
            log("$LOG_TAG::ReadTask", "doRun")
            var showcaseEntity: LandscapeShowcase? = null
            var groupEntities: List<LandscapeGroup>? = null
            // Reading both tables in one transaction keeps the showcase row and the group rows
            // from different writes from being mixed.
            AppDatabase.database().transaction {
                try {
                    val list = AppDatabase.database().showcaseQueries()
                        .getShowcase()
                        .executeAsList()
                    // With no stored showcase, showcaseEntity stays null and the posted lambda
                    // leaves showcaseModel untouched.
                    if (list.isEmpty()) return@transaction
                    // Only the first showcase row is used. WriteTask clears the table before
                    // inserting, so it holds at most one row from that path.
                    showcaseEntity = list[0]
                    groupEntities = AppDatabase.database().groupQueries().getGroups()
                        .executeAsList()
                } catch (e: Exception) {
                    // A failed read leaves the model as it was and ends the task in the error.
                    showcaseEntity = null
                    errorFinish(RsError(e, e.message))
                }
            }
            // showcaseModel is changed only on the main thread, the thread its other users assert.
            AppContext.mainThread().postLambda {
                try {
                    showcaseEntity?.let {
                        // groupEntities is assigned whenever showcaseEntity is non-null, so
                        // checkNotNull holds on this path.
                        host.showcaseModel.read(it, checkNotNull(groupEntities))
                    }
                } catch (e: SerializationException) {
                    ErrorLogger.logError(e)
                    severe(e.toString())

                    log(LOG_TAG, "doRun: resetting current model")
                    host.showcaseModel = ShowcaseModel()
                }
            }
        }
    }

    /**
     * This is an inner class because its init reads the outer showcaseModel. It must be built on
     * the thread that owns that model.
     */
    inner class WriteTask : ScopedTask(AppContext.workerThread()) {
        private val showcaseEntity: LandscapeShowcase
        private val groupEntities = ArrayList<LandscapeGroup>()

        init {
            val model = showcaseModel
            showcaseEntity = LandscapeShowcase(
                id = model.id,
                timestamp = checkNotNull(TimeUtils.formatIsoDateTime(model.timestamp)),
                groupCount = model.groupCount,
                viewCount = 0,
                versionCheckTimestamp = model.versionCheckTimestamp,
                serverJsonString = model.serverJsonString
            )

            // One row is made per group, holding only its local JSON. The row id is 0L and the
            // third column is an empty string.
            for (groupModel in model.groups) {
                val localJson = groupModel.localModel.toJson()
                val json = JsonHelper.toJsonString(localJson)
                groupEntities.add(
                    LandscapeGroup(
                        0L,
                        groupModel.groupId,
                        showcaseModel.id,
                        "",
                        json
                    )
                )
            }
        }

        override fun doRun() {
            AppDatabase.database().transaction {
                val showcaseQueries = AppDatabase.database().showcaseQueries()
                val groupQueries = AppDatabase.database().groupQueries()

                // Delete existing records using queries
                showcaseQueries.deleteShowcase()
                groupQueries.deleteGroups()

                // Save the showcase and its groups using queries
                showcaseQueries.insertOrReplaceShowcase(
                    id = showcaseEntity.id,
                    timestamp = showcaseEntity.timestamp,
                    groupCount = showcaseEntity.groupCount,
                    isFirstLoad = 0,
                    versionCheckTimestamp = showcaseEntity.versionCheckTimestamp,
                    serverJson = showcaseEntity.serverJsonString
                )
                for (entity in groupEntities) {
                    groupQueries.insertOrReplaceGroup(
                        entity.groupId,
                        entity.showcaseId,
                        "",
                        entity.localJson
                    )
                }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "LandscapeShowcaseRepository"
    }
}
