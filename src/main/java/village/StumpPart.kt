/*
 * Landscape part that places a Spine-based actor at navigation node 35 of the village arena and
 * loads it there. createActor builds and stores the actor, and createTask, attach, detach and
 * disposeActor all read it afterwards.
 */
package village

import arena.ArenaActor
import rs.core.task.Task
import scene.LandscapeBase
import spine.actor.SpineActor

class StumpPart : LandscapeBase() {
    companion object {
    }

    /**
     * Reading it before createActor assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var actor: SpineActor

    override fun createTask(): Task {
        return actor.createLoadTask()
    }

    override fun detach() {
        getContainer().removeChild(actor)
    }

    override fun disposeActor() {
        actor.getSpineObject2()?.dispose()
    }

    override fun createActor() {
        val actor = ArenaActor(getVillageArena())
        actor.name = "stump"
        actor.setAssetName("grandpa")
        actor.setAssetFolder("grandpa")
        actor.setSkinNames(arrayOf("wood_log.skel"))
        actor.setIdleAnimation("animation")
        actor.scale = 0.78124994f

        this.actor = actor
    }

    fun getVillageArena(): VillageArena {
        // Throws NoSuchElementException unless the stump stands inside a VillageScene.
        return generateSequence(parent) { it.parent }.filterIsInstance<VillageScene>().first().villageArena
    }

    fun getActorName(): String {
        return requireLandscape().context.model.settings.getSkinName()
    }

    override fun attach() {
        actor.setSkinName(getActorName())
        val locationRecord = getVillageArena().navGraph.getNode(35)
        // Node positions hold x then depth z, so coords[1] becomes worldZ and the actor stands at
        // ground height 0.
        val point = locationRecord.getPosition()
        actor.worldX = point.getCoords()[0]
        actor.worldY = 0f
        actor.worldZ = point.getCoords()[1]
        actor.visible = true
        actor.getBounds().set(actor.getBoundsForLayout())
        getContainer().addChild(actor)
        // Loading starts only after position, bounds and parent are set.
        actor.load()
    }

}
