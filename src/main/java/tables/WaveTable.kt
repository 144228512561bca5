package tables

/** A piecewise linear function given by samples in rising x; outside them it keeps the end values. */
class WaveTable(private val samples: Array<WaveSample>) {
    fun valueAt(x: Float): Float {
        // An empty table throws here, so there must be at least one sample.
        if (x <= samples.first().x) return samples.first().value
        for (i in 1 until samples.size) {
            val a = samples[i - 1]
            val b = samples[i]
            // Reached only with a.x < x <= b.x, e.g. samples (0,0) and (10,5) at x 4 give 2.
            if (x <= b.x) return a.value + (b.value - a.value) * (x - a.x) / (b.x - a.x)
        }
        return samples.last().value
    }
}
