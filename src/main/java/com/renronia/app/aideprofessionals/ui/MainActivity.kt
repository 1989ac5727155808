/*
 * Runs the main screen for a signed-in professional. In onCreate it checks the network, builds the
 * AppSync client and asks it for the chat identity. That callback continues into getMp on every
 * path, and getMp loads the account over REST, stores its flags in prefs, then picks one of two
 * bottom navigation bars and the first fragment. Alongside this, onCreate registers the Firebase
 * token with both backends, checks for a forced update, and loads the profession for analytics,
 * which opens the terms dialog when it gets a payload. Every Rx subscription goes into one
 * CompositeDisposable that onDestroy disposes, and all fragments are swapped into one container
 * through loadFragment.
 */
package com.renronia.app.aideprofessionals.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.JobIntentService
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.AppService
import com.renronia.app.aideprofessionals.CreateUserMutation
import com.renronia.app.aideprofessionals.GetMeQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.UpdateTokenMutation
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideProUtilityApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.features.consultation.TabbedConsultationFragment
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ConversationActivityV2
import com.renronia.app.aideprofessionals.features.consultation.conversation.ConversationActivity
import com.renronia.app.aideprofessionals.helper.firebase.Firebase
import com.renronia.app.aideprofessionals.helper.formatter.StringFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.prefs
import com.renronia.app.aideprofessionals.ui.appointments.AppointmentsFragment
import com.renronia.app.aideprofessionals.ui.help_center.TermsAndPrivacy
import com.renronia.app.aideprofessionals.ui.home.HomeFragment
import com.renronia.app.aideprofessionals.ui.mp_profile.ProfileFragment
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.CoachAppointmentFragment
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.FInboxFragment
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.ProfileV2Fragment
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.RestrictedAccessFragment
import com.renronia.app.aideprofessionals.ui.requests.RequestsFragment
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserState
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amplitude.api.Amplitude
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject
import org.reactivestreams.Publisher
import retrofit2.HttpException
import java.util.concurrent.TimeUnit

/**
 * Acts as the item listener for both bottom bars and as the consultation TabListener, so the
 * consult tab index survives each reload of that fragment.
 */
class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, TabbedConsultationFragment.TabListener {

    /**
     * mContext and activity both point at this activity; onCreate sets them before any method that
     * reads them runs.
     */
    private lateinit var mContext: Context
    /**
     * Collects the subscriptions from getMp, checkForceUpdate and setProfessionAmplitude, plus the
     * one Firebase.updateFirebaseFromAPI receives; disposing it in onDestroy drops their pending
     * callbacks.
     */
    private val cd: CompositeDisposable = CompositeDisposable()
    /**
     * Assigned only by initializeAwsAppSyncClient, and read by getChatMe, createChatUser and
     * updateAppSyncFirebaseToken, so those must run after it.
     */
    private lateinit var awsAppSyncClient: AWSAppSyncClient
    /**
     * Written by the getChatMe callback just before it calls getMp; getMp reads it to decide
     * whether to register the chat user under the account's full name.
     */
    private var isCreateUser = false
    /**
     * Last consultation tab reported through onSwitchTab; getFragment passes it to
     * TabbedConsultationFragment.newInstance so a reloaded consult tab reopens on the same tab.
     */
    private var tabbedIndex: Int = 0
    private lateinit var activity: Activity
    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi
    private lateinit var apiUtilityPro: AideProUtilityApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mContext = this
        // These !! reads sit outside the try block below, so a null service ends onCreate with an
        // exception instead of taking the session-expired path.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
        apiUtilityPro = AideRxService.proUtilityApi!!
        activity = this

