package yo.lib.mp.model.landscape

/**
 * What the landscape server tells of a landscape.
 */
class ServerLandscapeInfo {
    /**
     * A new info counts as not premium until this is set.
     */
    var premium = false
}
