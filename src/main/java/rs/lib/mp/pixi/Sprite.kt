/*
 * Builds a quad the size of the frame's region and maps its corners to texture coordinates by
 * dividing the region's pixel edges by the texture's size. The vertex and uv arrays are reused
 * every frame, and the colour shader is set before the texture is bound.
 */
package rs.lib.mp.pixi

import gl.GlTextures
import gl.MeshBuffer

/**
 * Shows a texture frame with its top-left corner at the sprite's position. Until the texture has
 * pixels, the frame is filled with the sprite's colour.
 */
open class Sprite(texture: PixiTexture?) : Shape() {
    var textureFrame: TextureFrame? = texture?.let { TextureFrame(it) }

    private val buffer = MeshBuffer()
    private val vertices = FloatArray(8)
    private val uvs = FloatArray(8)

    val width: Float get() = textureFrame?.width ?: 0f
    val height: Float get() = textureFrame?.height ?: 0f

    override fun doInit() {
        shader = renderer.shaderManager.load(renderer, "shaders/sprite.glsl")
        buffer.setIndices(shortArrayOf(0, 1, 2, 2, 3, 0))
    }

    override fun doRender(transform: FloatArray) {
        val frame = textureFrame ?: return
        val r = frame.region
        vertices[0] = 0f; vertices[1] = 0f
        vertices[2] = r.width; vertices[3] = 0f
        vertices[4] = r.width; vertices[5] = r.height
        vertices[6] = 0f; vertices[7] = r.height
        val tw = frame.texture.width.toFloat()
        val th = frame.texture.height.toFloat()
        // A region at x 64, 32 wide, in a 128-wide texture gives u from 0.5 to 0.75.
        uvs[0] = r.x / tw; uvs[1] = r.y / th
        uvs[2] = (r.x + r.width) / tw; uvs[3] = uvs[1]
        uvs[4] = uvs[2]; uvs[5] = (r.y + r.height) / th
        uvs[6] = uvs[0]; uvs[7] = uvs[5]
        useColorShader(transform)
        val handle = frame.texture.getHandle()
        // -1 means there are no pixels to upload yet, so the quad is drawn without uvs, in the
        // colour alone.
        if (handle == -1) {
            buffer.draw(vertices, null, 4)
            return
        }
        GlTextures.bind(handle)
        buffer.draw(vertices, uvs, 4)
    }

    override fun doDispose() {
        buffer.release()
        super.doDispose()
    }
}
