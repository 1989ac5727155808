/*
 * Declares two Retrofit calls outside the main API: posting a push notification, whose reply comes
 * back unparsed, and fetching Android version data parsed as GetForceUpdateResponse.
 */
package com.renronia.app.aideprofessionals.api

import com.renronia.app.aideprofessionals.data.request_bodies.notification.TriggerPushNotif
import com.renronia.app.aideprofessionals.data.response_bodies.GetForceUpdateResponse

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AideProUtilityApi {
    @POST("notification")
    fun triggerPushNotif(@Body body: TriggerPushNotif): Single<ResponseBody>

    @GET("version/android")
    fun getForceUpdate(): Single<GetForceUpdateResponse>
}
