package horse

/** The horse's plain script, run when no other one is asked for. */
class DefaultScript : HorseScript()
