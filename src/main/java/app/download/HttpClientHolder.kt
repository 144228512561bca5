/*
 * Keeps one shared OkHttp client, built from the default builder, which callers can replace.
 */
package app.download

import okhttp3.OkHttpClient

object HttpClientHolder {
    @JvmStatic
    var client: OkHttpClient = HttpUtil.createClientBuilder().build()
}
