// Stand-in for the native Spine runtime (spine-cpp behind a JNI bridge). It keeps each skeleton's
// bones, slots, skins, colours, tracks, queued animations, mixes and time scales, and advances the
// tracks on update(dt): track time, events, complete, end and the start of queued entries happen
// as in the runtime. It draws nothing of the skeleton's art: renderSkeleton paints the
// placeholder's box (its texture, or a solid colour) on the current Canvas.
package spinenative

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import gl.GlContext
import gl.GlTextures
import kotlin.math.floor

class SpineNativeLib internal constructor() {
    private var nextPointer = 0x1000L
    private var nextHandle = 1
    private val skeletons = HashMap<Int, Skel>()
    private val byPointer = HashMap<Long, Any>()

    private fun pointer(o: Any): Long {
        val p = nextPointer
        nextPointer += 0x10
        byPointer[p] = o
        return p
    }

    private inner class Skel(val handle: Int, val datas: Map<String, PlaceholderSkeleton>, var data: PlaceholderSkeleton) {
        var skeletonPtr = 0L
        var statePtr = 0L
        var stateDataPtr = 0L
        var state = State(this)
        var skin: String? = data.skins.firstOrNull()
        var scaleX = 1f
        var scaleY = 1f
        val bonePositions = HashMap<String, FloatArray>()
        val boneScales = HashMap<String, FloatArray>()
        val attachments = HashMap<String, String>()
        val attachmentColors = HashMap<String, Int>()
        val slotColors = HashMap<String, FloatArray>()
        val attached = HashMap<String, Int>()
        var mul = floatArrayOf(1f, 1f, 1f, 1f)
        var off = floatArrayOf(0f, 0f, 0f, 0f)

        fun renew() {
            state = State(this)
            skeletonPtr = pointer(this)
            statePtr = pointer(state)
            stateDataPtr = pointer(state.data)
        }
    }

    private class StateData {
        var defaultMix = 0f
        val mixes = HashMap<Pair<String, String>, Float>()
        fun mix(from: String, to: String): Float = mixes[from to to] ?: defaultMix
        val events = HashMap<String, MutableList<Pair<Float, String>>>()
    }

    private inner class State(val skel: Skel) {
        val data = StateData()
        val tracks = HashMap<Int, Entry>()
        var timeScale = 1f

        fun animation(name: String): PlaceholderSkeleton.Animation? {
            val anim = skel.data.findAnimation(name) ?: return null
            val added = data.events[name] ?: return anim
            return PlaceholderSkeleton.Animation(anim.duration, anim.events + added)
        }

        fun set(track: Int, name: String, loop: Boolean, empty: Boolean = false, mix: Float = 0f): Long {
            val anim = if (empty) PlaceholderSkeleton.Animation(0f, emptyList()) else animation(name) ?: return 0L
            val old = tracks[track]
            val entry = Entry(this, track, name, loop, anim)
            entry.mixDuration = if (empty) mix else if (old != null) data.mix(old.name, name) else 0f
            entry.ptr = pointer(entry)
            tracks[track] = entry
            // Unlike the Spine runtime, where an applied entry that gets replaced stays on as the
            // new entry's mixing-from entry and gets its end and dispose only once that mix is
            // over, this stub fires interrupt, end and dispose on the old entry at once, before
            // the new entry's start, and nothing is mixed.
            if (old != null) {
                old.dropQueue()
                old.fire(TrackListener.INTERRUPT, "")
                old.fire(TrackListener.END, "")
                old.fire(TrackListener.DISPOSE, "")
            }
            entry.fire(TrackListener.START, "")
            return entry.ptr
        }

        fun add(track: Int, name: String, loop: Boolean, delay: Float, empty: Boolean = false, mix: Float = 0f): Long {
            var last = tracks[track] ?: return set(track, name, loop, empty, mix)
            while (last.next != null) last = last.next!!
            val anim = if (empty) PlaceholderSkeleton.Animation(0f, emptyList()) else animation(name) ?: return 0L
            val entry = Entry(this, track, name, loop, anim)
            entry.mixDuration = if (empty) mix else data.mix(last.name, name)
            entry.ptr = pointer(entry)
            // as in the runtime: a delay <= 0 counts from the end of the previous entry's loop
            entry.delay = if (delay <= 0f) last.completeTime() + delay else delay
            last.next = entry
            return entry.ptr
        }

        /**
         * The Spine runtime raises event and complete from apply(), when the pose is applied. This
         * stub has no apply step, so entries raise them during this update instead.
         */
        fun update(dt: Float) {
            for (track in tracks.keys.toList()) {
                val entry = tracks[track] ?: continue
                entry.advance(dt * timeScale * entry.timeScale)
                val next = entry.next
                if (next != null && entry.trackTime >= next.delay) {
                    tracks[track] = next
                    entry.next = null
                    entry.fire(TrackListener.INTERRUPT, "")
                    entry.fire(TrackListener.END, "")
                    entry.fire(TrackListener.DISPOSE, "")
                    next.fire(TrackListener.START, "")
                } else if (next == null && entry.isEmpty && entry.trackTime >= entry.mixDuration) {
                    tracks.remove(track)
                    entry.fire(TrackListener.END, "")
                    entry.fire(TrackListener.DISPOSE, "")
                }
            }
        }
    }

