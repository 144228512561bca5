/*
 * Keeps radar capabilities and authentication data on the thread checked by the AppContext thread
 * controller, loading both through one CapabilitiesLoadTask at a time. load builds the base URL,
 * starts the task and, on finish, stores whichever parts of the result are present; getters hand
 * data out only until it expires. The companion decides radar availability, labels and icons per
 * location.
 */
package yo.lib.mp.model.radar

import domain.DefaultDomain
import app.AppContext
import location.LocationInfo
import location.RadarRegions
import app.download.DomainChecker
import app.download.UrlUtils
import app.locale.LocalizedStrings
import rs.core.log
import rs.core.task.Task
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

class YoRadar {
    private var capabilities: Capabilities? = null
    private var loadTask: CapabilitiesLoadTask? = null
    var authenticationData: AuthenticationData? = null
        set(value) {
            AppContext.threadController().assertThread()
            field = value
        }

    private fun setCapabilities(value: Capabilities) {
        AppContext.threadController().assertThread()
        log(LOG_TAG, "capabilities updated")
        this.capabilities = value

    }

    private fun handleLoadTaskFinished(task: CapabilitiesLoadTask) {
        val result = task.result
        // Only non-null parts overwrite stored values, so a failed or partial load keeps the
        // earlier data.
        if (result != null) {
            val authenticationData = result.authenticationData
            if (authenticationData != null) {
                this.authenticationData = authenticationData
            }
            val capabilities = result.capabilities
            if (capabilities != null) {
                setCapabilities(capabilities)
            }
        }
    }

    fun isAuthenticationDatValid(): Boolean {
        val authenticationData = this.authenticationData ?: return false
        val now = AppContext.currentTimeMs()
        val age = now - authenticationData.timestamp
        // expiresIn is in seconds and timestamps in milliseconds: with expiresIn 3600 the data
        // stays valid for 3,600,000 ms after its timestamp.
        return age < authenticationData.expiresIn * 1000L
    }

    fun isLoading(): Boolean {
        AppContext.threadController().assertThread()
        return this.loadTask != null
    }

    fun buildBaseUrl(serverName: String? = null): String {
        // Throws IllegalStateException unless the model's load task has finished.
        check(YoModel.loadTask.isFinished)

        val mapServerUrl = DebugOptions.getMapServerUrl()
        val debugOptionUrl =
            mapServerUrl ?: DebugOptions.getMapServerName()?.let { "http://${it}.${DefaultDomain.getDomain()}" }

        val url =
            debugOptionUrl ?: YoModel.remoteConfig.buildForecaRadarBaseUrl(serverName)
        val httpUrl = if (!YoModel.remoteConfig.isHttpsBroken()) url else null
            ?: url.replace("https://", "http://")
        check(httpUrl.isNotEmpty())

        check(httpUrl.isNotEmpty())
        return httpUrl
    }

    fun load(): CapabilitiesLoadTask {
        AppContext.threadController().assertThread()
        // Returns the running task, so repeated calls share one request.
        if (this.loadTask != null) return this.loadTask!!
        val action = DomainChecker.current()?.start("Radar caps")
        val client = action?.currentUrl()

        var name =
            YoModel.remoteConfig.getString("network_id_new") ?: ""
        // Both remote config values are base64 and become empty strings when absent or
        // undecodable.
        name = parseConfigString(name) ?: ""
        var groupId = YoModel.remoteConfig.getString("content_provider_id_new") ?: ""
        groupId = parseConfigString(groupId) ?: ""
        val task = CapabilitiesLoadTask(buildBaseUrl(client), name, groupId)

        this.loadTask = task
        // loadTask is cleared before the result is handled, so isLoading is already false and a
        // new load can start by the time data is stored.
        task.onFinishCallbackFun = {
            action?.finish(task.isSuccess, task.error)
            this.loadTask = null
            handleLoadTaskFinished(task)
        }
        task.start()
        return task
    }

    fun getCapabilitiesExpiredTimeoutMs(): Long {
        // The config value is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms.
        return YoModel.remoteConfig.getLongParameter("radar_capabilities_expired_timeout_min") * 60 * 1000L
    }

    fun getCapabilities(): Capabilities? {
        AppContext.threadController().assertThread()
        val capabilities = this.capabilities
        if (capabilities == null) return null
        val now = AppContext.currentTimeMs()
        val age = now - capabilities.timestamp
        val expiredAge = getCapabilitiesExpiredTimeoutMs()
        // Expired capabilities stay stored but are hidden until a new load replaces them.
        if (age < expiredAge) {
            return capabilities
        }

        return null
    }

    companion object {
        const val LOG_TAG = "YoRadar"

        private fun xorBytes(bytes: ByteArray) {
            var n = bytes.size
            var k = 0
            var b: Byte

            var s = 26
            for (i in 0 until n) {
                b = bytes[i]
                var char = "Add your photo to YoWindow".get(k % s)
                k++
            }
        }

        private fun isRadarAwareLocation(c: LocationInfo): Boolean {
            // A location has its own radar or lies in a radar region by country code; this picks
            // the label and icon below.
            return c.hasRadar() || RadarRegions.isRadarRegion(c.countryCode())
        }

        fun isRadarAvailable(locationInfo: LocationInfo): Boolean {
            val hasRadar = locationInfo.hasRadar()
            // The remote flag enables radar for every location; without it the location's own
            // hasRadar decides.
            return if (YoModel.remoteConfig.getBoolean("foreca_radar_enabled")) {
                true
            } else hasRadar
        }

        fun findRadarLabel(locationInfo: LocationInfo): String {
            val string = LocalizedStrings.getString("Map")
            return if (isRadarAwareLocation(locationInfo)) {
                LocalizedStrings.getString("Radar")
            } else string
        }

        fun findRadarIconId(locationInfo: LocationInfo): String {
            return if (isRadarAwareLocation(locationInfo)) {
                "radar_grey"
            } else "map_grey"

        }

        /**
         * Returns null when base64 decoding yields null or any exception is thrown.
         */
        fun parseConfigString(input: String): String? {
            try {
                val array: ByteArray = UrlUtils.decodeBase64(input) ?: return null
                return array.decodeToString()
            } catch (e: Exception) {
                return null
            }
        }
    }
}
