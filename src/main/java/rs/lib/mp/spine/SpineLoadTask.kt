/*
 * Loads a Spine skeleton (its atlas, skeleton files and texture) on the renderer's thread as a
 * composite task, or reuses the result of an earlier task with the same hash. doInit registers
 * this task in the manager's repo under its hash. If a live earlier task exists, it copies that
 * task's object, waiting through a NoopTask child when that task is unfinished. Otherwise it
 * starts a child composite of file and texture loads, and onFinishCallbackF checks the data,
 * builds a SpineObject and hands it to spineObjectReady. spineObjectReady runs the native loader
 * and adds its timing to the shared companion counters.
 */
package rs.lib.mp.spine

import app.AppContext
import logging.ErrorLogger
import fileio.BinaryFileLoadTask
import fileio.BinaryFileLoader
import rs.core.debug
import rs.core.severe
import rs.core.task.CompositeTask
import rs.core.task.NoopTask
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.TextureResource
import spinenative.SpinePlatform

class SpineLoadTask(
    var renderer: PixiRenderer,
    private val spineManager: RsSpineManager,
    var folder: String,
    var atlasPath: String,
    var skelPaths: Array<String>,
) : CompositeTask() {
    var spineObject: SpineObject? = null
    lateinit var textureTask: TextureResource

    /**
     * Computed once at construction, so later changes to atlasPath or skelPaths do not change the
     * repo key.
     */
    val hash = SpineObject.getHash(spineManager.pointer, this.atlasPath, this.skelPaths.toList())


    /**
     * Defaults to atlasPath and is read only in doInit, so a different texture name must be set
     * before the task starts.
     */
    var texturePath: String = this.atlasPath

    /**
     * Stores the object before native loading, keeps the returned handle on it, then adds the
     * elapsed time to the counters shared by all instances.
     */
    private fun spineObjectReady(spineObject: SpineObject) {
        this.spineObject = spineObject
        val t1 = AppContext.now()
        // The loader fills these three slots with the skeleton, state and state data pointers,
        // which afterLoaded reads.
        var loadTimes = longArrayOf(0, 0, 0)
        spineObject.skeletonHandle = SpinePlatform.get().skeletonLoader.loadSkeleton(
            renderer.hashCode(),
            spineManager.pointer,
            atlasPath,
            skelPaths,
            spineObject.atlasData,
            spineObject.skeletonsData?.toTypedArray(),
            loadTimes
        )
        spineObject.afterLoaded(loadTimes)
        val t2 = AppContext.now()
        skeletonLoadCounter++
        skeletonLoadTotalMs += (t2 - t1)
        debug("skeletons loaded=${skeletonLoadCounter}, total ms=$skeletonLoadTotalMs")

    }

    override fun doAfterFinish() {
        super.doAfterFinish()
        debug("[${renderer.name}] SpineLoadTask.doFinish(), skel=${skelPaths[0]}")
    }

    override fun doInit() {
        renderer.threadController.runOnThread {
            debug("[${renderer.name}] SpineLoadTask.doInit(mgr=${spineManager.pointer}) skel=${skelPaths[0]}")
            val oldTask = spineManager.spineObjectRepo.findTask(hash)
            spineManager.spineObjectRepo.addTask(hash, this)
            // A cancelled earlier task counts as absent. This task has already replaced it in the
            // repo, so later tasks with the same hash find this one.
            if (oldTask == null||oldTask.isCancelled) {
            } else {
                // Another task loads the same skeleton, reuse its result
                if (oldTask.isFinished) {
                    spineObjectReady(checkNotNull(oldTask.spineObject).copy())
                } else {
                    // This child keeps the composite from finishing until the earlier task
                    // reports. If that task was cancelled, this one cancels too.
                    var waitTask = NoopTask()
                    add(waitTask)
                    waitTask.start()
                    oldTask.onFinishSignal.once {
                        if (oldTask.isCancelled) {
                            cancel()
                            return@once
                        }
                        spineObjectReady(checkNotNull(oldTask.spineObject).copy())
                        waitTask.done()
                    }
                    return@runOnThread
                }
                return@runOnThread
            }
            // A zip is addressed as name plus colon, a folder with a slash: folder "a.zip" and
            // atlasPath "hero" give "a.zip:hero.atlas".
            var dirPath = if (folder.endsWith(".zip")) folder + ":" else "$folder/"
            var loadFilesTask = CompositeTask()
            // Child order is relied on later: the atlas is at index 0, skeletons at 1 to n, and
            // the texture is last.
            loadFilesTask.add(BinaryFileLoader.createTask("$dirPath$atlasPath.atlas"))
            for (skelPath in skelPaths) {
                loadFilesTask.add(BinaryFileLoader.createTask("$dirPath$skelPath"))
            }
            textureTask = renderer.textureManager.loadTexture(renderer, "$dirPath$texturePath.png", 12)
            loadFilesTask.add(textureTask)

            // Heard before this task hears its child finish (listeners run in the order added), so
            // the spine object is set, or this task cancelled, before this task finishes.
            loadFilesTask.onFinishSignal.once { onFinishCallbackF(loadFilesTask) }

            add(loadFilesTask)

            loadFilesTask.start()
        }
    }

    /**
     * A cancelled or failed load removes the hash so no later task reuses it. A failure without
     * cancellation just returns.
     */
    private fun onFinishCallbackF(task: CompositeTask) {
        if (task.isCancelled) {
            spineManager.spineObjectRepo.removeTask(hash)
            cancel()
            return
        } else if (!task.isSuccess) {
            spineManager.spineObjectRepo.removeTask(hash)
            return
        }
        if (!task.isFinished) {
            ErrorLogger.logException(IllegalStateException("Spine task is not finished"))
            cancel()
            return
        }
        if (renderer.threadController.isShutdown()) {
            ErrorLogger.logException(IllegalStateException("Renderer disposed already unexpectedly"))
            cancel()
            return
        }
        var atlasData: ByteArray? = null
        var skelData: ByteArray? = null
        var atlasTask = task.children[0] as BinaryFileLoadTask
        atlasData = atlasTask.data
        var skelDataList = ArrayList<ByteArray>()
        // Stops at the first child that is not a binary load, which is the texture. With two
        // skeleton paths, children 1 and 2 map to skelPaths[0] and [1].
        for (i in 1 until task.children.size) {
            if (task.children[i] is BinaryFileLoadTask) {
                var skelTask = task.children[i] as BinaryFileLoadTask
                skelData = skelTask.data
                if (skelData == null) {
                    severe("[${renderer.name}] SpineLoadTask.doInit() Data read failed for: " + skelPaths[i - 1])
                    cancel()
                    return
                } else if (skelData.size <= 16) {
                    severe("[${renderer.name}] SpineLoadTask.doInit() Data is too small for: " + skelPaths[i - 1])
                    cancel()
                    return
                }
                skelDataList.add(skelData)
            } else {
                break
            }
        }
        var spineObject  = SpineObject(renderer, spineManager, atlasPath, skelPaths.toList(), atlasData, skelDataList)
        spineObject.texture = textureTask.texture
        spineObjectReady(spineObject)
    }

    companion object {

        /**
         * Totals summed over every instance, not per task.
         */
        var skeletonLoadCounter: Long = 0L
        var skeletonLoadTotalMs: Long = 0L

    }
}
