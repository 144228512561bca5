/*
 * Finds a horizon level for a photo from its mask and stores it in the landscape manifest. doRun
 * scans the mask and keeps the hit in detectedHorizon, which doFinish then reads. doFinish copies
 * the manifest, writes the level scaled by photoData.scale, sets the manifest back, marks it in
 * the delta and applies it. With no hit, a mid-photo default is written only when no level is set
 * yet.
 */
package app.photo.horizon

import android.graphics.Point
import app.AppContext
import app.photo.data.PhotoData
import app.photo.log.PhotoLogger
import kotlin.math.max
import rs.core.task.ScopedTask
import rs.core.task.TaskEvent

class HorizonLevelFromMaskLoader(myPhotoData: PhotoData) : ScopedTask(AppContext.getInstance()) {

    private val photoData: PhotoData = myPhotoData
    private var detectedHorizon: Point? = null

    companion object {
    }

    override fun doRun() {
        detectedHorizon = this.detectHorizonPoint()
        PhotoLogger.log("HorizonLevelFromMaskLoader", "loadInBackground: detected=%b", detectedHorizon != null)
    }

    private fun getRotation(): Int {
        val landscapeInfo = photoData.landscapeInfo ?: throw IllegalStateException("Required value was null.")
        return landscapeInfo.manifest.defaultView.rotation
    }

    // Scans the mask for the first non-zero pixel along the direction given by the view rotation;
    // every hit narrows the range of the following scan lines.
    private fun detectHorizonPoint(): Point? {
        if (photoData.mask == null) return null
        PhotoLogger.log("HorizonLevelFromMaskLoader", "detectHorizonLevel:")
        val bitmap = photoData.mask ?: throw IllegalStateException("Required value was null.")
        var maskWidth = bitmap.width
        var maskHeight = bitmap.height
        val length = maskWidth * maskHeight
        val pixels = IntArray(length)
        bitmap.getPixels(pixels, 0, maskWidth, 0, 0, maskWidth, maskHeight)
        val point = Point()
        var horizonFound = false
        var scanYStep = 0
        var scanXStep = max(1, maskWidth / 10)
        var iterationCount = 0
        var loopStart: Int
        var loopEnd: Int
        var y: Int

        // Odd quarter turns such as 90 and 270 scan every tenth row (at least one) across each
        // column. Otherwise every tenth column is scanned down each row; a width of 1000 gives a
        // column step of 100.
        if (getRotation() / 90 % 2 != 0) {
            scanXStep = 1
            scanYStep = max(1, maskHeight / 10)
        }

        // At 90 degrees each sampled row is scanned leftward from the right edge, stopping before
        // column loopStart. A hit moves loopStart to its column, so later rows look only further
        // right and the rightmost hit is kept.
        if (getRotation() == 90) {
            loopStart = 0
            y = 0
            while (y < maskHeight) {
                for (x in maskWidth - 1 downTo loopStart + 1) {
                    iterationCount++
                    if (pixels[y * maskWidth + x] != 0) {
                        point.y = y
                        point.x = x
                        horizonFound = true
                        loopStart = x
                        break
                    }
                    if (point.x != 0 && point.x == x) {
                        break
                    }
                }
                y += scanYStep
            }
        } else if (getRotation() == 180) {
            // At 180 degrees each sampled column is scanned from the top down. A hit shrinks the
            // local maskHeight to its row, so later columns search only above it and the topmost
            // hit is kept.
            var x = 0
            while (x < maskWidth) {
                for (yPos in 0 until maskHeight) {
                    iterationCount++
                    if (pixels[yPos * maskWidth + x] != 0) {
                        point.y = yPos
                        point.x = x
                        horizonFound = true
                        maskHeight = yPos
                        break
                    }
                    if (point.y != 0 && point.y == yPos) {
                        break
                    }
                }
                x += scanXStep
            }
        } else if (getRotation() == 270) {
            // At 270 degrees each sampled row is scanned rightward from column 0, stopping before
            // loopEnd. Each hit lowers loopEnd, so the leftmost hit is kept.
            loopEnd = maskWidth
            y = 0
            while (y < maskHeight) {
                for (xRev in 0 until loopEnd) {
                    iterationCount++
                    if (pixels[y * maskWidth + xRev] != 0) {
                        point.y = y
                        point.x = xRev
                        horizonFound = true
                        loopEnd = xRev
                        break
                    }
                    if (point.x != 0 && point.x == xRev) {
                        break
                    }
                }
                y += scanYStep
            }
        } else {
            // Any other rotation scans each sampled column upward from five rows above the bottom,
            // stopping above row loopStart. Each hit raises loopStart, so the hit with the largest
            // y is kept, and the bottom four rows are never read.
            loopStart = 0
            var x = 0
            while (x < maskWidth) {
                for (yRev in maskHeight - 5 downTo loopStart + 1) {
                    iterationCount++
                    if (pixels[yRev * maskWidth + x] != 0) {
                        point.y = yRev
                        point.x = x
                        horizonFound = true
                        loopStart = yRev
                        break
                    }
                    if (point.y != 0 && point.y == yRev) {
                        break
                    }
                }
                x += scanXStep
            }
        }
        PhotoLogger.log("HorizonLevelFromMaskLoader", "detectHorizonLevel: horizonDetected=%b, iterations=%d instead of %d", horizonFound, iterationCount, length)
        if (!horizonFound) return null
        return point
    }