    private inner class Entry(
        val state: State,
        val track: Int,
        val name: String,
        var loop: Boolean,
        val animation: PlaceholderSkeleton.Animation,
    ) {
        var ptr = 0L
        var trackTime = 0f
        var timeScale = 1f
        var mixDuration = 0f
        var reverse = false
        var delay = 0f
        var next: Entry? = null
        var listener: TrackListener? = null
        var completed = false
        val isEmpty: Boolean get() = name == EMPTY
        val duration: Float get() = animation.duration

        fun completeTime(): Float {
            if (duration <= 0f) return trackTime
            // For a non-looping entry, the Spine runtime takes the larger of its duration and its
            // track time, so an entry queued behind one that has already ended counts from the
            // current track time. This stub always gives the duration. For example, with duration
            // 1 and track time 1.5, a delay of 0 gives 1 here but 1.5 in the runtime.
            if (!loop) return duration
            return (floor(trackTime / duration) + 1f) * duration
        }

        fun advance(dt: Float) {
            if (dt <= 0f) return
            val from = trackTime
            val to = from + dt
            trackTime = to
            if (duration <= 0f) {
                if (!completed) {
                    completed = true
                    fire(TrackListener.COMPLETE, "")
                }
                return
            }
            if (loop) {
                // events and completes of every loop crossed
                var cycleStart = floor(from / duration) * duration
                // Each loop crossed in one step fires its events and a complete. So a step from 0
                // to 2.5 with duration 1 fires two completes, at 1 and at 2. The Spine runtime
                // handles at most one wrap per update and fires a single complete.
                while (cycleStart < to) {
                    for ((t, event) in animation.events) {
                        val at = cycleStart + t
                        if (at >= from && at < to) fire(TrackListener.EVENT, event)
                    }
                    val end = cycleStart + duration
                    if (end > from && end <= to) {
                        completed = true
                        fire(TrackListener.COMPLETE, "")
                    }
                    cycleStart = end
                }
            } else {
                for ((t, event) in animation.events) {
                    if (t >= from && t < to && t <= duration) fire(TrackListener.EVENT, event)
                }
                if (!completed && to >= duration) {
                    completed = true
                    fire(TrackListener.COMPLETE, "")
                }
            }
        }

        fun dropQueue() {
            var n = next
            next = null
            while (n != null) {
                n.fire(TrackListener.DISPOSE, "")
                n = n.next
            }
        }

        fun fire(type: Int, event: String) {
            listener?.onTrackEvent(type, event)
        }
    }

    // --- skeletons

    internal fun load(rendererHash: Int, paths: Array<String>, datas: Array<ByteArray>, out: LongArray): Int {
        val map = LinkedHashMap<String, PlaceholderSkeleton>()
        paths.forEachIndexed { i, path -> map[path] = PlaceholderSkeleton.parse(datas.getOrNull(i)) }
        val first = map.values.firstOrNull() ?: PlaceholderSkeleton.parse(null)
        val skel = Skel(nextHandle++, map, first)
        skel.renew()
        skeletons[skel.handle] = skel
        out[0] = skel.skeletonPtr
        out[1] = skel.statePtr
        out[2] = skel.stateDataPtr
        return skel.handle
    }

