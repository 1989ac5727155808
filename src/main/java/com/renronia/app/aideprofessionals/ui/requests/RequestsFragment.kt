/*
 * Shows the signed-in professional's requests as a paged list, with a calendar that marks the days
 * that have requests. onCreate takes the shared API clients. onCreateView inflates the layout,
 * binds the views and listeners, then loads page 1 and the per-day counts. Later, month changes,
 * day taps and swipe refreshes all go back through getRequests, which replaces the adapter's data
 * for page 1 and appends for later pages. The refresh listener reads the shared fields page,
 * totalPage, ON_DATE_SELECTED_MODE, dateSelected and monthSelected, and those listener callbacks
 * keep them up to date. Every RxJava subscription goes into cd, which is disposed in onDestroy.
 */
package com.renronia.app.aideprofessionals.ui.requests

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
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.notification.Notification
import com.renronia.app.aideprofessionals.data.request_bodies.requests.MpIdDate
import com.renronia.app.aideprofessionals.data.response_bodies.GetRequestsCountResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetRequestsResponse
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.features.calendar.CalendarAccordion
import com.renronia.app.aideprofessionals.features.notifications.NotificationsPopUpAdapter
import com.renronia.app.aideprofessionals.features.requests.RequestsAdapter
import com.renronia.app.aideprofessionals.helper.calendar.MpCalendar
import com.renronia.app.aideprofessionals.helper.calendar.MultipleEventDecorator
import com.renronia.app.aideprofessionals.helper.calendar.SingleEventDecorator
import com.renronia.app.aideprofessionals.helper.calendar.TodayDecorator
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.amazonaws.mobile.client.AWSMobileClient
import com.amplitude.api.Amplitude
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarDay.from
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.cachapa.expandablelayout.ExpandableLayout
import retrofit2.HttpException
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.collections.listOf

class RequestsFragment : Fragment(), OnMonthChangedListener, OnDateSelectedListener {
    /**
     * True after a day is tapped and false after a month change. The swipe listener uses it to
     * choose between dateSelected with isDaily=true and monthSelected with isDaily=false.
     */
    private var ON_DATE_SELECTED_MODE = false
    /**
     * Always false. It is passed unchanged to RequestsAdapter and NotificationsPopUpAdapter.
     */
    private val IS_APPT_MODE = false

    private lateinit var mContext: Context
    private lateinit var lm: LinearLayoutManager
    private lateinit var ra: RequestsAdapter
    private lateinit var todayDecorator: TodayDecorator

    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi
    private lateinit var apiCommonCoroutine: AideProApi

    /**
     * Holds the getRequests and getRequestsCount subscriptions so onDestroy can dispose them
     * together. In onDateSelected the CalendarDay parameter shares this name and hides the field.
     */
    private val cd = CompositeDisposable()

    /**
     * The 1-based page of the current pull. Both the top refresh and each new month or day
     * selection reset it to 1.
     */
    private var page = 1
    /**
     * Set from a response as total / 10 with integer division, so a total of 25 gives 2 and a
     * total of 9 gives 0.
     */
    private var totalPage = 0

    /**
     * Month names in the default locale, with January at index 0. onMonthChanged indexes it with
     * the calendar's month minus one.
     */
    private val months = DateFormatSymbols().months

    private lateinit var rl_monthYear: RelativeLayout
    private lateinit var tv_monthYear: TextView
    private lateinit var el_calendar: ExpandableLayout
    private lateinit var iv_upDown: ImageView
    private lateinit var mcv_calendar: MaterialCalendarView
    private lateinit var rv: RecyclerView
    private lateinit var rv_notifs: RecyclerView
    private lateinit var srl: SwipyRefreshLayout
    private lateinit var tv_noRequests: TextView

    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = this.requireContext()
        todayDecorator = TodayDecorator(mContext)

        // The double-bang assertions throw NullPointerException here if AideRxService has not set
        // these clients yet.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
        apiCommonCoroutine = AideRxService.commonApiCourotine!!

