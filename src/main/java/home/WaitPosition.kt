package home

/** Where grandma waits for the cow: the nav node in front of the house door. */
const val waitPosition = village.VillageTarget.HOME_NODE
