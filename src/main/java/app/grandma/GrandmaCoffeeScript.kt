/*
 * Runs the shared coffee bench scene under the id grandma_coffee with a single bench point, 0.5
 * paired with coffee/idle.
 */
package app.grandma

import app.grandpa.CoffeeBenchScene

class GrandmaCoffeeScript : CoffeeBenchScene("grandma_coffee") {
    override fun getBenchPoints(): Array<Pair<Float, String>> = arrayOf(0.5f to "coffee/idle")

    companion object
}
