package wardrobe

/** What grandpa wears for exercise, by the weather: nothing on top, a headband, or a winter hat. */
class OutfitConfig(val type: OutfitType) {
    /**
     * type is fixed for the config's life. Other weather needs a new config.
     */
    enum class OutfitType {
        NAKED,
        HEADBAND,
        WINTER_HAT
    }
}
