package scene

/** The grandpa scene base, under the name the coffee and walk scenes extend. */
typealias ActionScene = app.grandpa.BaseScene
