package yo.lib.mp.model.landscape.showcase

/**
 * A showcase reply as received ([json], its raw text) and parsed ([serverShowcase]).
 */
class ShowcaseResponseWrapper(val json: String, val serverShowcase: ServerShowcaseModel)
