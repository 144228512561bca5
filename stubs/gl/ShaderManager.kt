// Stand-in for the GL shader loader: one Shader per path, nothing compiled.
package gl

class ShaderManager {
    private val shaders = HashMap<String, Shader>()

    fun load(renderer: Any, path: String): Shader = shaders.getOrPut(path) { Shader(path) }

    fun loadShader(renderer: Any, path: String): Shader = load(renderer, path)
}
