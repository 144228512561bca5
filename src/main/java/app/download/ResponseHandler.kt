package app.download

/**
 * Handles the bytes a ByteRequest has read, on the thread that read them.
 */
fun interface ResponseHandler {
    /**
     * A fun interface, so a Kotlin lambda can stand for it.
     */
    fun process(bytes: ByteArray)
}
