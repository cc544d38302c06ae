package de.obvolio.android.bettersync

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the id of this app installation as header "X-Instance-Id" to every request, so the
 * backend can tell the devices of one user apart. The id is asked for on each request.
 */
class InstanceHeaderInterceptor(private val instanceId: () -> String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("X-Instance-Id", instanceId())
                .build()
        )
}