        Amplitude.getInstance().logEvent(getString(R.string.requests))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // ****************************************
        // statusbar and navbar colors
        // ****************************************
        val v = inflater.inflate(R.layout.fragment_requests, container, false)

        (activity?.findViewById(R.id.cl_nav) as View?)?.visibility = View.VISIBLE
        (activity?.findViewById(R.id.app_bar_consult) as View?)?.visibility = View.GONE

        // statusBarColor only exists from Lollipop on, so the window styling runs only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity?.window
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initializeViews(v)
        setListeners()

        // The catch only sees exceptions thrown while the calls are being built, such as a null
        // AIDE.prefs field hitting the double-bang assertions. Network errors arrive later in the
        // subscribers' error callbacks instead. When it does catch one, it treats the session as
        // expired: it signs out of AWSMobileClient, clears prefs and opens SignInActivity.
        try {
            getRequests()
            getRequestsCount()
        } catch (e: Exception) {
            if (AWSMobileClient.getInstance() != null) {
                Toast.makeText(mContext, getString(R.string.session_expired), Toast.LENGTH_SHORT).show()

                AWSMobileClient.getInstance()!!.signOut()
                AIDE.prefs?.clear()

                val i = Intent(mContext, SignInActivity::class.java)
                // NEW_TASK with CLEAR_TASK starts SignInActivity in a cleared task so
                // back does not return to this screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
            }
        }

