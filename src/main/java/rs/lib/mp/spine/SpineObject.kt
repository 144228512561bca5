/*
 * Wraps one native Spine skeleton as a drawable Shape. The native side is addressed by
 * skeletonHandle together with a hash of the renderer, while the SpineSkeleton,
 * SpineAnimationState and SpineAnimationData wrappers hold raw pointers that afterLoaded or
 * setSkeleton fill in. Until the texture and skeleton handles are set, doRender draws nothing.
 * While isPlaying is true, doFrameUpdate calls update, which fires onPreUpdate and onPostUpdate
 * around the native step. Disposal releases the shared load task in the manager's repo by this
 * object's hash, then frees the native skeleton with the renderer's context made current.
 */
package rs.lib.mp.spine

import geom.ColorTransform
import geom.Vector2
import rs.core.event.EventLoop
import rs.core.log
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.PixiSubTexture
import rs.lib.mp.pixi.PixiTexture
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Shape
import spinenative.SpineNative
import text.Formatter
import kotlin.math.max
import kotlin.math.min

class SpineObject: Shape {
    companion object {
        /**
         * Builds the repo key from the manager's pointer, the path and the joined skeleton paths,
         * so objects built from the same three inputs share one key.
         */
        fun getHash(spineManager: Long, path: String, skeletonPaths: List<String>) : UInt {
            val s = spineManager.toString() + path + skeletonPaths.joinToString()
            return Formatter.hash32(s)
        }
    }

    var isPlaying = false

    var texture: PixiTexture? = null

    val spineManager: RsSpineManager
    var path: String
    private var skeletonPaths: List<String>
    val atlasData: ByteArray?
    val skeletonsData: List<ByteArray>?

    private val nativeBridge = SpineNative.get()

    /**
     * -1 means there is no native skeleton, so doRender skips drawing.
     */
    var skeletonHandle: Int = -1

    val onPreUpdate = EventLoop<SpineObject>()
    val onPostUpdate = EventLoop<SpineObject>()

    /**
     * Names the current skeleton to the native side; it starts as path and becomes
     * "path:skeletonPath" after setSkeleton.
     */
    var skelHash: String
        private set

    var skeleton: SpineSkeleton
        private set
    var state: SpineAnimationState
        private set
    var stateData: SpineAnimationData
        private set

    var hash: UInt
        private set

    /**
     * Expects the pointers in the order skeleton, state, stateData; isLoaded returns true only
     * once all three are non-zero.
     */
    fun afterLoaded(cptr: LongArray) {
        skeleton.cptr = cptr[0]
        state.cptr = cptr[1]
        stateData.cptr = cptr[2]
    }

    /**
     * Computed once on first use; every native call identifies its skeleton by this value together
     * with skeletonHandle.
     */
    private val rendererHash by lazy { renderer.hashCode() }

    constructor(renderer: PixiRenderer, spineManager: RsSpineManager, path: String, skeletonPaths: List<String>, atlasData: ByteArray?, skeletonsData: List<ByteArray>?): super() {
        this.spineManager = spineManager
        this.path = path
        this.skeletonPaths = skeletonPaths
        this.atlasData = atlasData
        this.skeletonsData = skeletonsData
        hash = getHash(spineManager.pointer, this.path, this.skeletonPaths)
        skelHash = this.path

        skeleton = SpineSkeleton(renderer.hashCode())
        state = SpineAnimationState(renderer.hashCode())
        stateData = SpineAnimationData(renderer.hashCode())
        // Turns on the base class's frame updates, so doFrameUpdate can advance the animation.
        isFrameUpdateEnabled = true

        setRenderer(renderer)
    }

    /**
     * Builds an object with an empty path and no data; its hash still depends on the manager's
     * pointer.
     */
    constructor(renderer: PixiRenderer, spineManager: RsSpineManager): this(renderer, spineManager, "", emptyList(), null, null)

    fun attachSkeletonToSlot(slot: String, bone: String, renderOffsetX: Float, renderOffsetY: Float, offsetX: Float, offsetY: Float, angle: Float, scaleX: Float, scaleY: Float, orderIndex: Float, premultiplyAlpha: Boolean, obj: SpineObject) {
        // Throws if obj has no texture; the child's texture handle and skeleton handle are passed
        // together with this object's handle and renderer hash.
        val slotAtlasPtr = obj.texture!!.getHandle()
        SpineNative.get().lib().attachSkeletonToSlot(skeletonHandle, rendererHash, slot, bone, renderOffsetX, renderOffsetY, offsetX, offsetY, angle, scaleX, scaleY, obj.skeletonHandle, slotAtlasPtr, orderIndex, premultiplyAlpha)
    }

    fun copy(): SpineObject {
        // If the new object still has handle -1, it takes over this object's handle, pointers and
        // state, so both refer to the same native skeleton.
        val copyModel = SpineObject(renderer, spineManager, path, skeletonPaths, atlasData, skeletonsData)
        if (copyModel.skeletonHandle == -1) {
            copyModel.copyFrom(this)
        }

        copyModel.texture = texture

        return copyModel
    }

