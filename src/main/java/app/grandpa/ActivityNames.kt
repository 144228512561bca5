package app.grandpa

// The names the village arena starts grandpa's scenes under (VillageArena's special events).
typealias SnowmanActivity = GrandpaSnowmanScene
typealias SunbatheActivity = GrandpaSunbatheScene
typealias SkiActivity = GrandpaSkiScene
typealias PullupsActivity = PullupsScene
typealias FishingActivity = FishingScene
typealias IceFishingActivity = WinterFishingScene
typealias WorkoutActivity = GrandpaWorkoutScene
typealias ScytheActivity = GrandpaMowScene
typealias AxeActivity = GrandpaWoodcutterScene
typealias TreeActivity = GrandpaAppleTree
typealias BucketActivity = GrandpaWell
typealias CupActivity = GrandpaCoffeeScene
typealias PigChaseActivity = GrandpaPigPursuitScene
typealias SleighActivity = GrandpaPigSledding
typealias TambourineActivity = GrandpaShamanScene
typealias TurnsActivity = GrandpaWalkAroundHouseScene
