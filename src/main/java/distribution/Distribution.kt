package distribution

enum class StoreType {
    GOOGLE,
    RUSTORE,
    APPBAZAR,
}

/**
 * The store this build of the app is distributed through.
 */
object Distribution {
    @JvmStatic
    var store: StoreType = StoreType.GOOGLE
}
