/*
 * Hands the landscape photo and its current mask to the native sky editor, then acts on the
 * result. Back returns to the host. A null mask still queues a save. A mask equal to the stored
 * one finishes at once. A new mask flags the default view as sky-auto-masked, is stored on the
 * host and queues a save. When a save finishes, afterSave reloads the landscape and finishes the
 * page.
 */
package yo.lib.mp.window.edit

import astro.findZenithTime
import app.localtime.TimeUtils
import nativeui.NativeEditor
import rs.core.debug
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

class NativeSkyCutoutPage() : NativePage() {
    override fun doFinish() {
    }

    override fun doStart() {
        debug("NativeSkyCutoutPage.doStart()")
        val id = host.requireLandscapeId()
        val jpegBytes = host.photoJpg ?: error("Required value was null.")
        // Each branch of the callback returns early, so only one of back, save without mask, done
        // or save with new mask runs per call.
        host.win.nativeEditor.editSkyMask(id, jpegBytes, host.maskPng, callback = { action, maskByteArray ->
            debug("AuthorLandscape.Wizard", "skyCutout maskByteArray.ok: ${maskByteArray != null}, action=$action")
            if (action == NativeEditor.Action.BACK) {
                host.onBackAction()
                return@editSkyMask
            }
            if (maskByteArray == null) {
                // No mask was returned, so maskPng on the task stays unset, but afterSave still
                // runs once the save finishes.
                val task = host.requestPendingSaveTask()
                task.onFinishSignal.once {
                    afterSave()
                }
                host.checkNextDiskOperation()
                return@editSkyMask
            }
            if (host.maskPng == maskByteArray) {
                debug("mask matched, call done()")
                done()
                return@editSkyMask
            }
            val info = LandscapeInfoCollection.get(id)
            val manifest = info.manifest
            manifest.modifySealed {
                val view = manifest.defaultView
                view.setWasSkyAutoMasked(true)
            }
            info.requestDelta().setManifest(true)
            info.apply()
            val jpegBytes = host.photoJpg ?: error("Required value was null.")
            host.maskPng = maskByteArray
            val task = host.requestPendingSaveTask()
            task.maskPng = maskByteArray.bytes
            task.onFinishSignal.once {
                afterSave()
            }
            host.checkNextDiskOperation()

        })
    }

    private fun afterSave() {
        debug("AuthorLandscape.Wizard", "skyCutout.onLandscapeSaved")
        // A save can finish after the page has stopped, and then nothing is reloaded.
        if (!this.isRunning) return
        glThreadController.postLambda {
            val sky = host.win.model.sky
            // When the sun's horizontal elevation is below 6, the moment is moved to the next
            // day's zenith.
            if (sky.astro.sunPosition.horizontal.elevation < 6) {
                goNextDayZenith()

            }
        }
        val landscapeInfo: LandscapeInfo? = LandscapeInfoCollection.getOrNull(host.requireLandscapeId())
        // This is skipped when no info is registered for the id; it is set before openLandscape is
        // called.
        landscapeInfo?.setReloadPending(true)
        host.openLandscape { e->
            // Opening can complete after the page was finished elsewhere, and finish() or done()
            // would then throw "Not running".
            if (!isRunning) return@openLandscape
            if (e != null) {
                this.finish(e)
                return@openLandscape
            }

            // The wait screen task is closed and cleared before done() reports the page finished.
            host.waitScreenManualTask?.done()
            host.waitScreenManualTask = null

            debug("NativeSkyCutoutPage.openLandscape(), after toCheckStuck=true")
            done()
        }
    }

    // Moves the time to the zenith of the next day
    private fun goNextDayZenith() {
        val locationInfo = host.win.model.location.info
        val timeZone = locationInfo.timeZone
        val localtime = TimeUtils.getLocalTime(timeZone)
        // If startOfDayIfSet yields local midnight, adding 86,400,000 ms gives the next day's
        // midnight, and findZenithTime searches from there.
        val t = TimeUtils.startOfDayIfSet(localtime) + 24 * 3600 * 1000
        val noon = locationInfo.earthPosition.findZenithTime(t, timeZone, locationInfo.altitude)
        host.win.model.moment.setInstantLocalTimeMs(TimeUtils.applyOffset(noon, timeZone))
    }
}
