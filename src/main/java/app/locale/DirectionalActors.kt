package app.locale

/**
 * The actors' side of a change of text direction: setLocaleId calls refreshAll after switching
 * right-to-left on or off, before its listeners are told.
 */
object DirectionalActors {
    /**
     * JvmStatic, so Java callers reach it as DirectionalActors.refreshAll().
     */
    @JvmStatic
    fun refreshAll() {
        // The arena's actors draw no text, so nothing of theirs depends on the text direction.
    }
}
