package animal.behavior

import arena.ArenaTarget

/** Goes in the gait (walk, run, grot, canter) to a target on the animal's own level. */
fun GoTargetAnimal(gait: String): GoTargetAnimal = GoTargetAnimal(ArenaTarget()).also { it.motionName = gait }
