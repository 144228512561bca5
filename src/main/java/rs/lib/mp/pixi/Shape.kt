package rs.lib.mp.pixi

import gl.Shader

/**
 * A display object drawn with its own shader: doInit runs once, on the first draw, then doRender
 * gets the object's transform each frame.
 */
abstract class Shape : DisplayObject() {
    var shader: Shader? = null

    var isGlInitialized: Boolean = false
        private set

    fun requireShader(): Shader = checkNotNull(shader) { "shader not loaded, name=$name" }

    /** Called by the renderer for each visible shape. */
    fun draw(transform: FloatArray) {
        // Init waits for the first draw, so the renderer and its shader manager are used only
        // then; it runs at most once per shape.
        if (!isGlInitialized) {
            doInit()
            isGlInitialized = true
        }
        doRender(transform)
    }

    /** Uses the shader with the transform and the object's colour (its colour offsets and alpha). */
    protected fun useColorShader(transform: FloatArray) {
        val shader = requireShader()
        shader.use()
        shader.setUniformMatrix(0, transform, 1)
        val ct = requestColorTransform()
        // The colour is the transform's offsets (indices 4 to 6), not its multipliers.
        shader.setUniform("col", floatArrayOf(ct[4], ct[5], ct[6], alpha), 1)
    }

    protected open fun doInit() {
    }

    protected open fun doRender(transform: FloatArray) {
    }
}
