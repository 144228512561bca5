/*
 * Renders a content object into an offscreen texture and shows that texture through a placeholder
 * sprite kept as the last child. setContent only records the content. render binds a frame buffer,
 * attaches renderTexture, clears it and draws the content through the renderer. The size follows
 * the renderer scaled by this object's scale. redraw runs once, posted, after the sprite reaches
 * the stage, and again on each renderer resize. It creates the texture and frame buffer on first
 * use and resizes them afterwards.
 */
package rs.lib.mp.pixi

import android.opengl.GLES20
import config.DebugConfig
import gl.FrameBuffer
import rs.core.log

class TextureSprite : DisplayObjectContainer(), Renderable {

    lateinit var renderTexture: PixiTexture
    private var frameBuffer: FrameBuffer? = null
    private var childContent: DisplayObject? = null

    var disposeOnRemove = false
    val placeholder = Sprite(null)
    private var rendering: Boolean = false
    private var clearColor: Long = 0

    init {
        placeholder.name = "texture-sprite"
        super.addChild(placeholder)
    }

    /**
     * Posted work may run after the sprite has left the stage, so it is skipped then.
     */
    private fun updateIfOnStage(sprite: TextureSprite) {
        if (!sprite.isOnStage) return

        sprite.redraw()
    }

    private fun redraw() {
        val renderer = requireStage().renderer
        val textureManager = renderer.textureManager

        // A 1080 x 1920 renderer at scale 0.5 gives a 540 x 960 texture.
        val width = (renderer.width * scale).toInt()
        val height = (renderer.height * scale).toInt()

        if (!this::renderTexture.isInitialized) {
            renderTexture = PixiTexture("screen texture", textureManager, width, height, 4, 28, 0)
            val textureFrame = TextureFrame(renderTexture)
            placeholder.textureFrame = textureFrame

        }

        renderTexture.resize(width, height)

        var frameBuffer = frameBuffer
        if (frameBuffer == null) {
            frameBuffer = FrameBuffer(renderer, width, height)
            frameBuffer.create()
            frameBuffer.unbind()
            this.frameBuffer = frameBuffer
        } else {
            // update
            frameBuffer.resize(width, height);
        }
    }

    /**
     * Inserts before the placeholder, so the placeholder remains the last child.
     */
    override fun addChild(child: DisplayObject) {
        val indexAt = children.indexOf(placeholder)
        super.addChildAt(child, indexAt)
    }

    override fun render(renderer: PixiRenderer) {
        // Nothing is drawn until setContent has supplied content.
        val content = childContent ?: return

        val frameBuffer = frameBuffer ?: error("Required value was null.")
        frameBuffer.bind()
        frameBuffer.attachTexture(0, renderTexture, true)

        if (DebugConfig.checkGlErrors) frameBuffer.checkStatus("ScreenTextureObject.render()")

        val color = clearColor
        // clearColor is read as ARGB: 0x80FF0000 gives r = 1, g = b = 0 and a = 128/255.
        val r = ((color shr 16) and 0xFF).toFloat() / 255.0f
        val g = ((color shr 8) and 0xFF).toFloat() / 255.0f
        val b = (color and 0xFF).toFloat() / 255.0f
        val a = ((color shr 24) and 0xFF).toFloat() / 255.0f
        GLES20.glClearColor(r, g, b, a)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        rendering = true
        renderer.beginRenderToTexture()
        renderer.renderDisplayObject(content)
        renderer.endRenderToTexture()
        rendering = false

        frameBuffer.unbind()
    }

    override fun doDispose() {
        if (this::renderTexture.isInitialized) renderTexture.dispose()
        frameBuffer?.release()
        super.doDispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val renderer = requireStage().renderer
        renderer.post { updateIfOnStage(this) }
        renderer.onResize.addListener(::onRendererResize)
    }

    override fun doStageRemoved() {
        val renderer = requireStage().renderer
        renderer.onResize.removeListener(::onRendererResize)

        if (disposeOnRemove && !isDisposed) {
            if (childContent != null) removeContent()
            dispose()
        }

        super.doStageRemoved()
    }

    fun onRendererResize(renderer: PixiRenderer) {
        log("onRendererResize()")
        redraw()
    }

    fun removeContent() {
        val c = childContent
        if (c != null) {
            if (c.parent == this) super.removeChild(c)
            childContent = null
        }
    }

    /**
     * Does not add the object as a child; it is drawn only through render.
     */
    fun setContent(value: DisplayObject?) {
        childContent = value
    }

}
