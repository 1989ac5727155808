/*
 * Starts and empties the local BackendServer before each test, then drives the Retrofit services
 * through one sequence: a call with a cleared token, a sign-in followed by
 * Authorizer.refreshToken, a forced token expiry, and a second refresh. Each call is turned into
 * an HTTP status so that rejections can be asserted. The steps depend on their order, because each
 * call succeeds only after a refresh that follows the sign-in or the expiry.
 */
package com.renronia.app.aideprofessionals.api

import backend.BackendServer
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/**
 * The Retrofit services reach the backend with the signed-in user's token, and a stale token is
 * mended by Authorizer.refreshToken.
 */
@RunWith(RobolectricTestRunner::class)
class AideRxServiceTest {

    @Before
    fun startBackend() {
        BackendServer.start()
        BackendServer.reset()
    }

    /**
     * A call that returns counts as 200, and an HttpException yields its code; any other exception
     * still fails the test.
     */
    private fun status(call: () -> Any): Int =
        try { call(); 200 } catch (e: HttpException) { e.code() }

    @Test
    fun tokenIsSentAndRefreshedAfter401() {
        AIDE.prefs!!.awsToken = ""
        assertEquals(401, status { AideRxService.proApi.getMp(Id("mp-doc")).blockingGet() })

        AWSMobileClient.getInstance().signIn("+639170000001", "Doctor#2024", null, object : Callback<SignInResult> {
            override fun onResult(result: SignInResult?) {}
            override fun onError(e: Exception) = throw e
        })
        Authorizer.refreshToken()
        val mp = AideRxService.commonApi.getMp(Id("mp-doc")).blockingGet()
        assertEquals(0, mp.code)

        BackendServer.expireTokens()
        assertEquals(401, status { AideRxService.proApi.getMp(Id("mp-doc")).blockingGet() })
        Authorizer.refreshToken()
        assertTrue(AideRxService.proApi.getMp(Id("mp-doc")).blockingGet().message.equals("success", true))
    }
}