        // Without an active connection onCreate only shows the toast: no account load runs, and no
        // navigation listener is attached here.
        if (verifyAvailableNetwork(this)) {
            // The !! operators need prefs, awsToken, mpId and cognitoId to be non-null, and these
            // lines are not covered by the try block.
            Log.e("auth", "token present: ${AIDE.prefs?.awsToken!!.isNotEmpty()}")
            Log.e("auth", AIDE.prefs?.mpId!!)
            Log.e("auth", AIDE.prefs?.cognitoId!!)

            // Only RuntimeExceptions thrown synchronously by these calls land in the catch. Errors
            // that come later through async callbacks are handled inside those callbacks. A caught
            // exception signs out, clears prefs and returns to sign-in.
            try {
                // The chat identity comes first; getChatMe then loads the account.
                initializeAwsAppSyncClient()
                getChatMe()
                initFirebase()
                checkForceUpdate()
                setProfessionAmplitude()
            } catch (e: RuntimeException) {
                if (AWSMobileClient.getInstance() != null) {
                    Toast.makeText(mContext, getString(R.string.session_expired), Toast.LENGTH_SHORT).show()
                    AWSMobileClient.getInstance().signOut()
                    AIDE.prefs?.clear()
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                    // SignInActivity in the task, so the user lands on the sign-in screen instead
                    // of returning here.
                    val intent = Intent(mContext, SignInActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }

            // Logs every extra through getString; an extra that is not a String logs as null.
            if (intent.extras != null) {
                for (key in intent.extras!!.keySet()) {
                    val value = intent.extras!!.getString(key)
                    Log.d("notifs", "Key: $key Value: $value")
                }
            } else {
                Log.d("notifs", "null")
            }
            Log.e("notifs", "${intent.getStringExtra("request_id")} ${intent.getStringExtra("convo_id")}${intent.getStringExtra("type")}")
            // A notification's extras open its conversation over the main screen.
            if (intent.getStringExtra("type") != null) {
                // "request_chat" opens ConversationActivity as a request with expire_time 0. Any
                // other non-null type opens ConversationActivityV2 as a consultation.
                if (intent.getStringExtra("type").equals("request_chat")) {
                    Log.e("notifs", "type ${intent.getStringExtra("type")}")
                    val intentR = Intent(this, ConversationActivity::class.java)
                    intentR.putExtra("request_id", intent.getStringExtra("request_id"))
                    intentR.putExtra("convo_id", intent.getStringExtra("convo_id"))
                    intentR.putExtra("mp_accept", true)
                    intentR.putExtra("from", "request")
                    intentR.putExtra("from_notif", true)
                    intentR.putExtra("expire_time", 0)
                    startActivity(intentR)
                } else {
                    Log.e("notifs", "type ${intent.getStringExtra("type")}")
                    val intentC = Intent(this, ConversationActivityV2::class.java)
                    intentC.putExtra("convo_id", intent.getStringExtra("convo_id"))
                    intentC.putExtra("request_id", intent.getStringExtra("request_id"))
                    intentC.putExtra("from", "consultation")
                    intentC.putExtra("mp_accept", true)
                    intentC.putExtra("from_notif", true)
                    startActivity(intentC)
                }
            }
        } else {
            Toast.makeText(mContext, "You're not connected in the internet, please check your internet connection.", Toast.LENGTH_SHORT).show()
        }
    }

    fun setChatNotifs(count: Int) {
        navigation.menu.getItem(2).itemId
    }

    /**
     * Job id 1 is fixed because JobIntentService expects the same id for all work queued to one
     * service class. Only getMp calls this, when chat is enabled and the network is up.
     */
    fun launchAideService() {
        // A JobIntentService takes its work through enqueueWork; startService is ignored from API 26.
        JobIntentService.enqueueWork(this, AppService::class.java, 1, Intent(this, AppService::class.java))
    }

    /**
     * Returns false when there is no active network at all (activeNetworkInfo is null) or when the
     * active one is not yet connected.
     */
    fun verifyAvailableNetwork(activity: AppCompatActivity): Boolean {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    override fun onResume() {
        super.onResume()
        var navMenu: BottomNavigationView? = null
        // Compares against the same profession string getMp stores. Before getMp finishes, this
        // sees whatever profession prefs still hold from earlier.
        navMenu = if (prefs.mpProfession == "Fitness Coach") {
            navigation_f
        } else {
            navigation
        }
        val menuId = navMenu.menu
        // Reloads the fragment for the checked item on every resume, in place of the back stack
        // entry that showed it, so returning to the activity adds no further entry.
        for (i in 1..menuId.size()) {
            val menuItem = menuId.getItem(i - 1)
            if (menuItem.isChecked) {
                // popBackStack is queued and runs asynchronously, ahead of the replace transaction
                // that loadFragment commits next.
                supportFragmentManager.popBackStack()
                loadFragment(getFragment(menuItem.itemId))
            }
        }
        if (AWSMobileClient.getInstance() == null) {
            authenticate()
        }
    }

    /**
     * Disposing before super.onDestroy stops pending Rx callbacks from reaching views or dialogs
     * of this activity as it is torn down.
     */
    override fun onDestroy() {
        cd.dispose()
        super.onDestroy()
    }

    /**
     * Returning true lets the bar show the item as selected. Every selection builds a new fragment
     * and adds one back-stack entry.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        loadFragment(getFragment(item.itemId))
        return true
    }

    /**
     * Maps ids from both bars; consult gets the stored tab index, the others get new instances. An
     * id from neither bar yields an empty Fragment.
     */
    private fun getFragment(itemId: Int): Fragment {
        val toFragment: Fragment = when (itemId) {
            R.id.navigation_appointments -> AppointmentsFragment()
            R.id.navigation_consult -> TabbedConsultationFragment.newInstance(tabbedIndex)
            R.id.navigation_requests -> RequestsFragment()
            R.id.navigation_profile -> ProfileFragment()
            R.id.navigation_appointments_f -> CoachAppointmentFragment()
            R.id.navigation_consult_f -> FInboxFragment()
            R.id.navigation_requests_f -> RestrictedAccessFragment()
            R.id.navigation_profile_f -> ProfileV2Fragment()
            else -> Fragment()
        }
        return toFragment
    }

    /**
     * Each replace is added to the back stack, so Back restores the previous fragment. commit is
     * asynchronous, and it throws if called after the activity has saved its state.
     */
    fun loadFragment(fragment: Fragment) {

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Loads the account record by the stored mpId, retrying on auth errors. It then saves the
     * chat, Medcor, profession, fee and video flags to prefs and sets up the matching navigation
     * bar. Any error that is not retried signs the user out.
     */
    private fun getMp() {
        cd.add(apiCommon.getMp(Id(
                AIDE.prefs?.mpId!!))
                .retryWhen(object : io.reactivex.functions.Function<Flowable<Throwable>, Publisher<*>> {
                    override fun apply(errors: Flowable<Throwable>): Publisher<*> {
                        return errors
                                .take(Constants.MAX_TRIES.toLong())
                                .flatMap(object : io.reactivex.functions.Function<Throwable, Publisher<out Unit>> {
                                    override fun apply(error: Throwable): Publisher<out Unit> {
                                        // On 401 or 403 it asks Authorizer for a new token and
                                        // emits Unit after RETRY_DELAY_MILLISECONDS; that emission
                                        // triggers the resubscription.
                                        if ((error is HttpException && error.code() == 401) || (error is HttpException && error.code() == 403)) {
                                            Authorizer.refreshToken()
                                            return Flowable.just(Unit).delay(Constants.RETRY_DELAY_MILLISECONDS.toLong(), TimeUnit.MILLISECONDS)
                                        }
                                        // Any other error, or any non-HTTP error, stops retrying
                                        // and goes straight to the error consumer below, which
                                        // signs the user out.
                                        return Flowable.error(error)
                                    }
                                })
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("getMp", "data: ${Gson().toJson(it)}")
                    // isMedcor is only updated inside this branch. When is_chat_enabled is
                    // missing, chat is turned off and isMedcor keeps its previous value.
                    if (it.payload?.is_chat_enabled != null) {
                        Log.e("chatEnabled", "enabled")
                        AIDE.prefs?.isChatEnabled = it.payload!!.is_chat_enabled!!
                        if (it.payload!!.is_medcor != null) {
                            AIDE.prefs?.isMedcor = it.payload!!.is_medcor!!
                        }
                        if (AIDE.prefs?.isChatEnabled!! && verifyAvailableNetwork(this)) {
                            launchAideService()
                        }
                    } else {
                        AIDE.prefs?.isChatEnabled = false
                    }

                    if (it.payload?.profession != null) {
                        prefs!!.mpProfession = it.payload?.profession
                    }
                    // Uses the string template on nullable names, so a missing first or last name
                    // becomes the text "null" inside the chat username.
                    if (isCreateUser) createChatUser("${it.payload?.first_name} ${it.payload?.last_name}")

                    // An empty or missing fee is stored as "0.0", for example "" becomes "0.0",
                    // while a value such as "150" is stored unchanged.
                    if (it.payload?.medcert_fee.isNullOrEmpty()) {
                        prefs.medcertFee = "0.0"
                    } else {
                        prefs.medcertFee = it.payload?.medcert_fee ?: "0.0"
                    }

                    // A Fitness Coach gets the coach bar, its consult item is titled "Chat", and
                    // CoachAppointmentFragment loads first. Everyone else gets the default bar and
                    // starts on home, or on appointments when the FRAGMENT_TO_LOAD extra equals
                    // Constants.APPTS.
                    if (prefs!!.mpProfession == "Fitness Coach") {
                        runOnUiThread {
                            navigation_f.menu.findItem(R.id.navigation_consult_f).title = "Chat"

                        }
                        navigation_f.setOnNavigationItemSelectedListener(this)
                        navigation.visibility = View.GONE
                        navigation_f.visibility = View.VISIBLE
                        loadFragment(CoachAppointmentFragment.newInstance())
                    } else {
                        navigation.setOnNavigationItemSelectedListener(this)
                        navigation.visibility = View.VISIBLE
                        navigation_f.visibility = View.GONE
                        if (intent.getStringExtra(FRAGMENT_TO_LOAD) == Constants.APPTS) {
                            loadFragment(AppointmentsFragment.newInstance())
                        } else {
                            loadFragment(HomeFragment.newInstance())
                        }
                    }

                    // A missing is_video_enabled turns video chat off instead of keeping the old
                    // value.
                    if (it.payload?.is_video_enabled != null) {
                        AIDE.prefs?.isVideoChatEnabled = it.payload!!.is_video_enabled!!
                    } else {
                        AIDE.prefs?.isVideoChatEnabled = false
                    }
                    // Reads the isMedcor value that is now in prefs, which may be left over from
                    // an earlier session, and renames the consult item on the default bar.
                    if (AIDE.prefs?.isMedcor!!) {
                        runOnUiThread {
                            navigation.menu.findItem(R.id.navigation_consult).title = "Chat"
                        }
                    }
                },
                        {
                            if (AWSMobileClient.getInstance() != null) {
                                Toast.makeText(mContext, getString(R.string.session_expired), Toast.LENGTH_SHORT).show()
                                AWSMobileClient.getInstance().signOut()
                                AIDE.prefs?.clear()
                                val intent = Intent(mContext, SignInActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                            }
                        }))
    }

    /**
     * initializeAwsAppSyncClient must run before this; otherwise the lateinit property throws.
     */
    private fun getChatMe() {
        val getMeQuery = GetMeQuery
                .builder()
                .build()
        awsAppSyncClient.query(getMeQuery)
                .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
                .enqueue(object : GraphQLCall.Callback<GetMeQuery.Data>() {
                    override fun onResponse(response: Response<GetMeQuery.Data>) {
                        // Both outcomes call getMp; a missing cognitoId only sets isCreateUser to
                        // true. Responses with errors still call getMp without creating a user.
                        if (!response.hasErrors()) {
                            if (response.data()?.me()?.cognitoId() == null) {
                                Log.e("getMe", "null")
                                isCreateUser = true
                                getMp()
                            } else {
                                // Overwrites the stored cognitoId with the value the server
                                // returned for this user.
                                AIDE.prefs?.cognitoId = response.data()?.me()?.cognitoId()!!
                                isCreateUser = false
                                getMp()
                            }
                        } else {
                            getMp()
                        }
                    }

                    override fun onFailure(e: ApolloException) {
                        // This asynchronous Apollo callback runs on a background thread, outside
                        // the try block in onCreate, so the failure is logged and the account
                        // is still loaded.
                        Log.e("getMe", "failure", e)
                        getMp()
                    }
                })
    }

    /**
     * Registers the chat identity under the given name and the stored mpId. Failures are only
     * logged, and getChatMe will set isCreateUser again on the next launch while the identity is
     * still missing.
     */
    private fun createChatUser(username: String) {
        val createUserMutation = CreateUserMutation.builder()
                .username(username)
                .mpId(AIDE.prefs?.mpId!!)
                .build()
        awsAppSyncClient.mutate(createUserMutation).enqueue(object : GraphQLCall.Callback<CreateUserMutation.Data>() {
            override fun onResponse(response: Response<CreateUserMutation.Data>) {
                if (!response.hasErrors()) {
                } else {
                }
            }

            override fun onFailure(e: ApolloException) {
                Log.e("createUser", "failure", e)
            }
        })
    }

    /**
     * Only records the index; the change takes effect the next time getFragment builds the consult
     * fragment.
     */
    override fun onSwitchTab(selectedIndex: Int) {
        tabbedIndex = selectedIndex
    }

    /**
     * Initializes the AWS client and routes by user state. SIGNED_IN refreshes the token.
     * SIGNED_OUT opens sign-in without calling signOut. Every other state signs out first and then
     * opens sign-in through the intent built above.
     */
    private fun authenticate() {
        val intent = Intent(mContext, SignInActivity::class.java)
        AWSMobileClient.getInstance()?.initialize(applicationContext, object : Callback<UserStateDetails> {

            override fun onResult(userStateDetails: UserStateDetails) {
                Log.e("authenticate", "user state: ${userStateDetails.userState}")
                when (userStateDetails.userState) {
                    UserState.SIGNED_IN -> Authorizer.refreshToken()
                    UserState.SIGNED_OUT -> {
                        val intent = Intent(mContext, SignInActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    }
                    else -> {
                        AWSMobileClient.getInstance().signOut()
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    }
                }
            }

            // An initialization error clears prefs and opens sign-in without CLEAR_TOP, so this
            // activity stays in the back stack.
            override fun onError(e: Exception) {
                if (AWSMobileClient.getInstance() != null) {
                    AWSMobileClient.getInstance().signOut()
                    AIDE.prefs?.clear()
                }
                startActivity(Intent(this@MainActivity, SignInActivity::class.java))
            }
        })
    }

    /**
     * Reads the app's AWS configuration and authorizes AppSync calls with the Cognito user pool
     * session. Subscriptions reconnect by themselves after a dropped connection.
     */
    fun initializeAwsAppSyncClient() {
        val configuration = AWSConfiguration(mContext)
        val builder = AWSAppSyncClient.builder()
                .context(mContext)
                .awsConfiguration(configuration)
                .cognitoUserPoolsAuthProvider(BasicCognitoUserPoolsAuthProvider(CognitoUserPool(mContext, configuration)))
                .subscriptionsAutoReconnect(true)
        awsAppSyncClient = builder.build()
    }

    /**
     * Fetches the instance token asynchronously, and an unsuccessful task is ignored. The token is
     * sent to the REST backend through the shared disposable and to AppSync, which needs the
     * client that onCreate builds first.
     */
    private fun initFirebase() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result!!.token
                    Firebase.updateFirebaseFromAPI(cd, apiPro, token)
                    updateAppSyncFirebaseToken(token)
                }
    }

    private fun updateAppSyncFirebaseToken(token: String) {
        val mutation = UpdateTokenMutation.builder()
                .firebaseToken(token)
                .build()
        val graphqlCallback = object : GraphQLCall.Callback<UpdateTokenMutation.Data>() {
            override fun onResponse(response: Response<UpdateTokenMutation.Data>) {
                if (!response.hasErrors()) {
                } else {
                }
            }

            override fun onFailure(e: ApolloException) {
                Log.e("updateToken", "failure", e)
            }
        }
        awsAppSyncClient.mutate(mutation).enqueue(graphqlCallback)
    }

    private fun checkForceUpdate() {
        // On API 28 and above the long version code is cut down to an Int; older versions read the
        // deprecated int field.
        val pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        val versionName = pInfo.versionName
        val versionCode : Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pInfo.longVersionCode.toInt() else pInfo.versionCode
        Log.e("verCode", versionCode.toString())
        Log.e("verName", versionName)

        cd.add(apiUtilityPro.getForceUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val payload = it.payload
                    // The required build number comes from the payload. Any installed versionCode
                    // below it shows the blocking dialog; for example, with "115", 114 shows it and
                    // 115 does not.
                    val getBuildNum = payload.build_no
                    val getVersionNum = payload.version_no
                    Log.e("getBuildNo", getBuildNum)
                    Log.e("getVersionNo", getVersionNum)
                    // toInt throws on a non-numeric build_no. RxJava routes an exception thrown in
                    // onNext to the empty error consumer, so no dialog appears.
                    if (getBuildNum.toInt() > versionCode) {
                        Log.e("update", "needed")
                        val dialog = Dialog(activity)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // The dialog cannot be cancelled and the button never dismisses it, so it
                        // stays up for as long as this activity lives.
                        dialog.setCancelable(false)
                        dialog.setContentView(R.layout.dialog_force_update)

                        val btnUpdate = dialog.findViewById<View>(R.id.btn_update) as Button
                        btnUpdate.setOnClickListener {
                            // Tries the store app first. ActivityNotFoundException, raised when
                            // nothing handles that scheme, falls back to the URL in the payload.
                            try {
                                startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.renronia.app.aideprofessionals")))
                            } catch (ev: android.content.ActivityNotFoundException) {
                                startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse(payload.url)))
                            }
                        }
                        dialog.show()
                    }
                }, {

                }))
    }

