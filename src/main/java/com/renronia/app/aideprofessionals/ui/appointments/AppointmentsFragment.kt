/*
 * Shows the signed-in user's appointments next to a month calendar, using RxJava calls on the
 * shared API clients for pages of appointments, per-day appointment counts and a notifications
 * banner. onCreate fetches the API clients, and onCreateView binds the views, wires the listeners
 * and starts the three requests; a RuntimeException during that setup signs the user out and opens
 * sign-in. Swipe gestures and the calendar's month and date callbacks all lead to getAppointments.
 * The page, pullDate and pullDaily fields hold the current filter so that a bottom swipe can ask
 * for the next page with the same filter. Every subscription goes into one CompositeDisposable,
 * which is disposed in onDestroy.
 */
package com.renronia.app.aideprofessionals.ui.appointments

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.api.UrlHelper
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.notification.Notification
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.request_bodies.requests.MpIdDate
import com.renronia.app.aideprofessionals.data.response_bodies.GetAppointmentsResponse
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.features.calendar.CalendarAccordion
import com.renronia.app.aideprofessionals.features.notifications.NotificationsPopUpAdapter
import com.renronia.app.aideprofessionals.features.requests.RequestsAdapter
import com.renronia.app.aideprofessionals.helper.calendar.MpCalendar
import com.renronia.app.aideprofessionals.helper.calendar.MultipleEventDecorator
import com.renronia.app.aideprofessionals.helper.calendar.SingleEventDecorator
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import net.cachapa.expandablelayout.ExpandableLayout

import retrofit2.HttpException

/**
 * The fragment registers itself with mcv_calendar as both the month-change and the date-selection
 * listener, so those callbacks arrive in onMonthChanged and onDateSelected below.
 */
class AppointmentsFragment : Fragment(), OnMonthChangedListener, OnDateSelectedListener {
    private lateinit var awsAppSyncClient: AWSAppSyncClient
    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi
    private lateinit var mContext: Context
    private lateinit var mcv_calendar: MaterialCalendarView
    private lateinit var rl_monthYear: RelativeLayout
    private lateinit var el_calendar: ExpandableLayout
    private lateinit var iv_upDown: ImageView
    private lateinit var tv_monthYear: TextView
    private lateinit var rv: RecyclerView
    private lateinit var ra: RequestsAdapter
    private lateinit var rv_notifs: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var srl: SwipyRefreshLayout
    private lateinit var tv_noAppts: TextView
    private lateinit var iv_arrowToReq: ImageView

    /**
     * Always true here, and passed to both adapters so they render in appointment mode.
     */
    private val IS_APPT_MODE = true
    private val cd = CompositeDisposable()
    /**
     * Paging state shared by the swipe listener and the calendar callbacks. page starts at 1, and
     * totalPage stays 0 until the first successful response sets it.
     */
    private var page = 1
    private var totalPage = 0
    private var pullDate = ""
    private var pullDaily = false

