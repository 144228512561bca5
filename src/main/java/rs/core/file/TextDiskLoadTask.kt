package rs.core.file

import app.core.ContextProvider
import logging.ErrorLogger
import app.locale.LocalizedStrings
import rs.core.RsError
import rs.core.debug
import rs.core.severe
import java.io.File
import java.io.IOException

open class TextDiskLoadTask(private val path: String) : TextLoadTask() {
    private var file: File? = null
    private var assetsPath: String? = null

    public override fun doRun() {
        var ioException: IOException? = null
        if (path.startsWith("cache://")) {
            val cachePath = path.removePrefix("cache://")
            val context = ContextProvider.getContext()
            file = File(context.cacheDir.toString() + "/" + cachePath)
        } else if (path.startsWith("assets://")) {
            assetsPath = path.removePrefix("assets://")
        } else {
            file = File(path)
        }
        val diskFile = file
        if(diskFile != null) {
            // Optional missing files return here before any read, without calling onTextLoaded or
            // errorFinish.
            if (isOptional && ! diskFile.exists()) {
                return
            }
        }

        try {
            assetsPath?.let {
                debug("TextDiskLoadTask","run: " + it)
                val inputStream = ContextProvider.getContext().getAssets().open(it)
                try {
                    // Read to the end: available() may report fewer bytes than the asset holds.
                    val buffer = inputStream.readBytes()
                    // Text is delivered before the stream is closed, so a close failure still
                    // reports an error after onTextLoaded ran; a failed read closes it too.
                    onTextLoaded(String(buffer))
                } finally {
                    try {
                        inputStream.close()
                    } catch (ex: IOException) {
                        ioException = ex
                        ErrorLogger.logException(ex)
                    }
                }

            } ?: run{
                file?.let { aFile ->
                    debug("TextDiskLoadTask", "run: " + aFile.absolutePath)
                    if (! aFile.exists()) {
                        if(isOptional) {
                            return
                        }

                        errorFinish(RsError("error", LocalizedStrings.getString("Error"), null))
                        return

                    }
                    // A null from readOrNull is reported as a generic localized error with no
                    // detail.
                    val text = TextFiles.readOrNull(aFile) ?: run {
                        errorFinish(RsError("error", LocalizedStrings.getString("Error")))
                        return
                    }
                    onTextLoaded(text)
                }
            }
        } catch (ex: IOException) {
            ioException = ex
            severe("Failed loading json, path: ${assetsPath}, e...\n$ioException".trimIndent())
        }

        // Set by either a read failure or a close failure, so one errorFinish covers both.
        ioException?.let {
            errorFinish(RsError("error", LocalizedStrings.getString("Error"), ioException!!.message))
        }
    }

    /**
     * Subclasses can parse or transform the text before, or instead of, finishing.
     */
    protected open fun onTextLoaded(text: String) {
       finishLoad(text)
    }

    override fun toString(): String {
        return "TextDiskLoadTask, assetsPath=" + assetsPath
    }

    companion object
}
