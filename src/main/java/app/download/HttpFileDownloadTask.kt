/*
 * Downloads a URL to a file in a destination directory by streaming the body into a sibling
 * ".download" temp file and renaming it to the final name when the stream ends. doStart or doRetry
 * creates a Main-dispatcher scope, and startDownload launches the work in it, switching to
 * Dispatchers.IO for file and network work and back to Main for each progress report. Any
 * exception thrown in that coroutine, including a non-2xx response, reaches DownloadErrorHandler,
 * which ends the task through errorFinish. releaseJob cancels the scope so that each retry
 * launches in a fresh one.
 */
package app.download

import app.analytics.Analytics
import app.locale.LocalizedStrings
import java.io.File
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okio.buffer
import okio.sink
import rs.core.MpLogger
import rs.core.RsError
import rs.core.file.FilePath
import rs.core.debug
import rs.core.task.TaskEvent

class HttpFileDownloadTask(url: String, destinationPath: String) : DownloadTask(url, destinationPath) {

	private var request: Request? = null

	private var scope: CoroutineScope? = null
	private var job: Job? = null

	/**
	 * Fixed at construction and may be null; then buildUrl receives a null current URL and no
	 * finish is reported.
	 */
	private val listener: DomainChecker? =
			DomainChecker.current()?.start("AndroidHttpFileDownloadTask, initial-url=$url")

	/**
	 * Cancelling the scope also cancels the download coroutine running in it. Both references are
	 * cleared, so a new scope must be created before the next launch.
	 */
	private fun releaseJob() {
		val scope = this.scope
		if (scope != null) {
			scope.cancel()
			job = null
			this.scope = null
		}
	}

	private fun startDownload(manual: Boolean) {
		// While the lock is set, the task fails at once through errorFinish without touching the
		// network or any files.
		if (InternetLock.isLocked()) {
			with(RsError("internetAccessLocked", LocalizedStrings.getString("Update error"))) {
				setDetails("InternetLock activated")
				errorFinish(this)
			}
			return
		}

		val currentUrl = listener?.currentUrl()
		// url is reassigned before anything reads it, so the file name, the rate-limiter record
		// and the request all use the rebuilt address.
		domainUrlProvider?.let {
			url = it.buildUrl(currentUrl)
		}

		val handler = DownloadErrorHandler(CoroutineExceptionHandler, this)

		// If neither doStart nor doRetry has set scope, nothing is launched and job stays null.
		this.job = scope?.launch(handler) {

			val destinationDir = File(destinationPath)
			var destination: File? = null
			var temp: File? = null
			withContext(Dispatchers.IO) {
				destinationDir.mkdirs()
				val fileName = UrlUtils.fileNameFromUri(uri = url)
				destination = File(destinationDir, fileName)
				// The temp file sits beside the target, so report.pdf becomes report.pdf.download.
				// Any leftover from an earlier attempt is deleted first.
				temp = File(destinationDir, "${destination!!.name}.download")
				if (temp!!.exists()) {
					temp!!.delete()
				}
			}

			val metrika = HashMap<String, String>()
			metrika["name"] = destination!!.name
			Analytics.logEvent("download_file", metrika)
			debug("HttpDownload", "download_file, path=${destination!!.path}")

			RequestRateLimiter.recordRequest(url, constructionStack, name, manual)

			val builder = Request.Builder()
					.url(url)
					.addHeader("Cache-Control", "no-cache")
			if (manual) {
				builder.addHeader("manual", "true")
			}
			val request = builder.build()
			this@HttpFileDownloadTask.request = request

			withContext(Dispatchers.IO) {
				debug("HttpDownload", "performing request $url")
				HttpClientHolder.client
						.newCall(request)
						.execute()
						.use { response ->
							debug("HttpDownload", "performing response=$response $url")
							// Non-2xx responses are closed and thrown, and reach DownloadErrorHandler
							// like network failures.
							if (!response.isSuccessful) {
								throw IOException("Error response code ${response.code}")
							}
							response.body.let { body ->
								if (body != null) {
									val length = body.contentLength()
									val source = body.source()
									// Each read pulls up to DEFAULT_BUFFER_SIZE bytes into the
									// sink's buffer, and emitCompleteSegments writes the full
									// segments to disk. This keeps memory bounded until read
									// returns -1 at end of stream.
									temp!!.sink(false).buffer().use { sink ->
										val bufferedSink = sink.buffer
										var bytesReadAll = 0L
										var bytesRead: Long = source.read(bufferedSink, DEFAULT_BUFFER_SIZE.toLong())
										while (bytesRead != -1L) {
											sink.emitCompleteSegments()
											bytesReadAll += bytesRead
											// Integer percent, capped at 100. With 5000 of 20000 bytes
											// read it is 25; an unknown length of -1 stays at 0.
											val limit = if (length > 0) (bytesReadAll * 100 / length).toInt().coerceAtMost(100) else 0
											// Progress is posted on the main thread after every
											// chunk, and the IO loop suspends until each post
											// finishes.
											withContext(Dispatchers.Main) {
												if (MpLogger.rd) {
													debug("HttpDownload", "downloadProgress: $limit of 100 for $url")
												}
												this@HttpFileDownloadTask.progress(limit, 100)
											}
											bytesRead = source.read(bufferedSink, DEFAULT_BUFFER_SIZE.toLong())
										}
										// Writes out the partial segment still in the buffer
										// before use closes the sink.
										sink.flush()
										source.close()
									}
								}
							}
						}
			}

			debug("HttpDownload", "onDownloadComplete(), uri=$url")

			// A cancelled task keeps its temp file and neither renames it nor reports a result.
			if (isCancelled) {
				return@launch
			}

			// renameTo returns false instead of throwing, so a failed rename is handled below
			// rather than by DownloadErrorHandler.
			val renamed = temp!!.renameTo(destination)

			// resultFile is assigned even when the rename failed.
			resultFile = FilePath(destination!!.absolutePath)

			// Download complete. Let us inform the app.

			if (renamed) {
				handleSuccess()
			} else {
				debug("HttpDownload", "downloadFile: ERROR renaming ${temp!!.absolutePath} to ${destination!!.absolutePath}")
				errorFinish(RsError("error", LocalizedStrings.getString("Error"), "Error saving download file"))
			}
		}
	}

