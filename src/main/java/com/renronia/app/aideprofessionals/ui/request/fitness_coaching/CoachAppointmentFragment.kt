/*
 * Shows a coach's appointments as a paged list tied to a month calendar whose days are marked when
 * they have bookings. onCreateView finds the views, wires the listeners, loads page 1 for today
 * and fetches per-day counts for the calendar decorators. Turning the month reloads both the list
 * and the counts for that month, while picking a day switches the list to daily mode. The fields
 * currentPage, dateParam and isDaily hold the current query, and every reload, pull-to-refresh and
 * scroll page reads them back. Tapping a request opens the fitness request screen, and a RESULT_OK
 * return shows a snackbar and reloads from page 1.
 */
package com.renronia.app.aideprofessionals.ui.request.fitness_coaching

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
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
import com.renronia.app.aideprofessionals.data.request_bodies.requests.MpIdDate
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.features.calendar.CalendarAccordionV2
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.features.requests.RequestAdapterV2
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.prefs
import com.renronia.app.aideprofessionals.helper.PastDastDisabledDecorator
import com.renronia.app.aideprofessionals.helper.calendar.MpCalendar
import com.renronia.app.aideprofessionals.helper.calendar.MultipleEventDecorator
import com.renronia.app.aideprofessionals.helper.calendar.SingleEventDecorator
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.amazonaws.mobile.client.AWSMobileClient
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import net.cachapa.expandablelayout.ExpandableLayout

import retrofit2.HttpException

/**
 * Acts as its own calendar month and date listener and as the adapter's click listener, so the
 * calendar, list and refresh gestures all lead back into getAppointments.
 */
class CoachAppointmentFragment : Fragment(), OnMonthChangedListener, OnDateSelectedListener, RequestAdapterV2.RequestClickListener {

    /**
     * Set in onCreate from requireContext(), so the fragment must be attached before any method
     * below reads it.
     */
    lateinit var mContext: Context
    /**
     * Used for both the appointment list and the per-day count calls; apiCommon is handed only to
     * the list adapter.
     */
    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi
    /**
     * Month names from the default locale, indexed with the calendar's 1-based month minus one in
     * onMonthChanged.
     */
    private lateinit var months: Array<String>

    private lateinit var vLine: View
    private lateinit var rvAppts: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var refreshLayout: SwipyRefreshLayout

    private lateinit var rl_monthYear: RelativeLayout
    private lateinit var iv_upDown: ImageView
    private lateinit var tv_noAppts: TextView
    private lateinit var tv_monthYear: TextView
    private lateinit var requestAdapter: RequestAdapterV2

    private lateinit var el_calendar: ExpandableLayout
    private lateinit var mcv_calendar: MaterialCalendarView

    /**
     * Every network subscription is added here so onDestroy can cancel calls still running when
     * the fragment goes away.
     */
    private val cd = CompositeDisposable()
    /**
     * Derived from the server's total in getAppointments and checked before asking for another
     * page.
     */
    private var totalPage = 0
    var currentPage = 1
    /**
     * Taken from the last successful list response, copied into prefs, and sent with each opened
     * request.
     */
    private var cancellationPol = ""
    /**
     * False means dateParam holds a month key or today's date, true means it holds one picked day.
     */
    var isDaily = false
    var dateParam = ""

