package ui

import kotlin.coroutines.CoroutineContext

/**
 * The coroutine context a thread controller hands out for its thread.
 */
typealias IdleActivity = CoroutineContext