    /**
     * Handle and pointers are copied as plain numbers, so both objects then pass the same handle
     * to freeSkeleton when disposed.
     */
    fun copyFrom(other: SpineObject) {
        hash = other.hash
        path = other.path
        skeletonPaths = other.skeletonPaths
        isPlaying = other.isPlaying
        skeletonHandle = other.skeletonHandle
        skeleton.cptr = other.skeleton.cptr
        state.cptr = other.state.cptr
        stateData.cptr = other.stateData.cptr
        texture = other.texture
    }

    override fun doDispose() {
        // The context is made current first, so freeSkeleton runs against this renderer's context.
        renderer.getContext().makeCurrent()

        // Drops one reference to the shared load task registered under this hash.
        spineManager.spineObjectRepo.removeTask(hash)

        SpineNative.get().lib().freeSkeleton(skeletonHandle, rendererHash, renderer.getContextId())
        // Resetting the handle and pointers makes isLoaded false and makes doRender return early.
        skeletonHandle = -1
        skeleton.cptr = 0L
        state.cptr = 0L
        stateData.cptr = 0L

        super.doDispose()
    }

    override fun doFrameUpdate() {
        super.doFrameUpdate()
        if (isPlaying) {
            // Seconds, capped at 0.1: a 16 ms frame gives 0.016, and a 250 ms stall gives 0.1.
            val dt = min(renderer.ticker.deltaMs * 0.001f, 0.1f) // protects from too long frame
            update(dt)
        }
    }

    override fun doInit() {
        shader = renderer.getShaderFactory().loadShader(renderer, "shaders/spine.glsl")
    }

    override fun doRender(transform: FloatArray) {
        val texture = texture
        if (texture != null) {
            val textureHandle = texture.getHandle()
            if (textureHandle == -1) return
            if (skeletonHandle == -1) return
            val shader = requireShader()
            shader.bind()
            // The transform goes into uniform 0 before the native draw call.
            shader.setUniformMatrix(0, transform, 1)
            SpineNative.get().lib().renderSkeleton(skeletonHandle, rendererHash, texture.getHandle())
        }
    }

    fun getBonePosition(name: String): Vector2 {
        // The native call writes the two coordinates into this array; if nothing is written, the
        // result stays 0,0.
        val position = floatArrayOf(0f, 0f)
        nativeBridge.lib().getBonePosition(skeletonHandle, rendererHash, name, position)
        return Vector2(position)
    }

    fun getBonePosition(name: String, timeSeconds: Float): Vector2 {
        val position = floatArrayOf(0f, 0f)
        nativeBridge.lib().getBonePositionForTime(skeletonHandle, rendererHash, name, timeSeconds, position)
        return Vector2(position)
    }

    fun getBounds(duration: Int): Rectangle {
        // The native call fills four floats, which are passed to Rectangle in the order received.
        val bounds = floatArrayOf(0f, 0f, 0f, 0f)
        nativeBridge.lib().getBounds(skeletonHandle, rendererHash, duration, bounds)
        return Rectangle(bounds[0], bounds[1], bounds[2], bounds[3])
    }

    /**
     * returns null if the slot has no atlas region or texture is not set
     */
    fun getSubTextureForSlot(slot: String): PixiSubTexture? {
        val bounds = floatArrayOf(0f, 0f, 0f, 0f)
        val found = nativeBridge.lib().getSlotAtlasRegion(skeletonHandle, rendererHash, slot, bounds)
        if (found == 0) return null
        val mainTexture = texture ?: return null
        // The sub-texture refers to the main atlas texture, with the native bounds as its
        // rectangle.
        return PixiSubTexture(mainTexture, Rectangle(bounds[0], bounds[1], bounds[2], bounds[3]))
    }

    fun isLoaded(): Boolean {
        return !skeleton.isNull() && !state.isNull() && !stateData.isNull()
    }

    fun logInfo() {
        log("=== SpineObject info ===")
        log("   path: $path")
        log("   skel: " + skeletonPaths.joinToString(", "))
        log("   handle: $skeletonHandle")
        log("   hash: " + hash.toString())
        log("    skeleton ptr: 0x" + skeleton.cptr.toString(16))
        log("       state ptr: 0x" + state.cptr.toString(16))
        log("   stateData ptr: 0x" + stateData.cptr.toString(16))
        log("========================")
    }

    fun removeSkeletonFromSlot(slot: String) {
        // Detaches by reusing attachSkeletonToSlot with an empty bone, zeroed offsets and scales,
        // child handle -1 and atlas handle 0.
        SpineNative.get().lib().attachSkeletonToSlot(skeletonHandle, rendererHash, slot, "", 0f, 0f, 0f, 0f, 0f, 0f, 0f, -1, 0, 0f, true)
    }

    fun update(dt: Float) {
        onPreUpdate.emit(this)
        SpineNative.get().lib().update(skeletonHandle, rendererHash, dt)
        onPostUpdate.emit(this)
    }

