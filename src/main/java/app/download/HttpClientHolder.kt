package app.download

import okhttp3.OkHttpClient

object HttpClientHolder {
    @JvmStatic
    lateinit var client: OkHttpClient
}
