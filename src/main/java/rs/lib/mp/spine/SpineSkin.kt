/*
 * Holds a native skin pointer and its name; SpineSkeleton.setSkin passes the pointer on.
 */
package rs.lib.mp.spine

open class SpineSkin(val cptr: Long, val name: String)
