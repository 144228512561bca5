package yo.lib.mp.model

import location.LocationManager
import remoteconfig.RemoteConfig
import rs.core.task.Task
import yo.lib.mp.model.appdata.AppdataRepository
import yo.lib.mp.model.ad.AdModel
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.license.LicenseManager
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.radar.YoRadar

/**
 * The app's model: landscapes, locations, appdata, remote config, settings and options.
 */
object YoModel {
    val landscapeManager = LandscapeManager()
    val locationManager = LocationManager()
    val appdataRepo = AppdataRepository()
    val remoteConfig = RemoteConfig()
    val settings = Settings()
    val options = Options

    /**
     * Loads the model's saved state once; whoever needs it waits for this task.
     */
    val loadTask: Task by lazy { options.createLoadTask() }

    // radar, ads, licence and billing; a test may put fresh ones in place
    var radar = YoRadar()
    var ad = AdModel()
    var licenseManager = LicenseManager()
    var billingModel = BillingModel()
    var billingController = BillingController()
}