    /**
     * Without a detection, the horizon is placed at half the photo height, scaled, and only when
     * none is set yet; it is saved the same way as a detected one.
     */
    protected override fun doFinish(e: TaskEvent) {
        if (detectedHorizon == null) {
            run {
                val landscapeInfo = photoData.landscapeInfo ?: throw IllegalStateException("Required value was null.")
                val copy = landscapeInfo.manifest.copy()
                val defaultView = copy.defaultView
                // run is inline, so this return leaves doFinish itself and keeps an already set
                // level untouched.
                if (defaultView.isHorizonLevelSet) return
                val bitmap = photoData.photo ?: throw IllegalStateException("Required value was null.")
                // The height is halved as an integer before scaling, so 1001 rows give 500 times
                // the scale.
                defaultView.setHorizonLevel((bitmap.height / 2) * photoData.scale)
                landscapeInfo.setManifest(copy)
                landscapeInfo.requestDelta().setManifest(true)
                landscapeInfo.apply()
            }
            return
        }
        val landscapeInfo = photoData.landscapeInfo ?: throw IllegalStateException("Required value was null.")
        val copy = landscapeInfo.manifest.copy()
        val defaultView = copy.defaultView
        // This y-based level stands for rotation 0 and any unmatched value; the rotated cases
        // below overwrite it.
        defaultView.setHorizonLevel(detectedHorizon!!.y * photoData.scale)
        val bitmap = photoData.mask ?: throw IllegalStateException("Required value was null.")
        val width = bitmap.width
        val height = bitmap.height
        // At 90 degrees the level is the hit column plus one, capped at the last column. At 180
        // and 270 it is measured from the far edge: at 180, a height of 400 and a y of 100 give
        // (400 - 99) × scale = 301 × scale.
        if (getRotation() == 90) {
            defaultView.setHorizonLevel(kotlin.math.min(detectedHorizon!!.x + 1, width - 1) * photoData.scale)
        } else if (getRotation() == 180) {
            defaultView.setHorizonLevel((height - max(0, detectedHorizon!!.y - 1)) * photoData.scale)
        } else if (getRotation() == 270) {
            defaultView.setHorizonLevel((width - max(0, detectedHorizon!!.x - 1)) * photoData.scale)
        }
        landscapeInfo.setManifest(copy)
        landscapeInfo.requestDelta().setManifest(true)
        landscapeInfo.apply()
    }
}
