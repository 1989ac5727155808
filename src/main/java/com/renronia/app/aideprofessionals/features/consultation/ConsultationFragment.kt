package com.renronia.app.aideprofessionals.features.consultation

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.BeOfflineMutation
import com.renronia.app.aideprofessionals.BeOnlineMutation
import com.renronia.app.aideprofessionals.GetConversationQuery
import com.renronia.app.aideprofessionals.GetConvosV2LambdaQuery
import com.renronia.app.aideprofessionals.GetUsersQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.SubscribeToNewConvoSubscription
import com.renronia.app.aideprofessionals.SubscribeToNewSentSubscription
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ConsultationAdapterV2
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.appsync.sigv4.CognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ConsultationFragment : Fragment() {
    lateinit var mContext: Context
    lateinit var rv_messages: RecyclerView
    lateinit var tv_noConvo : TextView
    lateinit var ra: ConsultationAdapterV2
    private lateinit var tv_isOnline: TextView
    var convoList: MutableList<com.renronia.app.aideprofessionals.data.models.Request> = arrayListOf()
    lateinit var pb_convo : ProgressBar
    private lateinit var mLayoutManager: androidx.recyclerview.widget.LinearLayoutManager
    internal var isOnline = false
    internal var isNewConvo = false
    private var subscriptionWatcher: AppSyncSubscriptionCall<SubscribeToNewConvoSubscription.Data>? = null
    private var subscriptionWatcher2: AppSyncSubscriptionCall<SubscribeToNewSentSubscription.Data>? = null
    private lateinit var awsAppSyncClient: AWSAppSyncClient
    var nextToken : String? = ""
    var currentCount = 0
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    private var totalPage: Int = 0
    private var pageNo = 1

    private lateinit var rl_switch : RelativeLayout
    lateinit var sw_isOnline: Switch
    private lateinit var tv_activeOrNot : TextView

    lateinit var sr_refreshChat : SwipyRefreshLayout
    private val cd = CompositeDisposable()
    private lateinit var apiCommon : AideProApi
    private val apiPro = AideRxService.proApi!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_consultation, container, false)
        apiCommon = AideRxService.commonApi!!
        initializeAwsAppSyncClient()
        initializeViews(view)

        val isConn = (mContext as MainActivity).verifyAvailableNetwork(mContext as MainActivity)

        if (isConn) {
            if (AIDE.prefs?.isReminderNotifUnderstand!!) {}

            getMp()
        } else {
            Toast.makeText(
                mContext,
                "Your're not connected in the internet, please check your internet connection.",
                Toast.LENGTH_SHORT
            )
                .show()

            pb_convo.visibility = View.GONE
            tv_noConvo.visibility = View.VISIBLE
        }

        getRequests(pageNo)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var window: Window? = null
            window = activity?.window

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // finally change the color
            window?.statusBarColor = ContextCompat.getColor(mContext, android.R.color.white)
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        sr_refreshChat.setOnRefreshListener(
            object: SwipyRefreshLayout.OnRefreshListener {
                override fun onRefresh(direction: SwipyRefreshLayoutDirection) {
                    if (direction == SwipyRefreshLayoutDirection.TOP) {
                        convoList.clear()
                        currentCount = 0
                        totalPage = 0
                        pageNo = 1
                        getRequests(pageNo)
                    }
                }
            }
        )

        return view
    }

    fun initializeViews(v : View) {
        rv_messages = v.findViewById(R.id.rv_messages)
        tv_noConvo = v.findViewById(R.id.tv_noConvo)

        rl_switch = v.findViewById(R.id.rl_switch)

        sw_isOnline = v.findViewById(R.id.sw_isOnline)
        tv_isOnline = v.findViewById(R.id.tv_isOnline)
        tv_activeOrNot = v.findViewById(R.id.tv_activeOrNot)

        pb_convo = v.findViewById(R.id.pb_convo)
        sr_refreshChat = v.findViewById(R.id.sr_refreshChat)

        mLayoutManager = LinearLayoutManager(mContext)
        rv_messages.layoutManager = mLayoutManager
        ra = ConsultationAdapterV2(mContext, convoList)
        rv_messages.adapter = ra

        scrollListener = object : EndlessRecyclerViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Triggered only when new data needs to be appended to the list
                pageNo++
                getRequests(pageNo)
                Log.e("page", rv_messages.canScrollVertically(1).toString())
                Log.e("page", "$pageNo = $page")
            }

            override fun onHide() { }
            override fun onShow() { }

        }
        rv_messages.addOnScrollListener(scrollListener)

        Log.e("isChecked", AIDE.prefs?.isOnline.toString())
        sw_isOnline.isChecked = AIDE.prefs!!.isOnline

        if (AIDE.prefs!!.isOnline) {
            tv_isOnline.text = mContext.getString(R.string.chat_active_note)
            tv_activeOrNot.text = "Active"
        } else {
            tv_isOnline.text = mContext.getString(R.string.chat_inactive_note)
            tv_activeOrNot.text = "Inactive"
        }

        sw_isOnline.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
                if (b) {
                    beOnline()
                    tv_isOnline.text = getString(R.string.chat_active_note)
                    tv_activeOrNot.text = "Active"
                    tv_isOnline.setTextColor(ContextCompat.getColor(mContext, R.color.online_text_color))
                } else {
                    beOffline()
                    tv_isOnline.text = getString(R.string.chat_inactive_note)
                    tv_activeOrNot.text = "Inactive"
                    tv_isOnline.setTextColor(ContextCompat.getColor(mContext, R.color.offline_text_color))
                }
            }
        })
    }

    fun initializeAwsAppSyncClient() {
        val awsConfiguration = AWSConfiguration(context)
        val cognitoUserPool = CognitoUserPool(context, awsConfiguration)
        awsAppSyncClient = AWSAppSyncClient.builder()
            .context(requireContext())
            .awsConfiguration(awsConfiguration)
            .cognitoUserPoolsAuthProvider(BasicCognitoUserPoolsAuthProvider(cognitoUserPool) as CognitoUserPoolsAuthProvider?)
            .build()
    }

    fun getUsers() {
        val usersQuery = GetUsersQuery
            .builder()
            .build()

        val graphqlCallback = object : GraphQLCall.Callback<GetUsersQuery.Data>() {
            override fun onResponse(response: Response<GetUsersQuery.Data>) {
                if (response.hasErrors()) {
                    Log.e("graphql", "error")
                } else {
                    Log.e("graphql", "success")
                    Log.e("graphql", "users: " + response.data()?.users?.get(0)?.__typename())
                }
            }

            override fun onFailure(e: ApolloException) {
                throw e
            }
        }
    }

    fun beOffline() {
        val beOffline = BeOfflineMutation
            .builder()
            .build()

        val graphqlCallback = object: GraphQLCall.Callback<BeOfflineMutation.Data>() {
            override fun onResponse(response: Response<BeOfflineMutation.Data>) {
                if (response.hasErrors()) {
                    Log.e("isOffline", "error")
                    Log.e("isOffline", response.errors().toString())
                } else {
                    AIDE.prefs?.isOnline = false
                    Log.e("isOffline", "offline")
                }
            }

            override fun onFailure(e: ApolloException) {
                Log.e("isOffline", "failed")
                Log.e("isOffline", e.toString())
            }
        }
        awsAppSyncClient.mutate(beOffline).enqueue(graphqlCallback)
    }

    fun beOnline() {
        val beOnline = BeOnlineMutation
            .builder()
            .build()

        val graphqlCallback = object: GraphQLCall.Callback<BeOnlineMutation.Data>() {
            override fun onResponse(response: Response<BeOnlineMutation.Data>) {
                if (response.hasErrors()) {
                    Log.e("isOnline", "error")
                    Log.e("isOnline", response.errors().toString())
                } else {
                    Log.e("isOnline", "online")
                    AIDE.prefs?.isOnline = true
                    Log.e("isOnline", response.data()?.beOnline().toString())
                }
            }

            override fun onFailure(e: ApolloException) {
                Log.e("isOnline", "failed")
                Log.e("isOnline", e.toString())
            }
        }
        awsAppSyncClient.mutate(beOnline).enqueue(graphqlCallback)
    }

    //get pings
    fun getConversation2(page: Int) {
        var getConvo = GetConvosV2LambdaQuery
            .builder()
            .mpId(AIDE.prefs?.cognitoId!!)
            .page(page)
            .build()

        val graphqlCallback = object : GraphQLCall.Callback<GetConvosV2LambdaQuery.Data>() {
            override fun onResponse(response: Response<GetConvosV2LambdaQuery.Data>) {
                Log.e("graphqlget", "success")

                Log.e("graphqlget", response.data()?.getConvosV2Lambda()?.convos()?.isEmpty().toString())

                val pending = arrayListOf<Any>()
                val consulted = arrayListOf<Any>()
                val cancelled = arrayListOf<Any>()
                val quoted = arrayListOf<Any>()
                val confirmed = arrayListOf<Any>()
                val for_quote = arrayListOf<Any>()
                val rejected = arrayListOf<Any>()
                for (i in response.data()?.getConvosV2Lambda()?.convos()!!) {
                    if (i.mpId() != null) {
                        if (i.request()?.status() != null) {
                            Log.e("Status1", i.request()?.status()!!)
                        } else {
                            Log.e("Status1", "null")
                        }

                        if (i.request()?.updated_at() != null) {
                            Log.e("Status1", i.request()?.updated_at()!!)
                        } else {
                            Log.e("Status1", "null")
                        }

                        if (i.mpId() == AIDE.prefs?.cognitoId) {
                            if (i.request()?.status() == ConsultationStatus.CONFIRMED.toString()
                                || i.request()?.status() == ConsultationStatus.NEW.toString()
                            ) {
                                if (i.unreadMsgs()!! > 0) {
                                    currentCount++
                                }
                            }
                            try {
                                isOnline = i.user()?.onlineTime()!! >= System.currentTimeMillis()/1000
                            } catch (e: Exception) {
                                isOnline = false
                            }
                            Log.e("unreadMessages", "" + i.unreadMsgs())
                        }
                    }
                }
                Log.e("currentCount", currentCount.toString())
                (mContext as MainActivity).setChatNotifs(currentCount)
                if (convoList.size > 0) {
                    ThreadUtils.runOnUiThread(Runnable {
                        rv_messages.visibility = View.VISIBLE
                        tv_noConvo.visibility = View.GONE
                        ra.notifyDataSetChanged()
                    })
                } else {
                    ThreadUtils.runOnUiThread(Runnable {
                        rv_messages.visibility = View.GONE
                        tv_noConvo.visibility = View.VISIBLE
                    })
                }

                ThreadUtils.runOnUiThread(Runnable {
                    pb_convo.visibility = View.GONE
                    if (sr_refreshChat.isRefreshing) {
                        sr_refreshChat.isRefreshing = false
                    }
                })
            }

            override fun onFailure(e: ApolloException) {
                throw e
            }
        }
    }

    //get pings
    fun getConversation() {
        var getConvo = GetConversationQuery
            .builder()
            .mpId(AIDE.prefs?.cognitoId!!)
            .build()

        Log.e("graphqlget", AIDE.prefs?.cognitoId!!)
        val graphqlCallback = object : GraphQLCall.Callback<GetConversationQuery.Data>() {
            override fun onResponse(response: Response<GetConversationQuery.Data>) {
                Log.e("graphqlget", "success")
                nextToken = response.data()?.getConvos()?.nextToken()

                Log.e("graphqlget", response.data()?.getConvos()?.convos()?.isEmpty().toString())

                for (convo in response.data()?.getConvos()?.convos()!!) {
                    if (convo.mpId() != null) {
                        if (convo.request()?.status() == ConsultationStatus.CONFIRMED.toString() || convo.request()?.status() == ConsultationStatus.NEW.toString()) {
                            if (convo.unreadMsgs()!! > 0) {
                                currentCount++
                            }
                        }
                        try {
                            isOnline = convo.user()?.onlineTime()!! >= System.currentTimeMillis()/1000
                        } catch (e: Exception) {
                            isOnline = false
                        }
                        Log.e("unreadMessages", "" + convo.unreadMsgs())
                    }
                }
                Log.e("currentCount", currentCount.toString())
                (mContext as MainActivity).setChatNotifs(currentCount)
                if (convoList.size > 0) {
                    ThreadUtils.runOnUiThread(Runnable {
                        rv_messages.visibility = View.VISIBLE
                        tv_noConvo.visibility = View.GONE
                    })
                } else {
                    ThreadUtils.runOnUiThread(Runnable {
                        rv_messages.visibility = View.GONE
                        tv_noConvo.visibility = View.VISIBLE
                    })
                }
                if (nextToken == null) {
                    ThreadUtils.runOnUiThread(Runnable {
                        pb_convo.visibility = View.GONE
                        if (sr_refreshChat.isRefreshing) {
                            sr_refreshChat.isRefreshing = false
                        }
                    })
                }
            }

            override fun onFailure(e: ApolloException) {
                throw e
            }
        }
    }

    fun subscribeConvo() {
        Log.e("subsConvo", "here")
        var watcher = SubscribeToNewConvoSubscription
            .builder()
            .build()

        val appsyncCallback = object : AppSyncSubscriptionCall.Callback<SubscribeToNewConvoSubscription.Data> {
            override fun onFailure(e: ApolloException) {
                Log.e("subsConvo", "failed")
                Log.e("subsConvo", e.toString())
            }

            override fun onResponse(response: Response<SubscribeToNewConvoSubscription.Data>) {
                Log.e("subsConvo", "response")
                if (response.hasErrors()) {
                    Log.e("subsConvo", "error")
                }

                if (response.data()?.subscribeToNewConvo()?.mpId() != null) {
                    isNewConvo = true
                    val convo = response.data()?.subscribeToNewConvo()
                    Log.e("subsConvo", "not empty")
                    Log.e("subsConvo", response.data()?.subscribeToNewConvo()?.lastMessage()?.content()!!)

                    try {
                        isOnline = response.data()?.subscribeToNewConvo()?.user()?.onlineTime()!! >= System.currentTimeMillis()/1000
                    } catch (e: Exception) {
                        isOnline = false
                    }

                    Log.e("subsconvo", convo?.mpId().toString() + " " + AIDE.prefs?.cognitoId)
                    if (convo?.mpId() == AIDE.prefs?.cognitoId!!) {
                        currentCount++
                        Log.e("currentCount", currentCount.toString())
                        (mContext as MainActivity).setChatNotifs(currentCount)
                    }
                } else {
                    Log.e("subsConvo", "empty mp")
                }

               if (convoList.size > 0) {
                    ThreadUtils.runOnUiThread(Runnable {
                        ra.notifyDataSetChanged()
                        rv_messages.scrollToPosition(0)
                        rv_messages.visibility = View.VISIBLE
                        tv_noConvo.visibility = View.GONE
                    })
                }
            }

            override fun onCompleted() {
                Log.e("graph", "complete")
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        Log.e("subsconvo", "dettached")
    }

    override fun onDestroy() {
        cd.clear()
        super.onDestroy()
        Log.e("subsconvo", "destroyed")
    }

    override fun onStop() {
        super.onStop()
        Log.e("subsconvo", "stopped")
    }

    private fun getRequests(page: Int = 1) {
        cd.add(
            this.apiPro.getEconsultRequests(page, MpId(AIDE.prefs?.mpId!!))
                .retryWhen { errors ->
                    errors
                        .take(Constants.MAX_TRIES)
                        .flatMap { error ->
                            when {
                                error is HttpException && (error.code() == HttpURLConnection.HTTP_UNAUTHORIZED || error.code() == HttpURLConnection.HTTP_FORBIDDEN) -> {
                                    Authorizer.refreshToken()
                                    Flowable.just(Unit)
                                        .delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                                }
                                else -> Flowable.error(error)
                            }
                        }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        pb_convo.visibility = View.GONE
                        if (response.message!!.toLowerCase() == Constants.SUCCESS_!!.toLowerCase()
                        ) {
                            if (response.payload.data != null) {
                                val list = filterRequests(response.payload.data as ArrayList<Request>)
                                totalPage = response.payload.total / 10

                                if (page == 1) {
                                    ra.setData(list)

                                    if (list.isNotEmpty()) {
                                        tv_noConvo.visibility = View.GONE
                                        rv_messages.visibility = View.VISIBLE
                                    } else {
                                        tv_noConvo.visibility = View.VISIBLE
                                        rv_messages.visibility = View.GONE
                                    }
                                } else {
                                    if (list.isNotEmpty()) {
                                        ra.addData(list)
                                        ra.notifyItemRangeInserted(ra.itemCount - list.size, list.size)
                                    }
                                }
                            }

                            if (ra.itemCount == 0) {
                                tv_noConvo.visibility = View.VISIBLE
                                rv_messages.visibility = View.GONE
                            }
                        }
                        sr_refreshChat.isRefreshing = false
                    },
                    { err ->
                        pb_convo.visibility = View.GONE
                        Log.e("W-T", "request err", err)
                        sr_refreshChat.isRefreshing = false
                        rv_messages.visibility = View.GONE
                        tv_noConvo.visibility = View.VISIBLE
                        ra.setData(arrayListOf())
                    }
                )
        )
    }

    private fun filterRequests(requests: ArrayList<Request>): ArrayList<Request> {
        val temp = arrayListOf<Request>()
        val unixTimeStamp = (System.currentTimeMillis() / 1000) - 864000
        Log.e("filterRequests", "minimum time = $unixTimeStamp")
        requests.forEach {
            val dateInString =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(if (it.updated_at.isNullOrEmpty()) it.created_at!! else it.updated_at)

            //dateInString.time milliseconds
            Log.e("filterRequests", "date = ${dateInString.time} current = $unixTimeStamp")
            if ((dateInString.time/1000) > unixTimeStamp) {
                temp.add(it)
            }
        }

        return temp
    }

    private fun getMp() {
        cd.add(
            this.apiCommon.getMp(Id(AIDE.prefs?.mpId!!))
                .retryWhen { errors ->
                    errors
                        .take(Constants.MAX_TRIES)
                        .flatMap { error ->
                            when {
                                error is HttpException && (error.code() == HttpURLConnection.HTTP_UNAUTHORIZED || error.code() == HttpURLConnection.HTTP_FORBIDDEN) -> {
                                    Authorizer.refreshToken()
                                    Flowable.just(Unit)
                                        .delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                                }
                                else -> Flowable.error(error)
                            }
                        }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.payload?.is_chat_enabled != null) {
                            AIDE.prefs?.isChatEnabled = response.payload.is_chat_enabled

                            ThreadUtils.runOnUiThread(Runnable {
                                if (!(AIDE.prefs?.isChatEnabled)!!) {
                                    val builder = AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
                                        .setMessage("This chat is for selected medical professionals only. If you wish to be part of this service, contact an AIDE associate.")
                                        .setPositiveButton(
                                            "Ok",
                                            object : DialogInterface.OnClickListener {
                                                override fun onClick(
                                                    dialog: DialogInterface?,
                                                    which: Int
                                                ) {
                                                    when (which) {
                                                        DialogInterface.BUTTON_POSITIVE -> {
                                                            sw_isOnline.isEnabled = false
                                                        }
                                                    }
                                                }
                                            }
                                        )
                                        .setCancelable(false)

                                    val dialog = builder.create()
                                    dialog.show()
                                }
                            })

                        } else {
                            AIDE.prefs?.isChatEnabled = false
                        }
                    },
                    { }
                )
        )
    }
}
