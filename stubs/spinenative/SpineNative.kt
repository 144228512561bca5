// Stand-in for the native Spine runtime bridge (a JNI library): see SpineNativeLib.
package spinenative

class SpineNative private constructor() {
    private val lib = SpineNativeLib()

    fun lib(): SpineNativeLib = lib

    companion object {
        private val instance = SpineNative()

        @JvmStatic
        fun get(): SpineNative = instance
    }
}