    fun setDefaultMix(mix: Float) {
        stateData.setDefaultMix(mix)
    }

    fun setEmptyAnimation(trackIndex: Int, hasMixDuration: Boolean, mixDuration: Float) {
        // With hasMixDuration, the empty animation goes through addEmptyAnimation with a final 0f
        // argument; otherwise setEmptyAnimation is used. Both receive mixDuration.
        if (hasMixDuration)
            state.addEmptyAnimation(trackIndex, mixDuration, 0f)
        else
            state.setEmptyAnimation(trackIndex, mixDuration)
    }

    fun setMix(from: String, to: String, mix: Float) {
        stateData.setMix(from, to, mix)
    }

    override fun setAlpha(alpha: Float) {
        // The value is clamped to 0..1 before it is stored, so 1.5 becomes 1 and -0.2 becomes 0;
        // the native colour is then refreshed.
        super.setAlpha(min(max(alpha, 0f), 1f))
        updateColorTransform()
    }

    override fun getAlpha(): Float {
        return super.getAlpha()
    }

    override fun setColor(color: Int) {
        super.setColor(color)
    }

    override fun getColor(): Int {
        return super.getColor()
    }

    override fun updateColorTransform() {
        // Nothing is sent until a colour transform exists. Entries 0-3 form the first array, with
        // entry 3 multiplied by alpha (1.0 at alpha 0.5 gives 0.5), and entries 4-7 form the
        // second array.
        val colorTransform = _colorTransform ?: return
        nativeBridge.lib().setColor(skeletonHandle, rendererHash, floatArrayOf(colorTransform[0], colorTransform[1], colorTransform[2], colorTransform[3] * getAlpha()), floatArrayOf(colorTransform[4], colorTransform[5], colorTransform[6], colorTransform[7]))
    }

    fun setAnimation(trackIndex: Int, name: String, loop: Boolean, addTbd: Boolean = false): SpineTrackEntry {
        // addTbd selects state.addAnimation with a final 0f argument instead of state.setAnimation
        // on the same track.
        return if (addTbd) {
            state.addAnimation(trackIndex, name, loop, 0f)
        } else {
            state.setAnimation(trackIndex, name, loop)
        }
    }

    /**
     * Uses track 0 without looping.
     */
    fun setAnimation(name: String): SpineTrackEntry {
        return state.setAnimation(0, name, false)
    }

    fun setAttachment(slot: String, attachment: String) {
        skeleton.setAttachment(slot, attachment)
    }

    fun setAttachmentColor(slot: String, col: ColorTransform) {
        nativeBridge.lib().setColorForAttachment(skeletonHandle, rendererHash, slot, col.toArgb())
    }

    fun setBonePosition(name: String, pos: Vector2) {
        // The first two Vector2 values are passed as the two coordinates.
        nativeBridge.lib().setBonePosition(skeletonHandle, rendererHash, name, pos.getValues()[0], pos.getValues()[1])
    }

    fun setBoneScale(name: String, scale: Vector2) {
        nativeBridge.lib().setBoneScale(skeletonHandle, rendererHash, name, scale.getValues()[0], scale.getValues()[1])
    }

    fun setSkeleton(skeletonPath: String) {
        // The skin name is read before the wrappers are replaced and is reapplied at the end, so
        // switching skeletons keeps the skin.
        val currentSkin = skeleton.getSkin()

        val skeletonAnimationPointers = longArrayOf(0, 0, 0)

        // For path "hero" and skeletonPath "alt.skel", this gives "hero:alt.skel".
        skelHash = path + ":" + skeletonPath

        // The native call fills the three pointers in the same order afterLoaded uses: skeleton,
        // state, stateData.
        SpineNative.get().lib().setSkeleton(this.skeletonHandle, rendererHash, this.skelHash, skeletonAnimationPointers)

        // New wrapper objects replace the old ones, so any reference held elsewhere to the
        // previous skeleton, state or stateData keeps the old pointer.
        skeleton = SpineSkeleton(rendererHash)
        skeleton.cptr = skeletonAnimationPointers[0]
        state = SpineAnimationState(rendererHash)
        state.cptr = skeletonAnimationPointers[1]
        stateData = SpineAnimationData(rendererHash)
        stateData.cptr = skeletonAnimationPointers[2]
        skeleton.setSkin(currentSkin)
    }

    fun setSlotColorTransform(slot: String, ct: FloatArray, premult: Boolean = false) {
        nativeBridge.lib().setColorForSlot(skeletonHandle, rendererHash, slot, floatArrayOf(ct[0], ct[1], ct[2], ct[3]), floatArrayOf(ct[4], ct[5], ct[6], ct[7]), premult)
    }

    /** Whether the skeleton is skipped when its bounds are off screen; scenes that draw props beside it turn this off. */
    var isCullingEnabled = true
        private set

    /**
     * This is the only way to change isCullingEnabled from outside, because its setter is private.
     */
    fun setUseCulling(value: Boolean) {
        isCullingEnabled = value
    }
}
