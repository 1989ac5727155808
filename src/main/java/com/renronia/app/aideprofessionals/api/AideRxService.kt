/*
 * Builds one OkHttp client shared by all services. On first use of each service property, it also
 * builds a Retrofit instance rooted at BASE_URL plus that service's path. Callers use the returned
 * proxies, which decode bodies with Gson and can return RxJava types or coroutine Deferred values.
 */
package com.renronia.app.aideprofessionals.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.renronia.app.aideprofessionals.AIDE

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the Retrofit services of the backend. The server's address is the setting
 * "aide.api.url" (a system property), which defaults to this machine; each service has its own
 * path under it. Every request carries the signed-in user's id token as its Authorization header.
 */
object AideRxService {
    val BASE_URL: String = System.getProperty("aide.api.url", "http://127.0.0.1:8089/")

    /**
     * The token is read on every request, not when the client is built, so the next call picks up
     * a refreshed token. With no prefs or no token, the header is sent empty.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("Authorization", AIDE.prefs?.awsToken ?: "")
                .build())
        }
        .build()

    /**
     * Both call adapters are registered, so an interface method may return an RxJava type or a
     * Deferred.
     */
    private fun retrofit(path: String) = Retrofit.Builder()
        .baseUrl(BASE_URL + path)
        .client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Each property builds its Retrofit and proxy on first access only. commonApi and
     * commonApiCourotine are separate proxies of the same interface on the same path.
     */
    val proApi: AideProApi by lazy { retrofit("pro/").create(AideProApi::class.java) }
    val commonApi: AideProApi by lazy { retrofit("common/").create(AideProApi::class.java) }
    val commonApiCourotine: AideProApi by lazy { retrofit("common/").create(AideProApi::class.java) }
    val proV2Api: AideProApi by lazy { retrofit("pro-v2/").create(AideProApi::class.java) }
    val betaApi: AideProApi by lazy { retrofit("beta/").create(AideProApi::class.java) }
    val proPatientApi: AideProApi by lazy { retrofit("patient/").create(AideProApi::class.java) }
    val utilApi: AideProApi by lazy { retrofit("util/").create(AideProApi::class.java) }
    val proUtilityApi: AideProUtilityApi by lazy { retrofit("utility/").create(AideProUtilityApi::class.java) }
}
