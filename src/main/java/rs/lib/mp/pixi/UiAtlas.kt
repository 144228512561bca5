/*
 * Loads the atlas texture as a subtask, then reads the region file and finishes; a failed texture
 * load fails the atlas. The parser keeps the last region name and its xy until a size line records
 * a rectangle under that name. Lookups fall back to the whole texture when no region matches, and
 * return nothing until the texture is set.
 */
package rs.lib.mp.pixi

import fileio.BinaryFileLoader
import rs.core.RsError
import rs.core.task.Task
import java.io.IOException

/**
 * A texture atlas of the UI: "<path>.atlas" (regions by name, in the libGDX text format) over
 * "<path>.png". Loaded as a task; a missing atlas file leaves one region, the whole texture.
 */
class UiAtlas(val renderer: PixiRenderer, val path: String, val scale: Int = 1) : Task() {
    /**
     * A LinkedHashMap keeps regions in file order, so regionNames lists them as the file does.
     */
    private val regions = LinkedHashMap<String, Rectangle>()
    var texture: PixiTexture? = null
        private set

    val regionNames: Set<String> get() = regions.keys

    override fun doStart() {
        val textureTask = TextureTaskFactory.createLoadTask(renderer, "$path.png")
        textureTask.onFinishSignal.add {
            if (!textureTask.isSuccess) {
                errorFinish(RsError("atlas", "UI atlas texture not loaded: $path"))
                return@add
            }
            texture = textureTask.texture
            try {
                parse(String(BinaryFileLoader.read("$path.atlas"), Charsets.UTF_8))
            } catch (e: IOException) {
                regions.clear()
            }
            done()
        }
        textureTask.start()
    }

    private fun parse(text: String) {
        var name: String? = null
        var x = 0f
        var y = 0f
        for (raw in text.lines()) {
            val line = raw.trim()
            // Skips blank lines and the page line that names the image file.
            if (line.isEmpty() || line.endsWith(".png")) continue
            // A line without a colon starts a new region; its name applies to the key lines below
            // it.
            if (!line.contains(':')) {
                name = line
                continue
            }
            val key = line.substringBefore(':').trim()
            val values = line.substringAfter(':').split(',').map { it.trim() }
            // Key lines before any region name, such as the page's own size line, are ignored.
            val n = name ?: continue
            when (key) {
                "xy" -> {
                    x = values[0].toFloat()
                    y = values[1].toFloat()
                }
                "size" -> regions[n] = Rectangle(x, y, values[0].toFloat(), values[1].toFloat())
            }
        }
    }

    /** The named region, or the whole texture when the atlas has no such region. */
    fun getTexture(name: String): PixiSubTexture? {
        val texture = texture ?: return null
        val region = regions[name] ?: Rectangle(0f, 0f, texture.width.toFloat(), texture.height.toFloat())
        return PixiSubTexture(texture, region)
    }

    fun getTextures(prefix: String): Array<PixiSubTexture> {
        val texture = texture ?: return emptyArray()
        val names = regions.keys.filter { it.startsWith(prefix) }.sorted()
        if (names.isEmpty()) return arrayOf(PixiSubTexture(texture, Rectangle(0f, 0f, texture.width.toFloat(), texture.height.toFloat())))
        return Array(names.size) { PixiSubTexture(texture, checkNotNull(regions[names[it]])) }
    }
}
