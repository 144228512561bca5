package critter

/** The yard behind the fence, where a hedgehog comes through now and then. */
class CritterArea : CreaturePart(-900f..900f, 1050f..1250f)
