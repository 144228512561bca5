package specs

import village.HumanType

/** Where each human sits on the bench (node 34): the seat's x offset from the node. */
object HumanSpecs {
    /**
     * A human type not listed has no entry; looking one up gives null.
     */
    val positionsX: Map<HumanType, Int> = mapOf(HumanType.GRANDPA to -40, HumanType.GRANDMA to 40)
}
