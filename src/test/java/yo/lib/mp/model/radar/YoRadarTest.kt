/*
 * Tests YoRadar against a local radar stub: a load first gets an access token and then the
 * capabilities, and each is cached until it expires. setAccount installs the stub with the right
 * password but puts the password passed to it into remote config, base64-encoded, so another
 * password makes the token request fail. setUp sets the capability timeout to 30, makes sure the
 * shared YoModel.loadTask has finished, and installs a fresh YoRadar. The tests compare request
 * counts per path with counts taken before each step.
 */
package yo.lib.mp.model.radar

import android.os.Build
import app.locale.LocalizedStrings
import domain.DefaultDomain
import location.LocationInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import rs.core.json.JsonHelper
import rs.core.thread.idleMainUntil
import stub.LocalServer
import stub.RadarServerStub
import yo.lib.mp.model.YoModel
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class YoRadarTest {
    private val user = "radar-user"
    private val password = "radar-password"
    private lateinit var radar: YoRadar

    /**
     * Base64 of the text's bytes, the form in which remote config holds the account values.
     */
    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    /**
     * The stub always gets this.password and only remote config gets the parameter, which is how
     * refusedTokenEndsInAnError makes the credentials mismatch.
     */
    private fun setAccount(password: String) {
        RadarServerStub.install(user, this.password)
        YoModel.remoteConfig.set("network_id_new", base64(user))
        YoModel.remoteConfig.set("content_provider_id_new", base64(password))
    }

    @Before
    fun setUp() {
        setAccount(password)
        DefaultDomain.serverRoot = LocalServer.baseUrl
        YoModel.remoteConfig.set("radar_capabilities_expired_timeout_min", "30")
        radar = YoRadar()
        YoModel.radar = radar
        // The model load is global: it is started only if it is neither finished nor running, then
        // awaited.
        val modelLoad = YoModel.loadTask
        if (!modelLoad.isFinished) {
            if (!modelLoad.isRunning) modelLoad.start()
            idleMainUntil { modelLoad.isFinished }
        }
    }

    @After
    fun tearDown() {
        DefaultDomain.serverRoot = null
        for (key in listOf("network_id_new", "content_provider_id_new", "radar_capabilities_expired_timeout_min", "foreca_radar_enabled")) {
            YoModel.remoteConfig.set(key, null)
        }
    }

    /**
     * Starts a load and drains the main looper until it finishes.
     */
    private fun load(): CapabilitiesLoadTask {
        val task = radar.load()
        idleMainUntil { task.isFinished }
        return task
    }

    private fun tokenRequests() = LocalServer.requestCount("/radar/authorize/token")

    private fun capabilitiesRequests() = LocalServer.requestCount("/radar/api/v1/capabilities")

    @Test
    fun loadGetsTokenThenCapabilitiesAndCachesBoth() {
        val tokens = tokenRequests()
        val caps = capabilitiesRequests()
        assertTrue(load().isSuccess)
        assertEquals(tokens + 1, tokenRequests())
        assertEquals(caps + 1, capabilitiesRequests())
        // checkNotNull throws at once if the load left no authentication data or capabilities.
        val token = checkNotNull(radar.authenticationData).accessToken
        assertNotNull(token)
        val images = checkNotNull(radar.getCapabilities()).capabilitiesData.images!!
        // These ids are the images listed in the stub's capabilities.
        assertEquals(listOf(1, 5, 10, 20, 21), images.map { it.id })

        // within their lifetime both come from the cache
        assertTrue(load().isSuccess)
        assertEquals(tokens + 1, tokenRequests())
        assertEquals(caps + 1, capabilitiesRequests())
        assertEquals(token, radar.authenticationData!!.accessToken)
    }

    @Test
    fun expiredTokenIsRenewedAndTheNewOneKept() {
        load()
        val old = checkNotNull(radar.authenticationData)
        // Moves the token's timestamp back by its lifetime plus one second, in milliseconds; with
        // expiresIn 600 that is 601000 ms, so the token has just expired.
        old.timestamp -= (old.expiresIn + 1) * 1000L
        val tokens = tokenRequests()
        val caps = capabilitiesRequests()

        assertTrue(load().isSuccess)
        assertEquals(tokens + 1, tokenRequests())
        // the capabilities are still fresh
        assertEquals(caps, capabilitiesRequests())
        // The renewed token replaces the old one, and the next load reuses it without a new
        // request.
        assertNotEquals(old.accessToken, radar.authenticationData!!.accessToken)
        assertNotNull(radar.getCapabilities())

        load()
        assertEquals(tokens + 1, tokenRequests())
    }

    @Test
    fun expiredCapabilitiesAreLoadedAgainWithTheCachedToken() {
        // With a timeout of 0 the capabilities expire at once, so getCapabilities is null right
        // after the load. The next load asks for capabilities again with the cached token: one
        // token request and two capability requests.
        YoModel.remoteConfig.set("radar_capabilities_expired_timeout_min", "0")
        val tokens = tokenRequests()
        val caps = capabilitiesRequests()
        load()
        assertNull(radar.getCapabilities())
        assertTrue(load().isSuccess)
        assertEquals(tokens + 1, tokenRequests())
        assertEquals(caps + 2, capabilitiesRequests())
    }

    @Test
    fun onAnOldAndroidTheTokenIsAskedAsElsewhere() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to 19 by reflection and restored in finally, so the other tests keep the
        // real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 19)
        try {
            val tokens = tokenRequests()
            assertTrue(load().isSuccess)
            assertEquals(tokens + 1, tokenRequests())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun refusedTokenEndsInAnError() {
        // The stub refuses the token, so no capabilities are asked for, neither piece of data is
        // kept and the radar is no longer loading.
        setAccount("wrong-password")
        val caps = capabilitiesRequests()
        val task = load()
        assertFalse(task.isSuccess)
        assertNotNull(task.error)
        assertNull(radar.authenticationData)
        assertNull(radar.getCapabilities())
        assertEquals(caps, capabilitiesRequests())
        assertFalse(radar.isLoading())
    }

    @Test
    fun radarAvailabilityLabelAndIcon() {
        // The first location is built with true as its third argument; the other two differ only
        // in country code.
        val withRadar = LocationInfo("1", "br", true)
        val inRadarRegion = LocationInfo("2", "de")
        val without = LocationInfo("3", "br")

        // With foreca_radar_enabled false only the first location has radar; with it true the
        // Brazilian location without it is available too.
        YoModel.remoteConfig.set("foreca_radar_enabled", "false")
        assertTrue(YoRadar.isRadarAvailable(withRadar))
        assertFalse(YoRadar.isRadarAvailable(inRadarRegion))
        assertFalse(YoRadar.isRadarAvailable(without))
        YoModel.remoteConfig.set("foreca_radar_enabled", "true")
        assertTrue(YoRadar.isRadarAvailable(without))

        // The flag is still true here: the first two locations get the radar icon and the Radar
        // label, the third the map icon and the Map label.
        assertEquals("radar_grey", YoRadar.findRadarIconId(withRadar))
        assertEquals("radar_grey", YoRadar.findRadarIconId(inRadarRegion))
        assertEquals("map_grey", YoRadar.findRadarIconId(without))
        assertEquals(LocalizedStrings.getString("Radar"), YoRadar.findRadarLabel(inRadarRegion))
        assertEquals(LocalizedStrings.getString("Map"), YoRadar.findRadarLabel(without))
    }

    @Test
    fun parsersReadTheServerJson() {
        // Parses the same capabilities file that the stub serves.
        val json = JsonHelper.parseElement(File(LocalServer.dataDir, "radar/capabilities.json").readText())
        val europe = checkNotNull(CapabilitiesData.parseJson(json)?.getImageData(CapabilitiesData.ID_EUROPE_RADAR_AND_PRECIP_FORECAST))
        assertEquals("Europe radar and precipitation forecast", europe.title)
        // getCurrent returns the available time at the current index.
        assertEquals("2026-12-12T11:55:00Z", europe.times.getCurrent())
        assertEquals(5, europe.times.available.size)
        assertEquals(27.5, europe.extent.minLat, 0.0)
        assertEquals(45.0, europe.extent.maxLon, 0.0)
        assertEquals(10, europe.extent.maxZoom)

        // an image without times is left out; a current index out of range gives no current time
        val partial = JsonHelper.parseElement("""{"images":[{"id":2,"title":"a","extent":{}},
            {"id":3,"title":"b","times":{"updated":"u","current":4,"available":["t0"]},"extent":{}}]}""")
        val images = CapabilitiesData.parseJson(partial)!!.images!!
        assertEquals(listOf(3), images.map { it.id })
        assertNull(images[0].times.getCurrent())
        assertNull(CapabilitiesData.parseJson(JsonHelper.parseElement("{}")))

        val auth = checkNotNull(AuthenticationData.parseJson(JsonHelper.parseElement(
            """{"token_type":"bearer","expires_in":600,"access_token":"abc"}""")))
        assertEquals(600, auth.expiresIn)
        assertEquals("abc", auth.accessToken)
        // A token response without access_token parses to null.
        assertNull(AuthenticationData.parseJson(JsonHelper.parseElement("""{"token_type":"bearer","expires_in":600}""")))
    }
}
