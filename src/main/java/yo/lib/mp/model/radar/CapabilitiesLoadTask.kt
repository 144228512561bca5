/*
 * Loads a radar auth token and the capabilities document as child requests of a composite task.
 * doInit reuses a cached token when YoModel.radar reports it valid. Otherwise requestAuthToken
 * sends a JSON request whose handler builds a Bearer header and stores the token in result. Both
 * paths then call requestCapabilitiesIfNeeded, which reuses fresh cached capabilities or sends a
 * text request carrying that header. An error, an empty response or missing fields is logged and
 * ends that step, leaving result null or its capabilities null.
 */
package yo.lib.mp.model.radar

import app.AppContext
import app.download.JsonRequest
import app.download.RequestFactory
import app.download.TextRequest
import rs.core.json.JsonHelper
import rs.core.log
import rs.core.task.CompositeTask
import yo.lib.mp.model.YoModel

/**
 * Composite task sequentially requests auth token and capabilities and returns its results in [result].
 */
class CapabilitiesLoadTask(private val baseUrl: String, private val user: String, private val password: String) : CompositeTask() {

    /**
     * Loaded authentication data and capabilities.
     */
    var result: CapabilitiesLoadTaskResult? = null
        private set

    private fun handleAuthTaskFinish(request: JsonRequest) {
        val error = request.error
        val responseIsNullOrEmpty = request.result.isNullOrEmpty()
        log("YoRadar", "handleAuthTaskFinish error=" + error + ", response empty=" + responseIsNullOrEmpty)
        // The error check comes first, and only then is an empty body treated as a failure. In
        // both cases result stays null, so no capabilities request is made.
        if (request.error != null) return
        val response = request.result
        if (response == null || response.isEmpty()) {
            return
        }
        val json = JsonHelper.parseElement(response)
        val authenticationData = AuthenticationData.parseJson(json)
        if (authenticationData == null || authenticationData.accessToken == null || authenticationData.accessToken!!.isEmpty()) {
            log("YoRadar", "auth token missing")
            return
        }
        // Timestamp and header are filled here because AuthenticationData.parseJson leaves them
        // unset; the header is Bearer followed by the access token.
        authenticationData.timestamp = AppContext.currentTimeMillis()
        authenticationData.authHeaderValue = "Bearer " + authenticationData.accessToken
        result = CapabilitiesLoadTaskResult(authenticationData, null)
        requestCapabilitiesIfNeeded()
    }

    private fun handleCapsTaskFinish(request: TextRequest) {
        val error = request.error
        val responseIsNullOrEmpty = request.text.isNullOrEmpty()
        log("YoRadar", "handleCapsTaskFinish error=" + error + ", response empty=" + responseIsNullOrEmpty)
        if (request.error != null) return
        val response = request.text
        if (response == null || response.isEmpty()) {
            log("YoRadar", "handleCapsTaskFinish response null or empty")
            return
        }
        val json = JsonHelper.parseElement(response)
        val capabilitiesData = CapabilitiesData.parseJson(json)
        if (capabilitiesData == null) {
            log("YoRadar", "handleCapsTaskFinish invalid json")
            return
        }
        // result is non-null here because requestCapabilities only runs after result was set with
        // a header.
        result?.let {
            it.capabilities = Capabilities(capabilitiesData, AppContext.currentTimeMillis())
        }
    }

    private fun requestAuthToken() {
        log("YoRadar", "requestAuthToken")
        check(baseUrl.isNotEmpty())
        val url = RadarServer.buildAuthUrl(baseUrl, user, password)
        val request = RequestFactory.createJsonRequest(url, "")
        request.onFinishSignal.listen {
            handleAuthTaskFinish(request)
        }
        add(request)
    }

    private fun requestCapabilities() {
        log("YoRadar", "requestCapabilities")
        val url = RadarServer.buildCapabilitiesUrl(baseUrl)
        val request = RequestFactory.createTextRequest(url)
        // Throws an IllegalStateException if no header was prepared, so this must run after result
        // holds authentication data.
        val authHeaderValue = checkNotNull(result?.authenticationData?.authHeaderValue)
        request.headers = mapOf("Authorization" to authHeaderValue)
        request.onFinishSignal.once {
            handleCapsTaskFinish(request)
        }
        add(request)
    }

    private fun requestCapabilitiesIfNeeded() {
        val yoModel = YoModel
        val capabilitiesCached = yoModel.radar.getCapabilities()
        if (capabilitiesCached != null) {
            // Example: capabilities cached at 1000 ms, with the current time at 5000 ms and a
            // timeout of 10000 ms, give an age of 4000, which is below the timeout, so the cache
            // is reused and no request is sent.
            if (AppContext.currentTimeMillis() - capabilitiesCached.timestamp < yoModel.radar.getCapabilitiesExpiredTimeoutMs()) {
                log("YoRadar", "using cached capabilities ...")
                result = CapabilitiesLoadTaskResult(result?.authenticationData, yoModel.radar.getCapabilities())
                return
            }
        }
        requestCapabilities()
    }

    override fun doInit() {
        check(baseUrl.isNotEmpty())
        val yoModel = YoModel
        if (yoModel.radar.isAuthenticationDatValid()) {
            log("YoRadar", "using cached token ...")
            result = CapabilitiesLoadTaskResult(yoModel.radar.authenticationData, null)
            requestCapabilitiesIfNeeded()
            return
        }
        requestAuthToken()
    }
}