    /**
     * Month names come from the default locale, with January at index 0. onMonthChanged therefore
     * subtracts 1 from CalendarDay's 1-based month.
     */
    private val months: Array<String> = DateFormatSymbols().months

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = requireContext()
        // The !! throws if AideRxService has not set these clients before the fragment is created.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
        Amplitude.getInstance().logEvent(getString(R.string.appointments))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_appts, container, false)
        // Shows the home toolbar and hides the consult toolbar in the host activity, if those
        // views exist.
        activity?.findViewById<View>(R.id.app_bar_home)?.visibility = View.VISIBLE
        activity?.findViewById<View>(R.id.app_bar_consult)?.visibility = View.GONE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity?.window
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Order matters. The listeners and requests read lateinit views that only initializeViews
        // assigns. Also, AIDE.prefs?.mpId!! throws a NullPointerException, which is a
        // RuntimeException, when prefs or mpId is null, so such a failure lands in the catch
        // below.
        try {
            initializeViews(v)
            setListeners()
            getAppointments()
            getAppointmentsCount()
            getNotifications()
        } catch (ex: RuntimeException) {
            // session expired: sign out and go back to the sign-in page
            if (AWSMobileClient.getInstance() != null) {
                Toast.makeText(
                    mContext,
                    getString(R.string.session_expired),
                    Toast.LENGTH_SHORT
                ).show()
                // Signing out and clearing the stored prefs removes the mpId that every request in
                // this fragment reads.
                AWSMobileClient.getInstance().signOut()
                AIDE.prefs?.clear()

                val signInIntent = Intent(mContext, SignInActivity::class.java)
                // CLEAR_TOP removes activities above an existing sign-in screen instead of
                // stacking a new one over the current screens.
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(signInIntent)
            }
        }

        return v
    }

    /**
     * Hands a Cognito-user-pool-authorised AppSync client to the adapter. It must run after
     * initializeViews, because ra is lateinit and would throw before that.
     */
    fun initializeAwsAppSyncClient () {
        val awsCon = AWSConfiguration(mContext)
        val userPool = CognitoUserPool(mContext, awsCon)
        val cognitoUserPoolsAuthProvider = BasicCognitoUserPoolsAuthProvider(userPool)

        awsAppSyncClient = AWSAppSyncClient.builder()
            .context(mContext)
            .awsConfiguration(awsCon)
            .cognitoUserPoolsAuthProvider(cognitoUserPoolsAuthProvider)
            .build()
        ra.setAppSyncInAdapter(awsAppSyncClient)
    }

    private fun initializeViews(v: View) {
        rl_monthYear = v.findViewById(R.id.rl_monthYear)
        el_calendar = v.findViewById(R.id.el_calendar)
        mcv_calendar = v.findViewById(R.id.mcv_calendar)
        iv_upDown = v.findViewById(R.id.iv_upDown)
        tv_monthYear = v.findViewById(R.id.tv_monthYear)
        progressBar = v.findViewById(R.id.progressBar)

        // MpCalendar receives the calendar view and the month/year label, so it can set them up
        // before any listener is attached.
        val cal = MpCalendar(mContext, mcv_calendar, tv_monthYear)
        cal.initialize()

        rv = v.findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(mContext)
        // The adapter gets apiCommon, not apiPro, for whatever calls it makes itself.
        ra = RequestsAdapter(mContext, IS_APPT_MODE, apiCommon)
        rv.adapter = ra

        srl = v.findViewById(R.id.srl)
        tv_noAppts = v.findViewById(R.id.tv_noAppts)
        iv_arrowToReq = v.findViewById(R.id.iv_arrowToReq)
        rv_notifs = v.findViewById(R.id.rv_notifs)
        rv_notifs.layoutManager = LinearLayoutManager(mContext)
    }

    private fun setListeners() {
        // CalendarAccordion handles the click, receiving the expandable calendar layout and the
        // arrow icon.
        rl_monthYear.setOnClickListener(object: CalendarAccordion(el_calendar, iv_upDown, false){})
        srl.setOnRefreshListener {
            // A top swipe resets to page 1 with no date filter. A bottom swipe loads the next page
            // with the current filter, and ++page advances the field before passing it on.
            if (it == SwipyRefreshLayoutDirection.TOP) {
                page = 1
                pullDate = ""
                pullDaily = false
                getAppointments()
            }
            else {
                // Example: with totalPage 2 and page 2, the swipe requests page 3 and page becomes
                // 3; the next bottom swipe fails the check and shows the no-more toast.
                if (page <= totalPage) {
                    getAppointments(++page, pullDate, pullDaily)
                }
                else {
                    Toast.makeText(mContext, getString(R.string.no_more_appts), Toast.LENGTH_SHORT).show()
                    srl.isRefreshing = false
                }
            }
        }
        mcv_calendar.setOnMonthChangedListener(this)
        mcv_calendar.setOnDateChangedListener(this)
    }

    /**
     * The defaults request the first page, not daily, with an empty date. The empty-state views
     * are hidden while the request runs.
     */
    private fun getAppointments(page: Int = 1, monthPullDate: String = "", isDaily: Boolean = false) {
        tv_noAppts.visibility = View.GONE
        iv_arrowToReq.visibility = View.GONE

        Log.e("params", "paramns ${Gson().toJson(MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, ""))}")
        cd.add(apiPro.getAppointments(UrlHelper.buildPullApptUrl(page, isDaily), MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, ""))
            // on 401/403 refresh the token and retry after a delay
            .retryWhen { errors ->
                errors.take(Constants.MAX_TRIES)
                    .flatMap {err->
                        if(err is HttpException && err.code() == 401 || err is HttpException && err.code() == 403){
                            // Each 401 or 403 refreshes the token and emits a delayed signal that
                            // resubscribes to the request. take limits this to Constants.MAX_TRIES
                            // errors, and any other error goes straight to the error handler.
                            Authorizer.refreshToken()
                            Flowable.just(Unit).delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                        } else Flowable.error(err)
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ r: GetAppointmentsResponse? ->
                progressBar.visibility = View.GONE

                // The message is compared case-insensitively. A non-success message only stops the
                // refresh spinner and leaves the list as it was.
                if (r != null && r.message.toLowerCase() == Constants.SUCCESS.toLowerCase()) {
                    // Integer division by the page size of 10: a total of 25 gives 2, and a total
                    // of 9 gives 0.
                    totalPage = r.payload.total / 10
                    val data = if (r.payload.data != null) r.payload.data else emptyList()

                    // This page is the parameter, which shadows the field. A first page replaces
                    // the list and decides the empty state, while later pages only append.
                    if (page == 1) {
                        ra.setData(data, IS_APPT_MODE)
                        if (data.isNotEmpty()) {
                            tv_noAppts.visibility = View.GONE
                            iv_arrowToReq.visibility = View.GONE
                            rv.visibility = View.VISIBLE
                        }
                        else {
                            tv_noAppts.visibility = View.VISIBLE
                            iv_arrowToReq.visibility = View.VISIBLE
                            rv.visibility = View.GONE
                        }
                    }
                    else {
                        if (data.isNotEmpty()) {
                            ra.addData(data, IS_APPT_MODE)
                            // After appending, the inserted range is the last data.size rows. For
                            // example, 15 items after adding 5 gives start 10 and count 5.
                            ra.notifyItemRangeInserted(ra.itemCount - data.size, data.size)
                            // Scrolls to five rows before the end, so 15 items scrolls to position
                            // 10.
                            rv.scrollToPosition(ra.itemCount - 1 - 4)
                        }
                    }
                }
                srl.isRefreshing = false
            }, {
                // Any error, including one passed through from retryWhen, shows the empty state
                // and clears the adapter.
                progressBar.visibility = View.GONE

                Log.e("W-T", "APPOINTMENTS", it)
                srl.isRefreshing = false
                rv.visibility = View.GONE
                tv_noAppts.visibility = View.VISIBLE
                iv_arrowToReq.visibility = View.VISIBLE
                ra.setData(ArrayList())
            }))
    }

    override fun onMonthChanged(widget: MaterialCalendarView?, date: CalendarDay?) {
        // The !! throws on a null date. Month 3 reads months[2].
        tv_monthYear.text = "${months[date!!.month - 1]} ${date.year}"

        page = 1
        // A month change switches to a monthly filter on page 1 and also reloads the day counts
        // for the same year-month string.
        pullDate = "${date.year}-${DateFormatter.prependZero(date.month)}"
        pullDaily = false
        getAppointments(page, pullDate)
        getAppointmentsCount("${date.year}-${DateFormatter.prependZero(date.month)}")
    }

    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        page = 1
        // The selected day's string form becomes the filter, and pullDaily makes buildPullApptUrl
        // take its daily branch.
        pullDate = date.date.toString()
        pullDaily = true
        getAppointments(page, pullDate, true)
    }

    private fun getAppointmentsCount(
        monthPullDate: String = DateFormatter.pullApptsFormat.format(Date())
    ) {
        cd.add(apiPro.getAppointmentsCount(MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, ""))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val dateList = it.payload
                val calendarDaySingles = arrayListOf<CalendarDay>()
                val calendarDayMultiples = arrayListOf<CalendarDay>()

                dateList?.apply {
                    dateList.forEach { countPayload ->
                        val date = DateFormatter.serverDateTimeFormat.parse(countPayload.date)
                        val calendar = Calendar.getInstance()
                        Calendar.getInstance()
                        calendar.time = date
                        // Days with count 0 or less are skipped, a count of 1 goes to the single
                        // decorator and 2 or more to the multiple one. Calendar.MONTH is 0-based,
                        // so 1 is added for CalendarDay.from.
                        if (countPayload.count > 0) {
                            val calendarDay = CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE))
                            if (countPayload.count > 1) {
                                calendarDayMultiples.add(calendarDay)
                            } else {
                                calendarDaySingles.add(calendarDay)
                            }
                        }
                    }
                }

                // The two lists are built fresh on each response and added as new decorators on
                // the calendar.
                var decorator = SingleEventDecorator(calendarDaySingles)
                var decorator1 = MultipleEventDecorator(calendarDayMultiples)

                mcv_calendar.apply {
                    addDecorator(decorator)
                    addDecorator(decorator1)
                }
            }, {
                // On failure the calendar keeps whatever marks it already has.
                Log.e("W-T", "retrieve fail")
            }))
    }

    private fun getNotifications() {
        // Requests page 1 of notifications. Any success shows one fixed entry with the
        // you_have_notifs text and does not read the response.
        cd.add(apiCommon.getNotifications(1, MpId(AIDE.prefs?.mpId!!))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                rv_notifs.visibility = View.VISIBLE
                rv_notifs.adapter = NotificationsPopUpAdapter(
                    listOf(Notification(null, 0, mContext.getString(R.string.you_have_notifs), null, null)),
                    mContext, rv_notifs, IS_APPT_MODE)
            }, {
                // On failure rv_notifs keeps the visibility set by the layout.
                Log.e("W-T", "notif fail: ", it)
            }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending requests, so no callback touches the views after the fragment
        // is destroyed.
        cd.dispose()
        cd.clear()
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all of its state is set up in onCreate and
         * onCreateView.
         */
        fun newInstance(): Fragment {
            return AppointmentsFragment()
        }
    }
}
