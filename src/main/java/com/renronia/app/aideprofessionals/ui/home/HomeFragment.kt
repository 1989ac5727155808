/*
 * Shows the professional's home screen: a date label, a month calendar and a list of appointments
 * for the chosen day, fetched through the pro API. onCreate takes the API clients from
 * AideRxService and logs an Amplitude event. onCreateView then looks up views, wires listeners,
 * fills the date label and loads today's appointments. Picking a day on the calendar reloads the
 * list for that day, and the floating button opens AddAvailabilityActivity with the picked day.
 * Each network subscription goes into one CompositeDisposable, which is disposed in onDestroy.
 */
package com.renronia.app.aideprofessionals.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.request_bodies.MpId
import com.renronia.app.aideprofessionals.data.request_bodies.requests.MpIdDate
import com.renronia.app.aideprofessionals.data.response_bodies.GetAppointmentsResponse
import com.renronia.app.aideprofessionals.data.response_bodies.GetAvailabilityResponse
import com.renronia.app.aideprofessionals.features.availability.AddAvailabilityActivity
import com.renronia.app.aideprofessionals.features.availability.AvailabilityAdapter
import com.renronia.app.aideprofessionals.features.calendar.CalendarAccordion
import com.renronia.app.aideprofessionals.features.requests.RequestsAdapter
import com.renronia.app.aideprofessionals.helper.calendar.MpCalendar
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.amplitude.api.Amplitude
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import net.cachapa.expandablelayout.ExpandableLayout

import io.reactivex.Flowable
import retrofit2.HttpException

/**
 * Implements both calendar listener interfaces itself; setListeners registers this instance on the
 * calendar.
 */
class HomeFragment : Fragment(), OnMonthChangedListener, OnDateSelectedListener {

    /**
     * Passed to the RequestsAdapter constructor and with each setData or addData call on the
     * success path.
     */
    private val IS_APPT_MODE = true
    private lateinit var mContext: Context
    /**
     * Set once when the fragment is constructed and shown by displayData. Later day picks write
     * tv_date directly and leave this field unchanged.
     */
    private var date: Date = java.util.Date()
    private lateinit var tv_date: TextView
    private lateinit var rv: RecyclerView
    private lateinit var rv_availability: RecyclerView
    private lateinit var ra: RequestsAdapter
    private lateinit var ra_availability: AvailabilityAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var srl: SwipyRefreshLayout
    private lateinit var mcv_calendar: MaterialCalendarView
    private lateinit var el_calendar: ExpandableLayout
    private lateinit var rl_monthYear: RelativeLayout
    private lateinit var iv_upDown: ImageView
    private lateinit var tv_monthYear: TextView
    private lateinit var fab: FloatingActionButton
    private lateinit var tv_noAppts: TextView
    /**
     * Holds every Rx subscription made here; onDestroy clears and disposes it. Inside
     * onDateSelected the CalendarDay parameter is also named cd and hides this field.
     */
    private val cd = CompositeDisposable()
    /**
     * Sent as the page number by onCreateView and onDateSelected. Nothing in this class changes
     * it, so both ask for page 1, which takes the replace-list branch in getAppointments.
     */
    private var page = 1
    private var totalPage: Int = 0

    // API
    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi


