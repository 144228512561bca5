/*
 * Bench target for a dog that joins one human type. It is interactable only while that human's
 * bench setting is on, runs HumanAction for that human, and sets its range from 0 to the human's
 * HumanSpecs X position plus 18.
 */
package dog

import arena.ArenaTarget
import animal.behavior.TargetScriptAnimal
import arena.LandscapeLevel as Location
import specs.HumanSpecs
import village.BenchAnimations
import village.HumanType

class HumanBenchScript(private val human: HumanType, private val script: Script) : TargetScriptAnimal(Location.Kind.BENCH) {
    companion object { }
    override fun createScript() = HumanAction(human)

    init {
        speed = 34
        moveSpeed = 50f
        range(0f, maxX(human))
        layer = 1
        addMaxLimit(ArenaTarget.Restriction(1))
        skipRoute = true
        redrawEnabled = true
    }

    override fun checkInteractable(): Boolean {
        return script.settings.has(BenchAnimations.nameFor(human))
    }

    private fun maxX(type: HumanType) = HumanSpecs.positionsX.getValue(type).toFloat() + 18
}