	private fun handleSuccess() {
		val file = checkNotNull(resultFile)
		debug("HttpDownload", "Download success, file path=${file.getPath()}, exists=${file.exists()}")
		done()
	}

	class DownloadErrorHandler(key: CoroutineExceptionHandler.Key, val task: HttpFileDownloadTask) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

		/**
		 * Handles uncaught exceptions from the launched coroutine. The current connection state
		 * selects loadError or noConnection, and task.error is passed as the second RsError
		 * argument.
		 */
		override fun handleException(context: CoroutineContext, e: Throwable) {
			debug("HttpDownload", "onDownloadError(), error=$e, uri=${task.url}")

			val message: String
			val errorId: String
			if (NetworkState.isConnected()) {
				message = LocalizedStrings.getString("Network error")
				errorId = "loadError"
			} else {
				message = LocalizedStrings.getString("No connection")
				errorId = "noConnection"
			}
			val error = RsError(errorId, task.error, message)
			error.setDetails("url=${task.url}")
			task.errorFinish(error)
		}
	}

	override fun doStart() {
		// A fresh scope is created for every start.
		this.scope = CoroutineScope(Dispatchers.Main)
		startDownload(manual)
	}

	override fun doRetry(manual: Boolean) {
		error = null
		// Cancels the previous attempt's coroutine before a new scope and launch replace it.
		releaseJob()
		this.scope = CoroutineScope(Dispatchers.Main)
		startDownload(manual)
	}

	override fun doFinish(e: TaskEvent) {
		// Reports the final outcome to the domain checker, then cancels the scope.
		listener?.finish(success = isSuccess, error = error)
		releaseJob()
	}

	/**
	 * The domain checker is told of the failure before the base class handles it.
	 */
	override fun errorFinish(error: RsError) {
		listener?.finish(success = false, error = error)
		super.errorFinish(error)
	}

	companion object
}
