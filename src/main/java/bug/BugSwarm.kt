package bug

import critter.CreaturePart

/** The grass by the path where beetles crawl. */
class BugSwarm : CreaturePart(-500f..400f, 1000f..1200f)
