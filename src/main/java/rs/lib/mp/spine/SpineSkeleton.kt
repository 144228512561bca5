/*
 * Thin wrapper over a native skeleton pointer: cptr is 0 until SpineObject sets it, and every
 * method passes cptr straight to the native library. Lookups return null when the native side
 * returns a 0 pointer, and getSkin returns an empty string when the native side returns null.
 */
package rs.lib.mp.spine

import spinenative.SpineNative

/**
 * rendererHash is only handed on to the SpineBone objects that findBone creates.
 */
class SpineSkeleton(val rendererHash: Int) {
    var cptr = 0L

    fun findBone(boneName: String): SpineBone? {
        val ptr = SpineNative.get().lib().skeletonFindBone(cptr, boneName)
        if (ptr == 0L) return null
        return SpineBone(ptr, rendererHash)
    }

    fun findSkin(name: String): SpineSkin? {
        val ptr = SpineNative.get().lib().skeletonFindSkin(cptr, name)
        if (ptr == 0L) return null
        return SpineSkin(ptr, name)
    }

    fun getSkin() : String {
        return SpineNative.get().lib().skeletonGetSkin(cptr) ?: ""
    }

    fun getSlotAt(index: Int) : String {
        val slotPtrs = LongArray(getSlotCount())
        val nativeLib = SpineNative.get().lib()
        return nativeLib.skeletonGetSlotAt(cptr, index)
    }

    fun getSlotCount(): Int {
        val nativeLib = SpineNative.get().lib()
        return nativeLib.skeletonGetSlotCount(cptr)
    }

    fun hasSlot(slotName: String): Boolean {
        val nativeLib = SpineNative.get().lib()
        return nativeLib.skeletonHasSlot(cptr, slotName)
    }

    /**
     * SpineObject.isLoaded checks this on each of its three wrappers.
     */
    fun isNull(): Boolean {
        return cptr == 0L
    }

    fun setAttachment(slotName: String, attachmentName: String) {
        SpineNative.get().lib().skeletonSetAttachment(cptr, slotName, attachmentName)
    }

    fun setScaleX(scaleX: Float) {
        SpineNative.get().lib().skeletonSetScaleX(cptr, scaleX)
    }

    fun setScaleY(scaleY: Float) {
        SpineNative.get().lib().skeletonSetScaleY(cptr, scaleY)
    }

    fun setSkin(skinName: String) {
        SpineNative.get().lib().skeletonSetSkin(cptr, skinName)
    }

    fun setSkin(skin: SpineSkin) {
        SpineNative.get().lib().skeletonSetSkinObj(cptr, skin.cptr)
    }

    fun setToSetupPose() {
        SpineNative.get().lib().skeletonSetToSetupPose(cptr)
    }
}