        return v
    }

    private fun initializeViews(v: View) {
        // ****************************************
        // calendar and monthYear viewgroup
        // ****************************************
        rl_monthYear = v.findViewById(R.id.rl_monthYear)
        el_calendar = v.findViewById(R.id.el_calendar)
        mcv_calendar = v.findViewById(R.id.mcv_calendar)
        iv_upDown = v.findViewById(R.id.iv_upDown)
        tv_monthYear = v.findViewById(R.id.tv_monthYear)
        progressBar = v.findViewById(R.id.progressBar)

        // Setting the minimum date to today keeps days before today out of reach for selection on
        // the calendar.
        MpCalendar(mContext, mcv_calendar, tv_monthYear, true).initialize()
        mcv_calendar.state().edit().setMinimumDate(CalendarDay.today()).commit()

        // ****************************************
        // Request recyclerview
        // ****************************************
        rv = v.findViewById(R.id.rv)
        lm = LinearLayoutManager(mContext)
        rv.layoutManager = lm

        rv_notifs = v.findViewById(R.id.rv_notifs)
        rv_notifs.layoutManager = LinearLayoutManager(mContext)

        // IS_APPT_MODE is passed as false and apiCommon is handed to the adapter. The list and the
        // adapter must exist before any getRequests callback calls setData or addData.
        ra = RequestsAdapter(mContext, IS_APPT_MODE, apiCommon)
        rv.adapter = ra

        srl = v.findViewById(R.id.srl)
        tv_noRequests = v.findViewById(R.id.tv_noRequests)
    }

    private fun setListeners() {
        // ****************************************
        // calendar and monthYear viewgroup
        // ****************************************
        rl_monthYear.setOnClickListener(object : CalendarAccordion(el_calendar, iv_upDown, false) {})

        // ****************************************
        // srl
        // ****************************************
        srl.setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
            // A pull from the top restarts at page 1 in the current mode. A pull from the bottom
            // asks for the next page while page <= totalPage. With totalPage 2, bottom pulls fetch
            // page 2 and then page 3, and only the pull after that shows the no-more toast.
            override fun onRefresh(direction: SwipyRefreshLayoutDirection?) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    page = 1
                    if (ON_DATE_SELECTED_MODE) {
                        getRequests(page, dateSelected, true)
                    } else {
                        getRequests(page, monthSelected)
                    }
                } else {
                    if (page <= totalPage) {
                        page++
                        getRequests(page, if (ON_DATE_SELECTED_MODE) dateSelected else monthSelected, ON_DATE_SELECTED_MODE)
                    } else {
                        Toast.makeText(mContext, getString(R.string.no_more_request), Toast.LENGTH_SHORT).show()
                        // No request is sent on this branch, so no callback will stop the spinner,
                        // and it has to be stopped here.
                        srl.isRefreshing = false
                    }
                }
            }
        })

        // ****************************************
        // calendar
        // ****************************************
        mcv_calendar.setOnMonthChangedListener(this)
        // The fragment itself handles month changes and day selections, through onMonthChanged and
        // onDateSelected below.
        mcv_calendar.setOnDateChangedListener(this)
    }

    // Pulls requests through the coroutine API
    private fun getRequestsCoroutine(
        page: Int = 1,
        monthPullDate: String = DateFormatter.serverDateFormat.format(Date()),
        isDaily: Boolean = false
    ) {
        // Runs on the main dispatcher, so the view updates after await happen on the UI thread.
        // This job is not tracked by cd. Unlike getRequests, it sends tierId in the body and has
        // no retry step.
        GlobalScope.launch(Dispatchers.Main) {
            val response = apiCommonCoroutine.getRequestCourotine(
                UrlHelper.buildPullRequestUrl(AIDE.prefs?.profId!!, page, isDaily),
                MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, AIDE.prefs?.tierId!!)
            ).await()

            progressBar.visibility = View.GONE

            // The check is case-insensitive in the default locale. If message is null, the
            // double-bang assertion throws. For any other message, the lists are left as they are
            // and only the spinner is stopped.
            if (response.message!!.lowercase(Locale.getDefault()) == Constants.SUCCESS_.lowercase(Locale.getDefault())) {
                var requests: ArrayList<Request> = response.payload.data as ArrayList<Request>
                val followUp = response.payload.total_follow_up

                // This is the same integer division as in getRequests, so it caps how far a bottom
                // pull can page.
                totalPage = response.payload.total / 10

                // Page 1 replaces the data and switches between the list and the empty text. Later
                // pages append only when they are non-empty. For example, with 10 items already
                // loaded and 10 new ones, the insert covers positions 10 to 19 and the list
                // scrolls to position 15.
                if (page == 1) {
                    ra.setData(requests)
                    if (requests.size > 0) {
                        tv_noRequests.visibility = View.GONE
                        rv.visibility = View.VISIBLE
                    } else {
                        tv_noRequests.visibility = View.VISIBLE
                        rv.visibility = View.GONE
                    }
                } else {
                    if (requests.size > 0) {
                        ra.addData(requests)
                        ra.notifyItemRangeInserted(ra.itemCount - requests.size, requests.size)
                        rv.scrollToPosition(ra.itemCount - 5)
                    }
                }

                // When the count is above zero, a single built Notification with the follow-up
                // count is shown in rv_notifs. Otherwise the strip is hidden.
                if (followUp > 0) {
                    rv_notifs.visibility = View.VISIBLE
                    rv_notifs.adapter =
                        NotificationsPopUpAdapter(
                            listOf(
                                Notification(
                                    null,
                                    0,
                                    "You have $followUp follow up request.",
                                    null,
                                    null
                                )
                            ),
                            mContext,
                            rv_notifs,
                            IS_APPT_MODE
                        )
                } else {
                    rv_notifs.visibility = View.GONE
                }
            }
            srl.isRefreshing = false
        }
    }

    private fun getRequests(
        page: Int = 1,
        monthPullDate: String = DateFormatter.serverDateFormat.format(Date()),
        isDaily: Boolean = false,
    ) {
        // The empty-state text is hidden while loading. Its wording is picked by isDaily, so it
        // matches the day or month that was pulled.
        tv_noRequests.visibility = View.GONE
        Log.e("W-T", monthPullDate)

        if (isDaily) {
            tv_noRequests.text = getString(R.string.no_requests_day)
        } else {
            tv_noRequests.text = getString(R.string.no_requests_month)
        }

        Log.e("params", AIDE.prefs?.mpId!! + " " + monthPullDate + " " + AIDE.prefs?.tierId!!)

        // Unlike the count and coroutine calls, this body sends an empty string as the third
        // MpIdDate argument in place of tierId.
        cd.add(
            apiPro.getRequests(
                UrlHelper.buildPullRequestUrl(AIDE.prefs?.profId!!, page, isDaily),
                MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, "")
            )
                .retryWhen { errors ->
                    errors.take(Constants.MAX_TRIES)
                        .flatMap { error ->
                            if (error is HttpException && error.code() == 401
                                || error is HttpException && error.code() == 403
                            ) {
                                Authorizer.refreshToken()
                                return@flatMap Flowable.just(Unit)
                                    .delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                            }
                            return@flatMap Flowable.error<Unit>(error)
                        }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: GetRequestsResponse ->
                    progressBar.visibility = View.GONE

                    if (response.message!!.lowercase(Locale.getDefault()) == Constants.SUCCESS_.lowercase(Locale.getDefault())) {
                        var requests: ArrayList<Request> = response.payload.data as ArrayList<Request>
                        val followUp = response.payload.total_follow_up

                        // totalPage is updated on every successful page, so the swipe listener
                        // always compares against the latest total.
                        totalPage = response.payload.total / 10

                        if (page == 1) {
                            ra.setData(requests)
                            if (requests.size > 0) {
                                tv_noRequests.visibility = View.GONE
                                rv.visibility = View.VISIBLE
                            } else {
                                tv_noRequests.visibility = View.VISIBLE
                                rv.visibility = View.GONE
                            }
                        } else {
                            if (requests.size > 0) {
                                ra.addData(requests)
                                ra.notifyItemRangeInserted(ra.itemCount - requests.size, requests.size)
                                // Keeps the newly appended block in view by scrolling to five
                                // items before the new end of the list.
                                rv.scrollToPosition(ra.itemCount - 5)
                            }
                        }

                        if (followUp > 0) {
                            rv_notifs.visibility = View.VISIBLE
                            rv_notifs.adapter =
                                NotificationsPopUpAdapter(
                                    listOf(
                                        Notification(
                                            null,
                                            0,
                                            "You have $followUp follow up request.",
                                            null,
                                            null
                                        )
                                    ),
                                    mContext,
                                    rv_notifs,
                                    IS_APPT_MODE
                                )
                        } else {
                            rv_notifs.visibility = View.GONE
                        }
                    }
                    // The spinner is stopped even when the message is not a success. In that case
                    // the list and notifications keep their previous state.
                    srl.isRefreshing = false
                }, {
                    progressBar.visibility = View.GONE
                    Log.e("W-T", "request err", it)
                    srl.isRefreshing = false
                    rv.visibility = View.GONE
                    tv_noRequests.visibility = View.VISIBLE
                    ra.setData(arrayListOf())
                })
        )
    }

    /**
     * With no argument it formats today with pullApptsFormat. onMonthChanged passes a year-month
     * string instead.
     */
    private fun getRequestsCount(monthPullDate: String = DateFormatter.pullApptsFormat.format(Date())) {
        cd.add(
            apiPro.getRequestsCount(
                "requests-count/" + AIDE.prefs?.profId!!
                , MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, AIDE.prefs?.tierId!!)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: GetRequestsCountResponse ->

                    val reqCountList = response.payload
                    val dates = ArrayList<CalendarDay>()
                    val multipleDates = ArrayList<CalendarDay>()

                    if (reqCountList != null) {
                        for (reqCount in reqCountList) {
                            // A parse failure thrown inside this callback is routed by RxJava to
                            // the error callback below, where it is only logged.
                            val date = DateFormatter.serverDateTimeFormat.parse(reqCount.date)
                            val calendar = Calendar.getInstance()
                            val today = Calendar.getInstance()
                            calendar.time = date
                            // Only the month field is compared, not the year. In the current
                            // month, only days from today on with a count above zero are marked.
                            // In other months, every day with a count above zero is marked.
                            if (calendar.get(MONTH) == today.get(MONTH)) {
                                if (calendar.get(DAY_OF_MONTH) >= today.get(DAY_OF_MONTH)) {
                                    if (reqCount.count > 0) {
                                        // Calendar.MONTH is 0-based, while the month given to
                                        // CalendarDay.from here is 1-based. So Calendar month 2
                                        // becomes month 3.
                                        val calendarDay: CalendarDay = from(
                                            calendar.get(YEAR),
                                            calendar.get(MONTH) + 1,
                                            calendar.get(
                                                DAY_OF_MONTH
                                            )
                                        )
                                        // A day with two or more requests goes to the
                                        // multiple-event list. A day with exactly one goes to the
                                        // single-event list.
                                        if (reqCount.count > 1) {
                                            multipleDates.add(calendarDay)
                                        } else {
                                            dates.add(calendarDay)
                                        }
                                    }
                                }
                            } else {
                                if (reqCount.count > 0) {
                                    val calendarDay: CalendarDay = from(
                                        calendar.get(YEAR),
                                        calendar.get(MONTH) + 1,
                                        calendar.get(
                                            DAY_OF_MONTH
                                        )
                                    )
                                    if (reqCount.count > 1) {
                                        multipleDates.add(calendarDay)
                                    } else {
                                        dates.add(calendarDay)
                                    }
                                }
                            }
                        }
                    }

                    // Each call adds two new decorators to the calendar. Nothing shown here
                    // removes the earlier ones.
                    val decorator = SingleEventDecorator(dates)
                    val multipleEventDecorator = MultipleEventDecorator(multipleDates)
                    mcv_calendar.addDecorator(decorator)
                    mcv_calendar.addDecorator(multipleEventDecorator)
                }, {
                    Log.e("W-T", "request fail: ", it)
                })
        )
    }

    // ****************************************
    // calendar and monthYear viewgroup
    // ****************************************
    override fun onMonthChanged(widget: MaterialCalendarView?, date: CalendarDay?) {
        // Changing months leaves day mode, so later swipe refreshes go back to using
        // monthSelected.
        ON_DATE_SELECTED_MODE = false

        // get month year format
        val monthYear = months[date!!.month - 1] + " " + date.year
        tv_monthYear.text = monthYear

        // get month pull date format
        val mpDate = StringBuilder()
        // Builds year-month with a zero-padded month. That string goes to getRequestsCount for the
        // whole month's markers.
        mpDate.append(date.year).append("-").append(DateFormatter.prependZero(date.month))

        // returned data gets all requests for the month,
        // but this is needed to properly mark dates on calendar
        val dateToPullRequestsStr = mpDate.toString()

        // this is for getting the date so we can get
        // past and current requests in a month
        mpDate.append("-")
        // Only the month number is compared with today. For the current month the pull date starts
        // at today's day of month, which is appended without padding, so day 5 gives -5. Any other
        // month starts at 01.
        val today = Calendar.getInstance()
        if (today.get(MONTH) + 1 == date.month) {
            mpDate.append(today.get(DAY_OF_MONTH))
        } else {
            mpDate.append("01")
        }

        page = 1
        // Stored so that top and bottom swipes in month mode reuse the same pull date.
        monthSelected = mpDate.toString()
        getRequests(page, mpDate.toString())
        getRequestsCount(dateToPullRequestsStr)
    }

    /**
     * Empty until a day is tapped. The swipe listener only reads it while ON_DATE_SELECTED_MODE is
     * true.
     */
    private var dateSelected = ""
    /**
     * Defaults to today in serverDateFormat, which matches what the initial getRequests call uses
     * before any month change.
     */
    private var monthSelected = DateFormatter.serverDateFormat.format(Date())

    override fun onDateSelected(mcv: MaterialCalendarView, cd: CalendarDay, selected: Boolean) {
        ON_DATE_SELECTED_MODE = true

        // Here cd is the tapped CalendarDay, not the disposable. The string form of its date
        // becomes the daily pull date.
        dateSelected = cd.date.toString()

        page = 1
        // isDaily=true makes the URL request a single day and switches the empty text to the
        // per-day wording.
        getRequests(page, cd.date.toString(), true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the pending Rx callbacks from touching views after the fragment is
        // destroyed.
        cd.dispose()
        cd.clear()
    }
}
