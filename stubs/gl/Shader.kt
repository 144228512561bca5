// Stand-in for a compiled GL shader program: its uniforms set the current context's matrix and
// colour, which MeshBuffer.draw uses on the Canvas.
package gl

class Shader(val path: String) {
    fun use() {
    }

    fun bind() {
    }

    fun setUniformMatrix(location: Int, matrix: FloatArray, count: Int) {
        GlContext.current?.matrix = matrix.copyOf()
    }

    fun setUniform(name: String, values: FloatArray, count: Int) {
        if (name == "col") GlContext.current?.color = values.copyOf()
    }
}
