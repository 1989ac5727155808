/*
 * The filter in force lives in the applied fields and dateParam, apart from what the filter dialog
 * currently shows, so closing the dialog without applying changes nothing. Opening the dialog
 * copies the applied state back into the lists and spinners. applyOldFilterPeriod turns the
 * dialog's choices into the applied state, updates the label and reloads page 1. getHistory picks
 * the endpoint by type and either replaces or appends rows depending on the page; the swipe layout
 * calls it from either end. A tapped row fills the details dialog, and for consult types a SOAP
 * lookup runs in the background.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.HistoryFilter
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.TwoStringDisplay
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.request_bodies.TransactionHistoryReq
import com.renronia.app.aideprofessionals.data.response_bodies.GetRequestsResponse
import com.renronia.app.aideprofessionals.helper.formatter.CurrencyFormatter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The professional's past requests, newest first, filtered by period (a preset, or a month and
 * year) and by request type. A row opens a details dialog with the fee breakdown and, for consults
 * with a SOAP record, a link to the patient record.
 */
class TransactionHistoryV2Activity : AppCompatActivity(), TransactionHistoryV2Adapter.ItemClickListener,
    HistoryFilterAdapter.FilterClickListener {

    lateinit var mContext: Context
    /**
     * Holds the history and SOAP subscriptions; onDestroy clears and disposes it, which drops any
     * reply that arrives late.
     */
    private val cd = CompositeDisposable()
    private lateinit var apiCommon: AideProApi

    private lateinit var rv_history: RecyclerView
    private lateinit var srl: SwipyRefreshLayout
    private lateinit var tv_noHistory: TextView
    private lateinit var tv_filterLabel: TextView
    private lateinit var historyAdapter: TransactionHistoryV2Adapter

    /**
     * These are lateinit and set in initializeFilterDialog or initializeDetailsDialog, which
     * onCreate runs before any click can read them.
     */
    lateinit var historyFilterDialog: Dialog
    lateinit var historyDetailsDialog: Dialog
    lateinit var sp_month: Spinner
    lateinit var sp_year: Spinner
    lateinit var ll_goToPatientRecord: LinearLayout

    /**
     * Built from R.array.history_periods, and an entry's index is what appliedPeriod stores. Index
     * 0 sends no date, 1 formats now with pullApptsFormat, 2 does the same one month earlier, and
     * 3 sends the current year.
     */
    lateinit var periodList: ArrayList<HistoryFilter>
    /**
     * Parallel to requestTypes: entry i of R.array.history_request_types is sent as
     * requestTypes[i], so the two must keep the same order and length.
     */
    lateinit var requestTypeList: ArrayList<HistoryFilter>
    lateinit var periodFilterAdapter: HistoryFilterAdapter
    lateinit var requestTypeFilterAdapter: HistoryFilterAdapter

    /**
     * True while the spinners are moved by the screen itself (a period preset was picked), so
     * their selection listeners leave the preset selected; a touch on a spinner clears it.
     */
    var resetFilterFromAdapter = true

    /** Request type sent for each entry of requestTypeList; "ALL" matches every type. */
    private val requestTypes = arrayOf(
        "ALL", Constants.REQ_TYPE_DOCTOR_VISIT, Constants.REQ_TYPE_CHAT_DOCTOR, Constants.REQ_TYPE_VIDEO_CONSULT,
        Constants.REQ_TYPE_NURSING_CARE, Constants.REQ_TYPE_PT, Constants.REQ_TYPE_DIAGNOSTIC,
        Constants.REQ_TYPE_VAX_A, Constants.REQ_TYPE_VAX_P, Constants.REQ_TYPE_COVID_TEST
    )
    /**
     * The hint, then the current year and the four before it. For a current year Y this is hint,
     * Y, Y-1, …, Y-4, and spinner position p above 0 reads years[p].
     */
    private lateinit var years: List<String>

    // The filter in force: a period preset index (-1 when month and year are used instead), the
    // spinner positions, and the request type index.
    private var appliedPeriod = 0
    /**
     * These are spinner positions, so 0 is the hint in both. Month position 1 is "Any month", and
     * position m from 2 upward is calendar month m-1.
     */
    private var appliedMonth = 0
    private var appliedYear = 0
    private var appliedType = 0
    /**
     * Sent with every history call; it is empty when no period limits the list.
     */
    private var dateParam = ""

    /**
     * page is the last page loaded. totalPage comes from the last successful reply and is 0 until
     * then, so a bottom swipe before any reply shows the no-more toast.
     */
    private var page = 1
    private var totalPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history_v2)
        mContext = this
        apiCommon = AideRxService.commonApi

        initializeViews()
        initializeFilterDialog()
        initializeDetailsDialog()
        getHistory(1)
    }

    private fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.setTitle(R.string.transaction_history)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        tv_noHistory = findViewById(R.id.tv_noHistory)
        tv_filterLabel = findViewById(R.id.tv_filterLabel)
        rv_history = findViewById(R.id.rv_history)
        rv_history.layoutManager = LinearLayoutManager(mContext)
        historyAdapter = TransactionHistoryV2Adapter(mContext, this)
        rv_history.adapter = historyAdapter

        srl = findViewById(R.id.srl)
        srl.setOnRefreshListener(object : SwipyRefreshLayout.OnRefreshListener {
            override fun onRefresh(direction: SwipyRefreshLayoutDirection) {
                // A pull from the top reloads page 1; a pull from the bottom loads the next page
                // while any pages remain.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    getHistory(1)
                } else if (page < totalPage) {
                    getHistory(page + 1)
                } else {
                    Toast.makeText(mContext, getString(R.string.no_more_history), Toast.LENGTH_SHORT).show()
                    // The spinner is stopped by hand here, because no request runs to stop it.
                    srl.isRefreshing = false
                }
            }
        })

        findViewById<TextView>(R.id.tv_filter).setOnClickListener {
            // Restores the applied choices into the dialog, so edits from a dialog that was closed
            // without applying are dropped.
            showOldFilter(periodList, periodFilterAdapter)
            periodFilterAdapter.notifyDataSetChanged()
            showOldFilter(requestTypeList, requestTypeFilterAdapter)
            requestTypeFilterAdapter.notifyDataSetChanged()
            // Set before setSelection, so the spinner listeners treat this restore as the screen's
            // own change and keep the preset.
            resetFilterFromAdapter = true
            sp_month.setSelection(appliedMonth)
            sp_year.setSelection(appliedYear)
            historyFilterDialog.show()
        }
        showFilterLabel()
    }

    private fun initializeFilterDialog() {
        historyFilterDialog = Dialog(mContext)
        historyFilterDialog.setContentView(R.layout.dialog_history_filter)

        // Fresh HistoryFilter objects built from the string arrays; all start unselected until
        // selectDefault marks the applied ones.
        periodList = ArrayList(resources.getStringArray(R.array.history_periods).map { HistoryFilter(it, false) })
        requestTypeList = ArrayList(resources.getStringArray(R.array.history_request_types).map { HistoryFilter(it, false) })
        periodFilterAdapter = HistoryFilterAdapter(mContext, periodList, "period", this)
        requestTypeFilterAdapter = HistoryFilterAdapter(mContext, requestTypeList, "request_type", this)
        historyFilterDialog.findViewById<RecyclerView>(R.id.rv_periodFilter).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = periodFilterAdapter
        }
        historyFilterDialog.findViewById<RecyclerView>(R.id.rv_requestTypeFilter).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = requestTypeFilterAdapter
        }
        periodFilterAdapter.selectDefault(appliedPeriod)
        requestTypeFilterAdapter.selectDefault(appliedType)

        // Position 0 of each spinner is its hint; the month spinner's "Any month" snaps back to it.
        val months = ArrayList<String>()
        months.add(getString(R.string.month))
        months.add(getString(R.string.any_month))
        // The twelve month names follow the two hints, in the default locale, so January sits at
        // position 2 and December at 13.
        months.addAll(DateFormatSymbols().months.filter { it.isNotEmpty() })
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        years = listOf(getString(R.string.year)) + (0 until 5).map { (thisYear - it).toString() }

        sp_month = historyFilterDialog.findViewById(R.id.sp_month)
        sp_year = historyFilterDialog.findViewById(R.id.sp_year)
        sp_month.adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, months)
        sp_year.adapter = ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, years)
        // Any touch on either spinner marks the next selection as the user's own; returning false
        // lets the spinner still open.
        val touchListener = View.OnTouchListener { _, _ ->
            resetFilterFromAdapter = false
            false
        }
        sp_month.setOnTouchListener(touchListener)
        sp_year.setOnTouchListener(touchListener)
        // Posted, so SpinnerSetupRunnable runs after the current setup work on the main thread
        // rather than during it.
        sp_month.post(SpinnerSetupRunnable(this))

        historyFilterDialog.findViewById<Button>(R.id.btn_applyFilter).setOnClickListener(FilterDialogApplyListener(this))
    }

    private fun initializeDetailsDialog() {
        historyDetailsDialog = Dialog(mContext)
        historyDetailsDialog.setContentView(R.layout.dialog_history_details)
        ll_goToPatientRecord = historyDetailsDialog.findViewById(R.id.ll_goToPatientRecord)
        historyDetailsDialog.findViewById<RecyclerView>(R.id.rv_details).layoutManager = LinearLayoutManager(mContext)
        historyDetailsDialog.findViewById<RecyclerView>(R.id.rv_breakdown).layoutManager = LinearLayoutManager(mContext)
        historyDetailsDialog.findViewById<Button>(R.id.btn_closeDetails).setOnClickListener(DetailsCloseClickListener(this))
    }

    /**
     * A picked period preset moves both spinners back to their hints, which is the screen's own
     * change, so the preset stays selected.
     */
    override fun onFilterClick(mode: String) {
        // Only a period pick resets the spinners; a request type pick leaves the month and year as
        // they are.
        if (mode == "period") {
            resetFilterFromAdapter = true
            sp_month.setSelection(0)
            sp_year.setSelection(0)
        }
    }

    /**
     * Takes the choices of the filter dialog as the filter in force and reloads from page 1. With
     * no preset selected the period comes from the spinners: a year gives "yyyy", a month with it
     * "yyyy-MM", a month alone this year's month, neither every date.
     */
    fun applyOldFilterPeriod() {
        appliedMonth = sp_month.selectedItemPosition
        appliedYear = sp_year.selectedItemPosition
        val preset = periodFilterAdapter.showSelectedSingle()
        // The preset index, or -1 when no preset row is selected, which sends the code into the
        // else branch below.
        appliedPeriod = if (preset != null) periodList.indexOf(preset) else -1
        // With no request type selected, this falls back to 0, the "ALL" entry.
        appliedType = requestTypeFilterAdapter.showSelectedSingle()?.let { requestTypeList.indexOf(it) } ?: 0

        val now = Calendar.getInstance()
        dateParam = when (appliedPeriod) {
            0 -> ""
            1 -> DateFormatter.pullApptsFormat.format(now.time)
            2 -> {
                // Calendar rolls the year back when needed, so January becomes December of the
                // previous year.
                now.add(Calendar.MONTH, -1)
                DateFormatter.pullApptsFormat.format(now.time)
            }
            3 -> now.get(Calendar.YEAR).toString()
            else -> {
                // Without a chosen year, the current year is used.
                val year = if (appliedYear > 0) years[appliedYear] else now.get(Calendar.YEAR).toString()
                when {
                    // Month position minus one gives the calendar month: position 5 gives 4,
                    // April, which is passed to prependZero and joined to the year.
                    appliedMonth >= 2 -> year + "-" + DateFormatter.prependZero(appliedMonth - 1)
                    // "Any month", or the month hint, together with a chosen year gives the year
                    // alone.
                    appliedYear > 0 -> year
                    else -> ""
                }
            }
        }
        // The label is updated first, then the list reloads from page 1, since rows from the old
        // filter no longer apply.
        showFilterLabel()
        getHistory(1)
    }

    /**
     * Marks in the list the entry of the filter in force (period or request type, by which list it
     * is) and makes it the adapter's selected row; the caller redraws the adapter.
     */
    fun showOldFilter(list: ArrayList<HistoryFilter>, adapter: HistoryFilterAdapter) {
        // The lists are told apart by identity, so only periodList itself counts as the period
        // list; with no preset (-1), no period row is marked.
        val index = if (list === periodList) appliedPeriod else appliedType
        for (i in list.indices) {
            list[i].isSelected = i == index
        }
        adapter.selectedIndex = index
    }

    private fun showFilterLabel() {
        // With no preset, the label shows dateParam itself, such as a year and month; an empty
        // period prints as "-".
        val period = if (appliedPeriod >= 0) resources.getStringArray(R.array.history_periods)[appliedPeriod] else dateParam
        val type = resources.getStringArray(R.array.history_request_types)[appliedType]
        tv_filterLabel.text = getString(R.string.history_filter_label, if (period.isEmpty()) "-" else period, type)
    }

    /**
     * E-consult history has its own endpoint; every other type goes to the professional's history.
     */
    private fun getHistory(pageNumber: Int) {
        val type = requestTypes[appliedType]
        // Throws when no prefs or mpId are stored, before any request is sent.
        val body = TransactionHistoryReq(AIDE.prefs?.mpId!!, type, dateParam)
        val call: Single<GetRequestsResponse> =
            if (type == Constants.REQ_TYPE_CHAT_DOCTOR || type == Constants.REQ_TYPE_VIDEO_CONSULT) {
                apiCommon.getEconsultHistoryV2(pageNumber, body)
            } else {
                apiCommon.getHistoryV2(pageNumber, body)
            }
        // Hidden while loading; the reply decides whether it shows again.
        tv_noHistory.visibility = View.GONE
        cd.add(call
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                srl.isRefreshing = false
                // The reply message is matched without regard to case; any other message leaves
                // the list and page as they were.
                if (it.message.lowercase() == Constants.SUCCESS_.lowercase()) {
                    // page moves only on success, so a failed next-page load is tried again by the
                    // next bottom swipe.
                    page = pageNumber
                    // Ten rows a page: 25 rows make 3 pages.
                    totalPage = (it.payload.total + 9) / 10
                    // A null data list counts as empty.
                    val list = ArrayList(it.payload.data ?: emptyList())
                    if (pageNumber == 1) {
                        historyAdapter.setData(list)
                        tv_noHistory.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                        rv_history.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                    } else if (list.isNotEmpty()) {
                        // The start is taken before adding, so the inserted range covers exactly
                        // the new rows.
                        val start = historyAdapter.itemCount
                        historyAdapter.addData(list)
                        historyAdapter.notifyItemRangeInserted(start, list.size)
                    }
                }
            }, {
                Log.e("W-T", "history fail", it)
                srl.isRefreshing = false
                // Only a failed first page clears the list; a failed later page keeps what is
                // already shown.
                if (pageNumber == 1) {
                    historyAdapter.setData(ArrayList())
                    rv_history.visibility = View.GONE
                    tv_noHistory.visibility = View.VISIBLE
                }
            }))
    }

    /**
     * Shows the request's details and fee breakdown; consults that can carry a SOAP record look it
     * up, and SingleSoapConsumer shows the patient record link when it comes back.
     */
    override fun onItemClick(request: Request) {
        val profile = request.profile
        // patientLabel is used only when the request has a profile.
        historyDetailsDialog.findViewById<TextView>(R.id.tv_detailsTitle).text =
            if (profile != null) historyAdapter.patientLabel(request) else "Unknown Patient"
        historyDetailsDialog.findViewById<TextView>(R.id.tv_detailsDate).text = scheduleText(request.schedule_from)

        val details = ArrayList<TwoStringDisplay>()
        details.add(TwoStringDisplay(getString(R.string.status), request.status ?: "-"))
        details.add(TwoStringDisplay(getString(R.string.payment_method), request.payment_method ?: "-"))
        historyDetailsDialog.findViewById<RecyclerView>(R.id.rv_details).adapter = TwoStringSmallAdapter(mContext, details)

        val breakdown = ArrayList<TwoStringDisplay>()
        val fees = request.fees
        // This running sum is used only when the server sends no overall_total.
        var total = 0.0
        if (fees != null) {
            fees.service_fee?.let {
                breakdown.add(TwoStringDisplay(getString(R.string.service_fee), peso(it)))
                total += it
            }
            // Zero or a negative price leaves the vaccine row out.
            if (fees.vaccine_price > 0) {
                breakdown.add(TwoStringDisplay(getString(R.string.vaccine_price), peso(fees.vaccine_price)))
                total += fees.vaccine_price
            }
            fees.transportation_fee?.let {
                breakdown.add(TwoStringDisplay(getString(R.string.transportation_fee), peso(it)))
                total += it
            }
            fees.discount?.let {
                // For example, a service fee of 1000 plus transport of 200 minus a discount of 240
                // gives 960 when overall_total is absent.
                breakdown.add(TwoStringDisplay(getString(R.string.discount), "- " + peso(it)))
                total -= it
            }
        }
        // overall_total takes precedence over the sum; with no fees at all, the total row shows
        // zero.
        breakdown.add(TwoStringDisplay(getString(R.string.total), peso(fees?.overall_total ?: total)))
        historyDetailsDialog.findViewById<RecyclerView>(R.id.rv_breakdown).adapter = TwoStringAdapter(mContext, breakdown, true)

        // Hidden on every open, so a link from an earlier request never carries over.
        ll_goToPatientRecord.visibility = View.GONE
        if (request.type == Constants.REQ_TYPE_DOCTOR_VISIT || request.type == Constants.REQ_TYPE_CHAT_DOCTOR ||
            request.type == Constants.REQ_TYPE_VIDEO_CONSULT
        ) {
            // There is no observeOn here, so SingleSoapConsumer is called on an io thread, not the
            // main thread.
            cd.add(apiCommon.getSoapSingle(RequestId(request.id))
                .subscribeOn(Schedulers.io())
                .subscribe(SingleSoapConsumer(this, request), SingleSoapErrorConsumer))
        }
        // Shown at once; the SOAP reply, if any, arrives after the dialog is open.
        historyDetailsDialog.show()
    }

    private fun peso(amount: Double): String {
        return getString(R.string.peso) + " " + CurrencyFormatter.getDisplay(amount)
    }

    /**
     * "2024-03-05 09:00:00" reads "March 05, 2024"; a missing or unreadable date reads "-".
     */
    private fun scheduleText(schedule: String?): String {
        if (schedule == null) return "-"
        return try {
            // Only the leading yyyy-MM-dd part is read; parse ignores the time that follows it.
            DateFormatter.birthDateFormat.format(SimpleDateFormat("yyyy-MM-dd").parse(schedule)!!)
        } catch (e: Exception) {
            "-"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both dialogs are dismissed so that neither outlives the activity's window.
        historyFilterDialog.dismiss()
        historyDetailsDialog.dismiss()
        // Clearing drops the pending replies, and once disposed, the composite disposes any later
        // add straight away.
        cd.clear()
        cd.dispose()
    }
}
