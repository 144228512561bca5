// Stand-in for the native Spine platform layer: the skeleton loader of the Spine runtime stand-in.
package spinenative

class SpinePlatform private constructor() {
    val skeletonLoader = SkeletonLoader()

    class SkeletonLoader {
        /**
         * Builds a skeleton from the loaded files and returns its handle; [out] gets the skeleton,
         * animation state and state data pointers.
         */
        fun loadSkeleton(
            rendererHash: Int,
            managerPointer: Long,
            atlasPath: String,
            skeletonPaths: Array<String>,
            atlasData: ByteArray?,
            skeletonsData: Array<ByteArray>?,
            out: LongArray,
        ): Int = SpineNative.get().lib().load(rendererHash, skeletonPaths, skeletonsData ?: emptyArray(), out)
    }

    companion object {
        private val instance = SpinePlatform()

        @JvmStatic
        fun get(): SpinePlatform = instance
    }
}
