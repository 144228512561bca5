package tables

/** One point of a wave table: the value at [x]. */
class WaveSample(val x: Float, val value: Float)
