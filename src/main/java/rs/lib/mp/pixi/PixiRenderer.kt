package rs.lib.mp.pixi

import android.graphics.Canvas
import gl.GlContext
import gl.ShaderManager
import rs.core.event.EventLoop
import rs.core.thread.ThreadController

/**
 * Draws a stage of display objects. Each frame, tick() advances the ticker and the objects' frame
 * updates, then render() draws the visible objects in child order with their transforms.
 */
class PixiRenderer(val name: String, val threadController: ThreadController) {
    var width: Float = 0f
        private set
    var height: Float = 0f
        private set

    var isDisposed = false
        private set

    val ticker = Ticker()
    val stage = Stage(this)
    val textureManager = TextureManager(this)
    val shaderManager = ShaderManager()

    @JvmField
    val onResize = EventLoop<PixiRenderer>()

    /**
     * Each renderer takes the next context id from a counter shared by all renderers, starting at
     * 1.
     */
    private val context = GlContext(nextContextId++)
    private val baseTransforms = ArrayList<FloatArray>()

    fun getShaderFactory(): ShaderManager = shaderManager

    fun getContext(): GlContext = context

    fun getContextId(): Int = context.id

    /** Runs the lambda later on the renderer's thread. */
    fun post(lambda: () -> Unit) {
        threadController.postLambda(lambda)
    }

    fun resize(width: Float, height: Float) {
        // An unchanged size dispatches no onResize.
        if (this.width == width && this.height == height) return
        this.width = width
        this.height = height
        onResize.dispatch(this)
    }

    /** One frame step of [deltaMs]: the ticker, then the frame updates of the stage's objects. */
    fun tick(deltaMs: Long) {
        if (isDisposed) return
        // The ticker advances first, so frame updates read this frame's delta.
        ticker.tick(deltaMs)
        stage.frameUpdate()
    }

    /** Draws the stage on the canvas. */
    fun render(canvas: Canvas) {
        if (isDisposed) return
        context.makeCurrent()
        context.windowCanvas = canvas
        // The finally block clears the canvas even when drawing throws, so it is not held past the
        // frame.
        try {
            renderObject(stage, Matrices.identity())
        } finally {
            context.windowCanvas = null
        }
    }

    /** Rendering into a texture starts from the texture's own space. */
    fun beginRenderToTexture() {
        // Calls can nest. Each begin needs a matching end, and an end without a begin throws.
        baseTransforms.add(Matrices.identity())
    }

    fun endRenderToTexture() {
        baseTransforms.removeAt(baseTransforms.size - 1)
    }

    /** Draws the object and its children (it need not be on stage). */
    fun renderDisplayObject(obj: DisplayObject) {
        context.makeCurrent()
        renderObject(obj, baseTransforms.lastOrNull() ?: Matrices.identity())
    }

    private fun renderObject(obj: DisplayObject, parentTransform: FloatArray) {
        // An invisible or disposed object skips its whole subtree.
        if (!obj.isVisible || obj.isDisposed) return
        val transform = Matrices.multiply(parentTransform, obj.localMatrix)
        // render() runs before draw(), each with the same transform.
        if (obj is Renderable) obj.render(this)
        if (obj is Shape) obj.draw(transform)
        if (obj is DisplayObjectContainer) {
            // sortedBy is stable: a lower zIndex draws first, underneath, and equal zIndex keeps
            // child order.
            for (child in obj.children.sortedBy { it.zIndex }) renderObject(child, transform)
        }
    }

    fun dispose() {
        if (isDisposed) return
        // The display objects are disposed before the textures are released.
        stage.dispose()
        textureManager.onDispose()
        textureManager.clear()
        isDisposed = true
    }

    companion object {
        private var nextContextId = 1
    }
}
