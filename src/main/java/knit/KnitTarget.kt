package knit

/** Where grandma offers her knitting to the cat: the village's interaction controller. */
typealias KnitTarget = village.InteractionController
