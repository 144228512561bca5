package util

object ArrayUtil {
    fun <T> randomItem(items: Array<out T>): T = Helpers.pick(items)
}
