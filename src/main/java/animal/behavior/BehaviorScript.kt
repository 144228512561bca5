package animal.behavior

/** A behaviour (an ArenaTarget with its script) is played as a role: go to its place, run its script. */
typealias BehaviorScript = role.RoleScript
