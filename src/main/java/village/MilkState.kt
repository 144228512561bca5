package village

/** The milk bowl as the serving script sees it: out or in, full or empty, being served. */
typealias MilkState = BowlController
