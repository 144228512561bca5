/*
 * Gives CoffeeBenchScene four weighted coffee idle clips: sniffing weighs 0.1 and each other clip
 * weighs 0.5.
 */
package app.grandpa

class GrandpaCoffeeScene : CoffeeBenchScene("grandpa_coffee") {

    override fun getBenchPoints(): Array<Pair<Float, String>> {
        return arrayOf(
            0.5f to "coffee/idle",
            0.5f to "coffee/idle2",
            0.1f to "coffee/idle_sniff",
            0.5f to "coffee/idle_eat_snack",
        )
    }

    companion object
}