    fun createManager(rendererHash: Int): Long = pointer(Any())

    fun setSkeleton(handle: Int, rendererHash: Int, skelHash: String, out: LongArray) {
        val skel = skeletons[handle] ?: return
        val name = skelHash.substringAfterLast(':')
        skel.data = skel.datas[name] ?: skel.data
        skel.renew()
        out[0] = skel.skeletonPtr
        out[1] = skel.statePtr
        out[2] = skel.stateDataPtr
    }

    fun freeSkeleton(handle: Int, rendererHash: Int, contextId: Int) {
        val skel = skeletons.remove(handle) ?: return
        byPointer.remove(skel.skeletonPtr)
        byPointer.remove(skel.statePtr)
        byPointer.remove(skel.stateDataPtr)
    }

    fun update(handle: Int, rendererHash: Int, dt: Float) {
        skeletons[handle]?.state?.update(dt)
    }

    fun renderSkeleton(handle: Int, rendererHash: Int, textureHandle: Int) {
        val skel = skeletons[handle] ?: return
        val context = GlContext.current ?: return
        val canvas = context.target() ?: return
        val matrix = Matrix()
        matrix.setValues(context.matrix)
        canvas.save()
        canvas.concat(matrix)
        val bounds = bounds(skel)
        val rect = RectF(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3])
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.alpha = (skel.mul[3].coerceIn(0f, 1f) * 255).toInt()
        val bitmap = GlTextures.bitmap(textureHandle)
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, rect, paint)
        } else {
            paint.color = skel.data.color
            paint.alpha = (skel.mul[3].coerceIn(0f, 1f) * 255).toInt()
            canvas.drawRect(rect, paint)
        }
        canvas.restore()
    }

    private fun bounds(skel: Skel): FloatArray {
        val w = skel.data.width * skel.scaleX
        val h = skel.data.height * skel.scaleY
        // the skeleton's origin is at its feet, in the middle
        return floatArrayOf(-w / 2f, -h, w, h)
    }

    fun getBounds(handle: Int, rendererHash: Int, duration: Int, out: FloatArray) {
        val skel = skeletons[handle] ?: return
        bounds(skel).copyInto(out)
    }

    fun getBonePosition(handle: Int, rendererHash: Int, name: String, out: FloatArray) {
        val skel = skeletons[handle] ?: return
        val p = skel.bonePositions[name] ?: skel.data.bones[name] ?: return
        out[0] = p[0] * skel.scaleX
        out[1] = p[1] * skel.scaleY
    }

    fun getBonePositionForTime(handle: Int, rendererHash: Int, name: String, time: Float, out: FloatArray) {
        getBonePosition(handle, rendererHash, name, out)
    }

    fun setBonePosition(handle: Int, rendererHash: Int, name: String, x: Float, y: Float) {
        skeletons[handle]?.bonePositions?.put(name, floatArrayOf(x, y))
    }

    fun setBoneScale(handle: Int, rendererHash: Int, name: String, x: Float, y: Float) {
        skeletons[handle]?.boneScales?.put(name, floatArrayOf(x, y))
    }

    /** 1 and the slot's region (x, y, width, height) when the slot exists, else 0. */
    fun getSlotAtlasRegion(handle: Int, rendererHash: Int, slot: String, out: FloatArray): Int {
        val skel = skeletons[handle] ?: return 0
        if (slot !in skel.data.slots) return 0
        out[0] = 0f
        out[1] = 0f
        out[2] = skel.data.width
        out[3] = skel.data.height
        return 1
    }

    fun setColor(handle: Int, rendererHash: Int, mul: FloatArray, off: FloatArray) {
        val skel = skeletons[handle] ?: return
        skel.mul = mul.copyOf()
        skel.off = off.copyOf()
    }

    fun setColorForAttachment(handle: Int, rendererHash: Int, slot: String, argb: Int) {
        skeletons[handle]?.attachmentColors?.put(slot, argb)
    }

    fun setColorForSlot(handle: Int, rendererHash: Int, slot: String, mul: FloatArray, off: FloatArray, premultiplied: Boolean) {
        skeletons[handle]?.slotColors?.put(slot, mul + off)
    }

    fun attachSkeletonToSlot(
        handle: Int, rendererHash: Int, slot: String, bone: String,
        a: Float, b: Float, c: Float, d: Float, angle: Float, e: Float, f: Float,
        childHandle: Int, atlasHandle: Int, orderIndex: Float, premultipliedAlpha: Boolean,
    ) {
        val skel = skeletons[handle] ?: return
        if (childHandle == -1) skel.attached.remove(slot) else skel.attached[slot] = childHandle
    }

    // --- skeleton pointer calls

    private fun skel(cptr: Long): Skel? = byPointer[cptr] as? Skel

    fun skeletonFindBone(cptr: Long, name: String): Long {
        val skel = skel(cptr) ?: return 0L
        if (name !in skel.data.bones) return 0L
        return pointer(BoneRef(skel.handle, name))
    }

    fun skeletonFindSkin(cptr: Long, name: String): Long {
        val skel = skel(cptr) ?: return 0L
        if (name !in skel.data.skins) return 0L
        return pointer(SkinRef(name))
    }

    fun skeletonGetSkin(cptr: Long): String? = skel(cptr)?.skin

    fun skeletonGetSlotAt(cptr: Long, index: Int): String = skel(cptr)?.data?.slots?.getOrNull(index) ?: ""

    fun skeletonGetSlotCount(cptr: Long): Int = skel(cptr)?.data?.slots?.size ?: 0

    fun skeletonHasSlot(cptr: Long, name: String): Boolean = skel(cptr)?.data?.slots?.contains(name) == true

    fun skeletonSetAttachment(cptr: Long, slot: String, attachment: String) {
        skel(cptr)?.attachments?.put(slot, attachment)
    }

    fun skeletonSetScaleX(cptr: Long, scale: Float) {
        skel(cptr)?.scaleX = scale
    }

    fun skeletonSetScaleY(cptr: Long, scale: Float) {
        skel(cptr)?.scaleY = scale
    }

    fun skeletonSetSkin(cptr: Long, name: String) {
        val skel = skel(cptr) ?: return
        if (name.isEmpty() || name in skel.data.skins) skel.skin = name.ifEmpty { null }
    }

    fun skeletonSetSkinObj(cptr: Long, skinPtr: Long) {
        val skin = byPointer[skinPtr] as? SkinRef ?: return
        skel(cptr)?.skin = skin.name
    }

    fun skeletonSetToSetupPose(cptr: Long) {
        val skel = skel(cptr) ?: return
        skel.bonePositions.clear()
        skel.boneScales.clear()
    }

    /** The skin and attachment shown in a slot (for checks), or null. */
    fun skeletonGetAttachment(cptr: Long, slot: String): String? = skel(cptr)?.attachments?.get(slot)

    private class BoneRef(val handle: Int, val name: String)
    private class SkinRef(val name: String)

    fun boneGetName(ptr: Long): String = (byPointer[ptr] as? BoneRef)?.name ?: ""

    fun boneGetX(ptr: Long): Float = bone(ptr)?.get(0) ?: 0f

    fun boneGetY(ptr: Long): Float = bone(ptr)?.get(1) ?: 0f

    private fun bone(ptr: Long): FloatArray? {
        val ref = byPointer[ptr] as? BoneRef ?: return null
        val skel = skeletons[ref.handle] ?: return null
        return skel.bonePositions[ref.name] ?: skel.data.bones[ref.name]
    }

    // --- animation state

    private fun state(cptr: Long): State? = byPointer[cptr] as? State
    private fun entry(ptr: Long): Entry? = byPointer[ptr] as? Entry

    fun stateSetAnimation(cptr: Long, track: Int, name: String, loop: Boolean): Long = state(cptr)?.set(track, name, loop) ?: 0L

    fun stateAddAnimation(cptr: Long, track: Int, name: String, loop: Boolean, delay: Float): Long =
        state(cptr)?.add(track, name, loop, delay) ?: 0L

    fun stateSetEmptyAnimation(cptr: Long, track: Int, mix: Float): Long = state(cptr)?.set(track, EMPTY, false, true, mix) ?: 0L

    fun stateAddEmptyAnimation(cptr: Long, track: Int, mix: Float, delay: Float): Long =
        state(cptr)?.add(track, EMPTY, false, delay, true, mix) ?: 0L

    fun stateGetCurrent(cptr: Long, track: Int): Long = state(cptr)?.tracks?.get(track)?.ptr ?: 0L

    fun stateClearTrack(cptr: Long, track: Int) {
        val state = state(cptr) ?: return
        val entry = state.tracks.remove(track) ?: return
        entry.dropQueue()
        entry.fire(TrackListener.END, "")
        entry.fire(TrackListener.DISPOSE, "")
    }

    fun stateHasAnimation(cptr: Long, name: String): Boolean = state(cptr)?.animation(name) != null

    fun stateGetAnimationDuration(cptr: Long, name: String): Float = state(cptr)?.animation(name)?.duration ?: 0f

    fun stateGetTimeScale(cptr: Long): Float = state(cptr)?.timeScale ?: 1f

    fun stateSetTimeScale(cptr: Long, scale: Float) {
        state(cptr)?.timeScale = scale
    }

    fun stateDataSetDefaultMix(cptr: Long, mix: Float) {
        (byPointer[cptr] as? StateData)?.defaultMix = mix
    }

    fun stateDataSetMix(cptr: Long, from: String, to: String, mix: Float) {
        (byPointer[cptr] as? StateData)?.mixes?.put(from to to, mix)
    }

    fun stateDataAddEvent(cptr: Long, animation: String, time: Float, name: String) {
        (byPointer[cptr] as? StateData)?.events?.getOrPut(animation) { ArrayList() }?.add(time to name)
    }

    fun entryGetTrackIndex(ptr: Long): Int = entry(ptr)?.track ?: -1
    fun entryGetAnimationName(ptr: Long): String = entry(ptr)?.name ?: ""
    fun entryGetTrackTime(ptr: Long): Float = entry(ptr)?.trackTime ?: 0f
    fun entrySetTrackTime(ptr: Long, time: Float) {
        entry(ptr)?.trackTime = time
    }
    fun entryGetDuration(ptr: Long): Float = entry(ptr)?.duration ?: 0f
    fun entryGetLoop(ptr: Long): Boolean = entry(ptr)?.loop == true
    fun entrySetLoop(ptr: Long, loop: Boolean) {
        entry(ptr)?.loop = loop
    }
    fun entryGetTimeScale(ptr: Long): Float = entry(ptr)?.timeScale ?: 1f
    fun entrySetTimeScale(ptr: Long, scale: Float) {
        entry(ptr)?.timeScale = scale
    }
    fun entryGetMixDuration(ptr: Long): Float = entry(ptr)?.mixDuration ?: 0f
    fun entrySetMixDuration(ptr: Long, mix: Float) {
        entry(ptr)?.mixDuration = mix
    }
    fun entryGetReverse(ptr: Long): Boolean = entry(ptr)?.reverse == true
    fun entrySetReverse(ptr: Long, reverse: Boolean) {
        entry(ptr)?.reverse = reverse
    }
    fun entryGetDelay(ptr: Long): Float = entry(ptr)?.delay ?: 0f

    /** True once a non-looping entry reached its end, or a looping one finished a loop. */
    fun entryIsComplete(ptr: Long): Boolean = entry(ptr)?.completed == true

    /** True while the entry is the current one of its track. */
    fun entryIsCurrent(ptr: Long): Boolean {
        val entry = entry(ptr) ?: return false
        return entry.state.tracks[entry.track] === entry
    }

    fun entrySetListener(ptr: Long, listener: TrackListener?) {
        entry(ptr)?.listener = listener
    }

    companion object {
        const val EMPTY = "<empty>"
    }
}