    /**
     * Registered at construction, as the Activity Result API requires, and launched from
     * onRequestClicked; results other than RESULT_OK are ignored.
     */
    private val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val snackbar = Snackbar.make(
                    requireActivity().findViewById(R.id.container),
                    "Appointment successfully completed!",
                    Snackbar.LENGTH_INDEFINITE
                )
                snackbar.setAction("View Appointment") {
                    val intent = Intent(mContext, TransactionHistoryListActivity::class.java)
                    requireContext().startActivity(intent)
                }
                // The later duration replaces LENGTH_INDEFINITE, so the snackbar hides itself
                // after 30 seconds.
                snackbar.duration = 30000
                snackbar.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                // Anchored to the activity's menu bar so it shows above that bar rather than over
                // it.
                snackbar.setAnchorView(requireActivity().findViewById(R.id.rlMenu))
                // Looks up the Material snackbar's action view so the action label can be shown in
                // mixed case.
                val tv =
                    snackbar.view.findViewById<View>(com.google.android.material.R.id.snackbar_action) as TextView
                tv.isAllCaps = false
                snackbar.show()
                // Collapses the calendar so the reloaded list comes back into view.
                if (el_calendar.isExpanded) {
                    el_calendar.isExpanded = false
                }
                // Resets to the first page, keeping the month or day query that was active before
                // the request screen opened.
                currentPage = 1
                try {
                    getAppointments(currentPage, dateParam, isDaily)
                } catch (e: RuntimeException) {
                    if (AWSMobileClient.getInstance() != null) {
                        Toast.makeText(mContext, getString(R.string.session_expired), Toast.LENGTH_SHORT).show()
                        AWSMobileClient.getInstance().signOut()
                        AIDE.prefs?.clear()
                        val intent = Intent(mContext, SignInActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
        mContext = requireContext()
        // Both services must already be set on AideRxService; the !! throws if either is null.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
        months = DateFormatSymbols().months
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_coach_appointment, container, false)
        view?.let {
            // Shows the merged app bar and hides the consultation one while this screen is
            // visible.
            activity?.findViewById<View>(R.id.app_bar_merged)?.visibility = View.VISIBLE
            activity?.findViewById<View>(R.id.app_bar_consult)?.visibility = View.GONE
            // Views must be bound before setListeners and the first load, since both use lateinit
            // fields.
            initializeViews(it)
            setListeners()
            currentPage = 1
            isDaily = false
            // Default query is today's date as yyyy-MM-dd with isDaily false; onMonthChanged later
            // replaces it with a yyyy-MM month key.
            dateParam = CalendarDay.today().date.toString()
            getAppointments(currentPage, dateParam, isDaily)
            getAppointmentsCount()
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending calls so no callback touches views after the fragment is destroyed.
        cd.dispose()
        cd.clear()
    }

    /**
     * Loads one page for a month or day key; page 1 replaces the list and later pages append to
     * it.
     */
    fun getAppointments(page: Int = 1, monthPullDate: String = "", isDaily: Boolean = false) {
        tv_noAppts.visibility = View.GONE
        // Logs the request body, mpId plus date key, that is sent below.
        Log.e("params", "paramns ${Gson().toJson(MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, ""))}")
        // The endpoint depends on the page number and on whether a single day or a month is
        // queried.
        val apiUrl = UrlHelper.buildPullApptUrl(page, isDaily)
        cd.add(
            apiPro.getAppointments(apiUrl, MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, ""))
                .retryWhen { errors ->
                    errors.take(Constants.MAX_TRIES).flatMap {
                        // Only 401 and 403 trigger a token refresh and a delayed retry; any other
                        // error is passed straight to the error callback.
                        if (it is HttpException && (it.code() == 401 || it.code() == 403)) {
                            Authorizer.refreshToken()
                            // Emitting after the delay resubscribes to the request; once
                            // Constants.MAX_TRIES errors have been taken, the handler completes,
                            // which ends the call without an error.
                            return@flatMap Flowable.just(Unit).delay(
                                Constants.RETRY_DELAY_MILLISECONDS,
                                TimeUnit.MILLISECONDS
                            )
                        }
                        return@flatMap Flowable.error(it)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    response?.let {
                        // The message is compared case-insensitively with Constants.SUCCESS; any
                        // other message leaves the list untouched, though the spinner still stops.
                        if (it.message!!.lowercase() == Constants.SUCCESS.lowercase()) {
                            cancellationPol = it.payload.cancellation_policy ?: ""
                            prefs.fitCancellation = cancellationPol
                            // Integer division by the page size: a total of 25 gives totalPage 2,
                            // a total of 9 gives 0.
                            totalPage = it.payload.total / 10
                            val data: List<RequestOffer> =
                                if (it.payload.data != null) it.payload.data else emptyList()
                            // Uses the page argument, so both a reload and the first load replace
                            // the whole list.
                            if (page == 1) {
                                requestAdapter.setData(ArrayList())
                                requestAdapter.setData(data)
                                if (data.isNotEmpty()) {
                                    tv_noAppts.visibility = View.GONE
                                    rvAppts.visibility = View.VISIBLE
                                } else {
                                    tv_noAppts.visibility = View.VISIBLE
                                    rvAppts.visibility = View.GONE
                                }
                            } else {
                                if (data.isNotEmpty()) {
                                    requestAdapter.addData(data)
                                    // Notifies only the appended range: if itemCount is 15 after
                                    // adding 5 rows, rows 10 to 14 are reported as inserted.
                                    requestAdapter.notifyItemRangeInserted(requestAdapter.itemCount - data.size, data.size)
                                }
                            }
                        }
                    } ?: run {
                        requestAdapter.setData(ArrayList())
                        tv_noAppts.visibility = View.VISIBLE
                        rvAppts.visibility = View.GONE
                    }
                    // Runs for both the null and non-null branches, ending a pull-to-refresh in
                    // either case.
                    refreshLayout.isRefreshing = false
                }, { e ->
                    progressBar.visibility = View.GONE
                    Log.e("W-T", "APPOINTMENTS", e)
                    refreshLayout.isRefreshing = false
                    // Only a failure while on page 1 clears the list; a failed later page keeps
                    // the rows already shown.
                    if (currentPage == 1) {
                        rvAppts.visibility = View.GONE
                        tv_noAppts.visibility = View.VISIBLE
                        requestAdapter.setData(ArrayList())
                    }
                })
        )
    }

    /**
     * The default month key comes from today's date; onMonthChanged passes the month turned to.
     */
    private fun getAppointmentsCount(monthPullDate: String = DateFormatter.pullApptsFormat.format(Date())) {
        // Fetches per-day appointment counts and turns them into calendar decorators.
        cd.add(
            apiPro.getAppointmentsCount(MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, ""))
                .retryWhen { errors ->
                    errors.take(Constants.MAX_TRIES).flatMap {
                        if (it is HttpException && (it.code() == 401 || it.code() == 403)) {
                            Authorizer.refreshToken()
                            return@flatMap Flowable.just(Unit).delay(
                                Constants.RETRY_DELAY_MILLISECONDS,
                                TimeUnit.MILLISECONDS
                            )
                        }
                        return@flatMap Flowable.error(it)
                    }
                }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val payload = response.payload
                    // Declared as Collection but built as ArrayList, hence the cast when adding
                    // days.
                    val datesWithAppts: Collection<CalendarDay> = ArrayList()
                    val allDates: Collection<CalendarDay> = ArrayList()
                    payload?.let {
                        for (date in it) {
                            val calendarDate: Date =
                                DateFormatter.serverDateTimeFormat.parse(date.date)
                            val cal = Calendar.getInstance()
                            cal.time = calendarDate
                            // Only days whose count is above zero are marked.
                            if (date.count > 0) {
                                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH;
                                // MONTH is 0-based, so a March date gives 2, sent as 3 to
                                // CalendarDay.from.
                                val calendarDay =
                                    CalendarDay.from(cal[1], cal[2] + 1, cal[5])
                                (datesWithAppts as ArrayList).add(calendarDay)
                            }
                        }
                    }
                    // The single-event decorator gets the marked days and the multiple-event
                    // decorator gets allDates; the third decorator gets only the context.
                    val singleDecorator: DayViewDecorator = SingleEventDecorator(datesWithAppts)
                    val disablePastDecorator: DayViewDecorator =
                        PastDastDisabledDecorator(mContext)
                    val multipleDecorator: DayViewDecorator = MultipleEventDecorator(allDates)
                    mcv_calendar.addDecorator(singleDecorator)
                    mcv_calendar.addDecorator(multipleDecorator)
                    mcv_calendar.addDecorator(disablePastDecorator)
                }, {
                    // A failed count call leaves the calendar as it was and only logs.
                    Log.e("W-T", "retrieve fail")

                })
        )
    }

    /**
     * Binds every lateinit view field; it is called from onCreateView before setListeners and the
     * first load.
     */
    private fun initializeViews(v: View) {
        rl_monthYear = v.findViewById(R.id.rl_monthYear)
        el_calendar = v.findViewById(R.id.el_calendar)
        mcv_calendar = v.findViewById(R.id.mcv_calendar)
        iv_upDown = v.findViewById(R.id.iv_upDown)
        tv_monthYear = v.findViewById(R.id.tv_monthYear)
        progressBar = v.findViewById(R.id.progressBar)
        vLine = v.findViewById(R.id.vLine)
        // Hands the calendar widget and the month title view to MpCalendar for setup.
        MpCalendar(mContext, mcv_calendar, tv_monthYear).initialize()

        rvAppts = v.findViewById(R.id.rvAppts)
        rvAppts.layoutManager = LinearLayoutManager(mContext)
        // Passes this fragment as the click listener, so taps reach onRequestClicked.
        requestAdapter = RequestAdapterV2(mContext, apiCommon, this)
        rvAppts.adapter = requestAdapter
        refreshLayout = v.findViewById(R.id.srl)
        tv_noAppts = v.findViewById(R.id.tv_noAppts)
    }

    /**
     * Wires paging, pull-to-refresh, the calendar toggle and the calendar listeners; it needs
     * initializeViews to have run first.
     */
    private fun setListeners() {
        val scrollListener: EndlessRecyclerViewScrollListener =
            object : EndlessRecyclerViewScrollListener(rvAppts.layoutManager as LinearLayoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    // Asks for the next page while currentPage is at most totalPage: with
                    // totalPage 2, scrolling from page 2 requests page 3, then stops.
                    if (currentPage <= totalPage) {
                        currentPage += 1
                        getAppointments(currentPage, dateParam, isDaily)
                    } else {
                        refreshLayout.isRefreshing = false
                    }
                }

                override fun onHide() {}

                override fun onShow() {}
            }
        rvAppts.addOnScrollListener(scrollListener)

        // The month and year row opens and closes the calendar panel, using the arrow icon and
        // divider line.
        rl_monthYear.setOnClickListener(object : CalendarAccordionV2(el_calendar, iv_upDown, vLine, false) {
        })
        // Pulling down at the top restarts from page 1; pulling up at the bottom loads the next
        // page under the same rule as scrolling.
        refreshLayout.setOnRefreshListener { direction ->
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                currentPage = 1
                getAppointments(currentPage, dateParam, isDaily)
            } else {
                if (currentPage <= totalPage) {
                    currentPage += 1
                    getAppointments(currentPage, dateParam, isDaily)
                } else {
                    refreshLayout.isRefreshing = false
                }
            }
        }
        mcv_calendar.setOnMonthChangedListener(this)
        mcv_calendar.setOnDateChangedListener(this)
    }

    override fun onMonthChanged(widget: MaterialCalendarView?, date: CalendarDay?) {
        // Calendar months are 1-based, so month 3 reads months[2].
        val monthHeader = "${months[date!!.month - 1]} ${date.year}"
        tv_monthYear.text = monthHeader
        // Builds the yyyy-MM month key, with the month padded by DateFormatter.prependZero.
        val monthPullDate = StringBuilder()
            .append(date.year)
            .append("-")
            .append(DateFormatter.prependZero(date.month)).toString()
        // A new month resets paging and leaves daily mode before reloading both the list and the
        // day counts.
        currentPage = 1
        dateParam = monthPullDate
        isDaily = false
        getAppointments(currentPage, dateParam, isDaily)
        getAppointmentsCount(monthPullDate)
    }

    /**
     * Switches to daily mode for the tapped day and reloads from page 1; the calendar's day counts
     * are not fetched again.
     */
    override fun onDateSelected(
        widget: MaterialCalendarView,
        date: CalendarDay,
        selected: Boolean
    ) {
        val today = CalendarDay.today().equals(date)
        currentPage = 1
        // The picked day's yyyy-MM-dd string becomes the query key for later reloads and paging.
        dateParam = date.date.toString()
        isDaily = true
        getAppointments(currentPage, dateParam, isDaily)
    }

    companion object {
        @JvmStatic
        fun newInstance(
        ) = CoachAppointmentFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Opens the fitness request screen with the tapped request and the cancellation policy from
     * the last successful load; startForResult handles the result.
     */
    override fun onRequestClicked(request: Request) {
        super.onRequestClicked(request)
        val intent = Intent(mContext, RequestFitnessActivity::class.java)
        intent.putExtras(Bundle().apply {
            putParcelable("request", request)
            putString("cancel", cancellationPol)
        })
        startForResult.launch(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
