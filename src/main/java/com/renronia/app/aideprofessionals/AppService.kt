/*
 * Background job that, for each handled intent, builds an AppSync client and starts a shared timer
 * that patches an online-until time on the server every ten minutes. Each timer run sends the
 * stored mpId with a timestamp ten minutes ahead through the Rx API. On 401 or 403 it refreshes
 * the token and retries after a delay, up to a set number of tries. A separate GraphQL mutation
 * sets isOnline in prefs when it succeeds.
 */
package com.renronia.app.aideprofessionals

import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.payloads.StringPayload
import com.renronia.app.aideprofessionals.data.request_bodies.OnlineTime
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class AppService : JobIntentService() {
    /**
     * Collects the subscription each timer run creates.
     */
    val cd = CompositeDisposable()
    companion object {
        // Kept in the companion so it outlives one service instance, letting onHandleIntent cancel
        // the earlier timer.
        private var onlineTimer: Timer? = null
    }
    /**
     * Set only by initializeAwsAppSyncClient; beOnline needs it already built, or lateinit access
     * throws.
     */
    private lateinit var awsAppSyncClient: AWSAppSyncClient
    /**
     * Assigned in onHandleIntent before the timer is scheduled, so every timer run sees it set.
     */
    private lateinit var apiPro : AideProApi
    override fun onCreate() {
        super.onCreate()
    }
    /**
     * JobIntentService calls this on a background thread for each enqueued intent.
     */
    override fun onHandleWork(intent: Intent) {
        onHandleIntent(intent)
    }
    /**
     * Builds a Cognito user pool from the bundled AWS configuration and uses it to authorise
     * AppSync requests.
     */
    fun initializeAwsAppSyncClient() {
        val configuration = AWSConfiguration(applicationContext)
        val awsConfiguration = configuration

        val userPool = CognitoUserPool(applicationContext, awsConfiguration)
            val cognitoUserPoolsAuthProvider = BasicCognitoUserPoolsAuthProvider(userPool)

        awsAppSyncClient =  AWSAppSyncClient.builder()
            .context(applicationContext)
            .awsConfiguration(configuration)
            .cognitoUserPoolsAuthProvider(cognitoUserPoolsAuthProvider)
            .subscriptionsAutoReconnect(true)
            .build()
    }

    /**
     * Sends the mutation asynchronously; a response with errors changes nothing, and a failure is
     * only logged.
     */
    fun beOnline() {
        val beOnline = BeOnlineMutation
            .builder()
            .build()

        val graphqlCallback = object : GraphQLCall.Callback<BeOnlineMutation.Data>() {
            override fun onResponse(response: Response<BeOnlineMutation.Data>) {
                return if (response.hasErrors()) {
                    ThreadUtils.runOnUiThread {
                    }
                } else {
                    ThreadUtils.runOnUiThread {
                        AIDE.prefs?.isOnline = true
                    }
                }
            }
            override fun onFailure(e: ApolloException) {
                ThreadUtils.runOnUiThread {
                }
                Log.e("beOnline", "failed", e)
            }
        }

        awsAppSyncClient.mutate(beOnline)
            .enqueue(graphqlCallback)

    }


    fun onHandleIntent(intent: Intent) {
        // Builds a new client on every intent, and each call also replaces the timer started by the
        // previous one.
        initializeAwsAppSyncClient()
        // Throws if AideRxService has not created proApi yet.
        apiPro = AideRxService.proApi!!
        val timer = MyTimerTask()
        // The first run is immediate, then every 600,000 ms, which is 10 minutes, matching how far
        // each run pushes the online time ahead.
        onlineTimer?.cancel()
        // The Timer runs tasks on its own thread, not the UI thread.
        onlineTimer = Timer().also { it.scheduleAtFixedRate(timer, 0, 600000L) } // every 10 minutes

    }

        /**
         * Each run hops to the UI thread, sends the patch on the io scheduler and handles the
         * result on the main thread.
         */
        inner class MyTimerTask : TimerTask() {
            override fun run() {
                ThreadUtils.runOnUiThread {
                    AIDE.prefs?.isOnline!!
                    // online until ten minutes from now, in seconds
                    val curTim = (System.currentTimeMillis()/1000)+600
                    Log.e("CurrentTime","value $curTim")
                    cd.add(
                        apiPro.patchOnlineTime(OnlineTime(AIDE.prefs?.mpId!!, curTim))
                            .retryWhen { errors: Flowable<Throwable> ->
                                errors.take(Constants.MAX_TRIES)
                                    .flatMap { throwable: Throwable ->
                                        if ((throwable is HttpException) && ((throwable as HttpException).code() == 401 || (throwable as HttpException).code() == 403)) {
                                            Authorizer.refreshToken()
                                            Flowable.just(Unit)
                                                .delay(
                                                    Constants.RETRY_DELAY_MILLISECONDS,
                                                    TimeUnit.MILLISECONDS
                                                )
                                        } else {
                                            Flowable.error<Unit>(throwable)
                                        }
                                    }
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(
                                AndroidSchedulers.mainThread()
                            )
                            .subscribe(
                                { response: StringPayload ->
                                    if(response.message.toLowerCase()==Constants.SUCCESS_.toLowerCase())
                                        Log.e("patchOnlineTime","update online time success")
                                },
                                {
                                    // Reached only by an error other than 401 or 403, since
                                    // running out of tries completes the stream instead.
                                    Log.e("patchOnlineTime","update online time failed")
                                }
                            ))
                }
            }
        }
}
