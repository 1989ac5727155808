/*
 * Tests the online heartbeat and the AppSync client against BackendServer, signed in as "mp-doc"
 * before each test. The heartbeat test runs AppService directly and reads the "mps" record back
 * from the server. The AppSync test builds a client from the app's AWSConfiguration and queries a
 * conversation through one shared callback. It then marks a message read and checks the server
 * record. Finally it signs out and expects the same query to fail.
 */
package com.renronia.app.aideprofessionals

import android.content.Intent
import backend.BackendServer
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The online heartbeat and the AppSync calls, as AppService and the chat screens make them.
 */
@RunWith(RobolectricTestRunner::class)
class AppServiceTest {

    @Before
    fun signIn() {
        TestSession.start()
        TestSession.signIn("+639170000001", "Doctor#2024", "mp-doc")
    }

    /**
     * Reads the doctor's stored online_time in seconds; a record without the field counts as 0.
     */
    private fun onlineTime() = BackendServer.record("mps", "mp-doc").get("online_time")?.asLong ?: 0L

    @Test
    fun heartbeatPatchesOnlineTimeAndBeOnlineSetsTheFlag() {
        // The service is created through Robolectric, and onHandleIntent is called on the test
        // thread.
        val service = Robolectric.buildService(AppService::class.java).create().get()
        service.onHandleIntent(Intent())
        val now = System.currentTimeMillis() / 1000
        // The heartbeat must write a time more than 500 seconds ahead of the current epoch second,
        // e.g. now 1000 needs online_time above 1500.
        assertTrue(TestSession.waitFor { onlineTime() > now + 500 })

        // Clearing the flag first proves that beOnline itself sets it back to true.
        AIDE.prefs!!.isOnline = false
        service.beOnline()
        assertTrue(TestSession.waitFor { AIDE.prefs!!.isOnline })
    }

    @Test
    fun appSyncQueryAndMutationReachTheChatDataAndFailWhenSignedOut() {
        val ctx = RuntimeEnvironment.getApplication()
        // The client authenticates with the Cognito user pool built from the same configuration,
        // so it uses whatever session the sign-in created.
        val client = AWSAppSyncClient.builder()
            .context(ctx)
            .awsConfiguration(AWSConfiguration(ctx))
            .cognitoUserPoolsAuthProvider(BasicCognitoUserPoolsAuthProvider(CognitoUserPool(ctx, AWSConfiguration(ctx))))
            .build()
        var convo: GetSingleConvoQuery.GetConvo? = null
        var failure: ApolloException? = null
        // One callback serves both queries: the first fills convo, and the query after sign-out is
        // expected to fill failure.
        val callback = object : GraphQLCall.Callback<GetSingleConvoQuery.Data>() {
            override fun onResponse(response: Response<GetSingleConvoQuery.Data>) { convo = response.data()?.convo }
            override fun onFailure(e: ApolloException) { failure = e }
        }
        client.query(GetSingleConvoQuery.builder().id("convo-1").build())
            .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY).enqueue(callback)
        assertTrue(TestSession.waitFor { convo != null })
        // The conversation comes back accepted by the doctor, with its request still "OPEN".
        assertEquals(true, convo!!.acceptedByMp())
        assertEquals("OPEN", convo!!.request()?.status())

        client.mutate(UpdateReadMessageMutation.builder().messageId("m-3").conversationId("convo-1").createdAt("").build())
            .enqueue(object : GraphQLCall.Callback<UpdateReadMessageMutation.Data>() {
                override fun onResponse(response: Response<UpdateReadMessageMutation.Data>) {}
                override fun onFailure(e: ApolloException) { failure = e }
            })
        // The mutation's success shows only as the message record flipping is_read; any failure is
        // put in the assertion message.
        assertTrue("$failure", TestSession.waitFor { BackendServer.record("messages", "m-3").get("is_read").asBoolean })

        AWSMobileClient.getInstance().signOut()
        // With no signed-in user, the same query must end in onFailure.
        client.query(GetSingleConvoQuery.builder().id("convo-1").build()).enqueue(callback)
        assertTrue(TestSession.waitFor { failure != null })
    }
}
