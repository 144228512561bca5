package app.download

/**
 * Told by ProgressRequestBody how far an upload has come.
 */
interface UploadProgressCallback {
    fun onStart()
    /**
     * uploaded is out of total; their ratio gives the share done.
     */
    fun onProgress(uploaded: Long, total: Long)
    fun onComplete()
}
