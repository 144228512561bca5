package mathutil

/** One of the values, picked at random. */
fun List<Float>.randomValue(): Float = random()