    /**
     * Runs only when profId is stored. It saves the scope, sets the Amplitude user id to mpId with
     * profession and mobile number as properties, then shows the terms dialog every time the
     * payload is non-null.
     */
    fun setProfessionAmplitude() {
        if (AIDE.prefs?.profId != null) {
            cd.add(apiPro.getProfession(
                    AIDE.prefs?.profId!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.payload != null) {
                            AIDE.prefs!!.scope = it.payload.scope.toString()
                            var properties = JSONObject()
                            // A failed put is swallowed, so Amplitude receives whatever properties
                            // were added before the failure.
                            try {
                                properties.put("Profession", StringFormatter.standardWithSpace(it.payload.profession))
                                properties.put("Mobile Number", AIDE.prefs?.mobileNumber)
                            } catch (e: Exception) {
                            }

                            Amplitude.getInstance().setUserId(AIDE.prefs!!.mpId).setUserProperties(properties)
                            showDialogForNewNewTerms()
                        }
                    }, {

                    }))
        }
    }

    /**
     * Shows only while the agreement flag is false; the !! throws when prefs or the flag is null.
     * The HTML mode depends on the API level, and the title is set after the dialog is shown.
     */
    private fun showDialogForNewTerms() {
        val agreeState = AIDE.prefs?.isAgreeNewTermsAndCondition
        if (agreeState!!.not()) {
            val inflater = LayoutInflater.from(mContext)
            val view : View = inflater.inflate(R.layout.dialog_agree_new_terms, null)
            val dialog = AlertDialog.Builder(mContext)
                    .setView(view)
                    .setCancelable(false)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                view.findViewById<TextView>(R.id.tv_newTermsContent).text =
                        HtmlCompat.fromHtml(resources.getString(R.string.new_terms_aaaaaa), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                view.findViewById<TextView>(R.id.tv_newTermsContent).text =
                        HtmlCompat.fromHtml(resources.getString(R.string.new_terms_aaaaaa), HtmlCompat.FROM_HTML_MODE_COMPACT)
            }
            val dialogToShow = dialog.show()

            view.findViewById<TextView>(R.id.new_terms_title).text = "Important Reminder"

            // The agree button is visible only while the box is checked, so the user cannot agree
            // without ticking it first.
            view.findViewById<CheckBox>(R.id.cb_agree).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) view.findViewById<Button>(R.id.btn_agree).visibility = View.VISIBLE
                else view.findViewById<Button>(R.id.btn_agree).visibility = View.INVISIBLE
            }

            view.findViewById<Button>(R.id.btn_agree).setOnClickListener {
                dialogToShow.dismiss()
                AIDE.prefs?.isAgreeNewTermsAndCondition = true
            }

            // Opens the full terms in "terms" mode over the dialog without dismissing it.
            view.findViewById<TextView>(R.id.tv_readFull).setOnClickListener {
                startActivity(Intent(mContext, TermsAndPrivacy::class.java).putExtra("mode", "terms"))
            }
        }
    }

    /**
     * Shows the terms reminder without checking the agreement flag. The dialog cannot be
     * cancelled, and only btnAgree closes it and stores the agreement. The transparent window
     * background lets the layout draw its own background.
     */
    private fun showDialogForNewNewTerms() {
        val inflater = LayoutInflater.from(mContext)
        val view : View = inflater.inflate(R.layout.dialog_new_terms_aaaa, null)
        var dialog = AlertDialog.Builder(mContext)
                .setView(view)
                .setCancelable(false)
                .show()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        view.findViewById<Button>(R.id.btnAgree).setOnClickListener {
            dialog.dismiss()
            AIDE.prefs?.isAgreeNewTermsAndCondition = true
        }

        view.findViewById<TextView>(R.id.tvLearnMore).setOnClickListener {
            startActivity(Intent(mContext, TermsAndPrivacy::class.java).putExtra("mode", "terms"))
        }
    }

    companion object {
        /**
         * getMp reads this extra key, and a value equal to Constants.APPTS makes the default bar
         * start on appointments instead of home.
         */
        val FRAGMENT_TO_LOAD = "fragment_to_load"
    }

}