    companion object {

        fun newInstance(): Fragment {
            val fragment = HomeFragment()
            val args = Bundle()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
        // Both clients are forced non-null, so AideRxService must have built them before this
        // fragment is created, or onCreate throws NullPointerException.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!

        val amplitudeLabel: String = getString(R.string.home)
        Amplitude.getInstance().logEvent(amplitudeLabel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_home, container, false)
        // Views must be looked up first, because setListeners, displayData and the getAppointments
        // callbacks all use these lateinit fields.
        initializeViews(v)
        setListeners()
        displayData()

        // Hides the date field here: today's date in server format, sent as the pull date for the
        // first load.
        val date = DateFormatter.serverDateFormat.format(java.util.Date())

        getAppointments(page, date)
        return v
    }

    private fun initializeViews(v: View) {
        rl_monthYear = v.findViewById(R.id.rl_monthYear)
        el_calendar = v.findViewById(R.id.el_calendar)
        mcv_calendar = v.findViewById(R.id.mcv_calendar)
        iv_upDown = v.findViewById(R.id.iv_upDown)
        tv_monthYear = v.findViewById(R.id.tv_monthYear)

        // Gets the calendar and month label before setListeners attaches this fragment's listeners
        // to the same calendar.
        val mpc = MpCalendar(mContext, mcv_calendar, tv_monthYear)
        mpc.initialize()

        fab = v.findViewById(R.id.fab)
        tv_date = v.findViewById(R.id.tv_date)
        tv_noAppts = v.findViewById(R.id.tv_noAppts)
        rv_availability = v.findViewById(R.id.rv_availability)
        rv_availability.layoutManager = LinearLayoutManager(mContext)
        ra_availability = AvailabilityAdapter(mContext)
        rv_availability.adapter = ra_availability
        rv = v.findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(mContext)
        ra = RequestsAdapter(mContext, IS_APPT_MODE, apiCommon)
        rv.adapter = ra
        progressBar = v.findViewById(R.id.progressBar)
        srl = v.findViewById(R.id.srl)
    }

    private fun setListeners() {
        // The click listener is a CalendarAccordion built on the expandable calendar layout and
        // the arrow image.
        rl_monthYear.setOnClickListener(object : CalendarAccordion(el_calendar, iv_upDown, true) {

        })
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(mContext, AddAvailabilityActivity::class.java)
                // The extra is added only when a day has been picked; otherwise the activity
                // starts without SELECTED_DATE.
                if(mcv_calendar.selectedDate != null) {
                    val strDate = mcv_calendar.selectedDate!!.date.toString()
                    intent.putExtra(Constants.SELECTED_DATE, strDate)
                }
                startActivity(intent)
            }
        })
        mcv_calendar.setOnMonthChangedListener(this)
        mcv_calendar.setOnDateChangedListener(this)
    }

    private fun displayData() {
        tv_date.text = DateFormatter.birthDateFormat.format(date)
    }

    private val months = DateFormatSymbols().months

    override fun onMonthChanged(widget: MaterialCalendarView?, date: CalendarDay?) {
        // CalendarDay months count from 1 while DateFormatSymbols months are indexed from 0. Month
        // 3 therefore reads months[2], the third month name in the default locale, and the label
        // becomes that name, a space and the year.
        val monthTxt = months[date!!.month - 1]
        tv_monthYear.text = monthTxt + " " + date.year

        val sb = StringBuilder()
        sb.append(date.year)
        sb.append("-")
        sb.append(DateFormatter.prependZero(date.month))
        sb.append("-")

        val c = Calendar.getInstance()
        val currentMonth = c.get(Calendar.MONTH) + 1
        if(currentMonth == date.month) {
            sb.append(c.get(Calendar.DAY_OF_MONTH))
        } else {
            sb.append("01")
        }
    }

    /**
     * The day's string form is parsed with serverDateFormat to redraw tv_date in birthDateFormat.
     * The same string is sent as the pull date with isDaily true. The selected flag is not
     * checked, so any date callback triggers a reload.
     */
    override fun onDateSelected(mcv: MaterialCalendarView, cd: CalendarDay, selected: Boolean) {
        val d = DateFormatter.serverDateFormat.parse(cd.date.toString())
        tv_date.text = DateFormatter.birthDateFormat.format(d)

        getAppointments(page, cd.date.toString(), true)
    }

    private fun getAvailabilities() {
        val mpId = AIDE.prefs?.mpId
        cd.add(apiPro.getAvailabilities(MpId(mpId!!))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<GetAvailabilityResponse> {
                override fun accept(gar: GetAvailabilityResponse) {
                    ra_availability.setAvailabilities(gar.payload)
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {

                }
            }))
        rv_availability.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    ra_availability.resetJump();
                } else if (dy < 0) {
                    ra_availability.resetJump();
                }
            }
        })
    }

    /**
     * Loads one page of appointments for monthPullDate. isDaily is handed to
     * UrlHelper.buildPullApptUrl to choose the URL. The request body carries the stored mpId,
     * which is forced non-null, so a missing mpId throws before any request is made.
     */
    private fun getAppointments(page: Int = 1, monthPullDate: String = "", isDaily: Boolean = true) {
        // reset No appointments
        tv_noAppts.visibility = View.GONE
        tv_noAppts.text = getString(R.string.no_appts_day)

        // Retries: each upstream error reaches the handler below, and take(MAX_TRIES) passes
        // through at most that many. Once they are used up, the handler completes, which ends the
        // request by completing rather than erroring, so neither consumer runs.
        cd.add(apiPro.getAppointments(
                UrlHelper.buildPullApptUrl(page, isDaily),
                MpIdDate(AIDE.prefs?.mpId!!, monthPullDate, "")
        ).retryWhen { errorFlowable ->
                    errorFlowable
                            .take(Constants.MAX_TRIES)
                            .flatMap { error ->
                                // check if error code is unauthorized or forbidden
                                if((error is HttpException && error.code() == 401) ||
                                        (error is HttpException && error.code() == 403)) {
                                    // extend session by using refresh token
                                    Authorizer.refreshToken()

                                    // Emitting a value, here after RETRY_DELAY_MILLISECONDS, makes
                                    // retryWhen resubscribe. The request is therefore sent again
                                    // after refreshToken has been called.
                                    Flowable.just(Unit).delay(Constants.RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                                } else {
                                    // Any error other than 401 or 403 is passed on unchanged,
                                    // which ends the request in the error consumer below without a
                                    // retry.
                                    Flowable.error(error)
                                }
                            }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<GetAppointmentsResponse> {
                    override fun accept(appointmentsResponse: GetAppointmentsResponse) {
                        progressBar.visibility = View.GONE

                        // If the message does not equal SUCCESS, ignoring case, the list is left
                        // as it was. Only the spinner and the refresh indicator are reset.
                        if(appointmentsResponse != null && appointmentsResponse.message!!.toLowerCase().equals(Constants.SUCCESS.toLowerCase())) {
                            val totalData: Int = appointmentsResponse.payload.total / 10
                            totalPage = totalData

                            // Null data counts as an empty list. On page 1 this shows the
                            // no-appointments label.
                            val requestOffers: List<RequestOffer> = if (appointmentsResponse.payload.data != null)
                                appointmentsResponse.payload.data
                            else emptyList()

                                // Page 1 replaces the adapter contents and switches between the
                                // list and the empty label. Later pages append and leave both
                                // views' visibility as it is.
                                if (page == 1) { //  add in top
                                    ra.setData(requestOffers, IS_APPT_MODE)
                                    if (requestOffers.size > 0) {
                                        tv_noAppts.visibility = View.GONE
                                        this@HomeFragment.rv.visibility = View.VISIBLE
                                    } else {
                                        tv_noAppts.visibility = View.VISIBLE
                                        this@HomeFragment.rv.visibility = View.GONE
                                    }
                                } else { // load more
                                    if (requestOffers.size > 0) {
                                        ra.addData(requestOffers, IS_APPT_MODE)
                                        // The insert range starts at the old item count. For
                                        // example, 20 items plus 10 new ones gives itemCount 30,
                                        // so 10 rows are inserted from position 20.
                                        ra.notifyItemRangeInserted(ra.itemCount - requestOffers.size, requestOffers.size)

                                        // With 30 items the list scrolls to position 25, so five
                                        // rows remain below the top of the jump.
                                        rv.scrollToPosition(ra.itemCount - 5) // prevent from scrolling all the way down
                                    }
                                }
                            }
                        // Runs after every response handled by this consumer, successful or not,
                        // so the pull-to-refresh spinner always stops.
                        srl.isRefreshing = false
                    }
                }, object : Consumer<Throwable> {
                    // On any failure that reaches here, the list is emptied and hidden, and the
                    // no-appointments label is shown.
                    override fun accept(error: Throwable?) {
                        progressBar.visibility = View.GONE
                        srl.isRefreshing = false
                        this@HomeFragment.rv.visibility = View.GONE
                        tv_noAppts.visibility = View.VISIBLE
                        ra.setData(ArrayList())
                    }
                }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the current subscriptions, and dispose also makes any later add dispose
        // its subscription at once.
        cd.clear()
        cd.dispose()
    }
}
