package app.feed

import arena.ArenaTarget
import geom.Direction

/** Where the dog walks to meet grandpa in [scene]: [DogFeedScene.scale] in front of him, facing him. */
class ApproachWalk(scene: DogFeedScene) : ArenaTarget() {
    init {
        // With scale 40 and a sign of 1, the dog's x is spotX + 40; the flipped direction turns it
        // back toward grandpa.
        fixedX = scene.spotX + scene.scale * Direction.sign(scene.getDirection())
        fixedZ = scene.spotZ
        direction = Direction.flip(scene.getDirection())
    }
}
