package dog

import action.Action
import action.Animation
import action.CallbackAction
import animal.behavior.GoTargetAnimal
import animal.behavior.Pose
import app.command.BubbleActivity
import app.command.FinishCommand
import app.command.WaitAction
import arena.ArenaTarget
import village.HumanType

/** The dog's actions and short scripts that its plans queue. */
private val Action.dog: DogActor
    get() = script.arenaActor as DogActor

/** Lays the carried bone down where the dog stands; the place is kept as the dog's bone. */
class BoneDropAction : Action() {
    override fun start() {
        val dog = dog
        // Placed at index 0, ahead of whatever was queued. This action then completes at once and
        // leaves the work to those steps.
        script.commandQueue.insert(0, listOf(
            DogChangePoseAction(Pose.STAND),
            Animation("idle/digs"),
            CallbackAction {
                dog.mouthType = DogActor.MouthType.NONE
                dog.spineObject.setAttachment("mouth", "")
                // The bone is remembered by the dog's x and level, which GoAnimal later walks back
                // to.
                dog.boneLevel = DogActor.BoneLevel(dog.worldX, dog.state2)
            }
        ))
        complete()
    }
}

/** Eats the carried sausage where the dog stands. */
class EatSausageAction : Action() {
    override fun start() {
        val dog = dog
        script.commandQueue.insert(0, listOf(
            DogChangePoseAction(Pose.STAND),
            Animation("idle/sniffing"),
            CallbackAction {
                // Unlike a dropped bone, nothing is kept: the sausage is gone.
                dog.mouthType = DogActor.MouthType.NONE
                dog.spineObject.setAttachment("mouth", "")
            }
        ))
        complete()
    }
}

/** Turns the dog to [direction] and stays a moment. */
class ApproachIdle(private val direction: Int) : Action() {
    override fun start() {
        // The turn and the 1 s wait run before the rest of the queue.
        script.commandQueue.insert(0, listOf(
            BubbleActivity().apply { setDirection(direction) },
            WaitAction(1000L)
        ))
        complete()
    }
}

/** The UFO's part in the dog's abduction. */
object Abduction {
    /** The dog is lifted off the ground into the UFO. */
    class Lift : Animation("scene/abduction/lift")
}

/**
 * Goes to [bone] and digs there; a found bone is taken in the mouth. With [slotName] set, the dog
 * digs up that thing (the "chest") instead and leaves it.
 */
class GoAnimal(private val bone: DogActor.BoneLevel) : Action() {
    var slotName: String? = null

    override fun start() {
        val dog = dog
        // The chest has its own clip; a bone uses the active digging clip.
        val dig = if (slotName != null) "scene/digs/$slotName" else "idle/digs_active"
        script.commandQueue.insert(0, listOf(
            action.ScriptCommand(GoTargetAnimal(ArenaTarget(bone.positionX, bone.levelId))),
            DogChangePoseAction(Pose.STAND),
            Animation(dig),
            CallbackAction {
                // Only a dug-up bone clears the kept bone and goes into the mouth; with slotName
                // set, both stay as they were.
                if (slotName == null) {
                    dog.boneLevel = null
                    dog.mouthType = DogActor.MouthType.BONE
                    dog.spineObject.setAttachment("mouth", "bone_1")
                }
            }
        ))
        complete()
    }
}

/** The dog's idle at a bench: it sits by the bench and keeps still. */
open class DogIdleAction : Script() {
    override fun onScriptStart() {
        // Steps run in the order they are added: sit first, then 5 s still.
        add(DogChangePoseAction(Pose.SIT))
        add(WaitAction(5000L))
    }
}

/** The dog with a human on the bench: it sits by them, then lies down at their feet. */
class HumanAction(private val human: HumanType) : DogIdleAction() {
    override fun onScriptStart() {
        // Stamped when the scene starts, before the friends animation plays.
        dog.lastTime = app.AppContext.currentTimeMillis()
        add(Animation("idle/be_friends"))
        add(DogChangePoseAction(Pose.SIT))
        add(WaitAction(3000L))
        add(DogChangePoseAction(Pose.LIE))
        add(WaitAction(5000L))
    }
}

/** The dog digs up [setItem]'s thing where it stands; a bone it then carries in its mouth. */
class DogDigScript : Script() {
    private var item = "bone"

    fun setItem(value: String) {
        item = value
    }

    override fun onScriptStart() {
        add(DogChangePoseAction(Pose.STAND))
        // Items other than these three use the clip scene/digs/<item>.
        add(Animation(when (item) {
            "chest" -> "scene/digs/chest"
            "dinoSkull" -> "scene/digs/dino_scull"
            "bone" -> "idle/digs_active"
            else -> "scene/digs/$item"
        }))
        // Only a bone is carried; other dug items leave the mouth as it was.
        if (item == "bone") {
            addCallback {
                dog.mouthType = DogActor.MouthType.BONE
                dog.spineObject.setAttachment("mouth", "bone_1")
            }
        }
        // dug up: the dog goes on with its life
        add(FinishCommand())
    }
}

/** A season's picture: the dog rests on its side. */
class DogRestActivity : Script() {
    override fun onScriptStart() {
        // A single pose change with no wait, so the picture holds only until this script ends.
        add(DogChangePoseAction(Pose.LIE_SIDE))
    }
}

/** A season's picture: the dog sits and looks about. */
class DogSitActivity : Script() {
    override fun onScriptStart() {
        add(DogChangePoseAction(Pose.SIT))
        add(Animation(util.Helpers.pick(DogActor.getSitIdleFrames()), true))
    }
}

/** A season's picture: the dog stands about for [delayMs], then sniffs. */
class DogIdleActivity(private val delayMs: Long) : Script() {
    override fun onScriptStart() {
        add(DogChangePoseAction(Pose.STAND))
        // delayMs of standing comes before the sniff.
        add(WaitAction(delayMs))
        add(Animation("idle/sniffing"))
    }
}

