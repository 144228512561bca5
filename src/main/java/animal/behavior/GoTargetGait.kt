package animal.behavior

/** Goes in the gait (run, grot, canter) through the view on the animal's own level. */
fun GoTargetAnimal(gait: String): BaseActivity = WalkThroughActivity(gait)
