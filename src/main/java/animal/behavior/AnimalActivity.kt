package animal.behavior

/**
 * Marks an actor that runs animal activities: its walks get flip steps, so turns are made by
 * their own commands.
 */
interface AnimalActivity
