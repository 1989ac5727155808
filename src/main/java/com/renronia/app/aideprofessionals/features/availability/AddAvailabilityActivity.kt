/*
 * Lets the user pick a start and end hour for one date on two wheel pickers and posts that slot to
 * the server. onCreate loads the hour lists before the wheels are set up and the listeners are
 * wired. Scrolling the start wheel rebuilds the end wheel's items after a delay. Saving turns both
 * selections into hh:00:00 strings and sends them with the date over an Rx call, whose
 * subscription is held until the activity is destroyed.
 */
package com.renronia.app.aideprofessionals.features.availability

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.request_bodies.availability.PostAvailability
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.ui.MainActivity

import io.blackbox_vision.wheelview.LoopScrollListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Date

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_add_availability.*

internal class AddAvailabilityActivity : AppCompatActivity() {

    // Holds the save request's subscription so onDestroy can stop its callbacks from reaching
    // destroyed views.
    private val cd = CompositeDisposable()
    private lateinit var mContext: Context
    private lateinit var hoursFrom: Array<String>
    private lateinit var l_hoursFrom: List<String>
    private lateinit var hoursTo: Array<String>
    private lateinit var l_hoursTo: List<String>
    private lateinit var strDate: String
    private lateinit var aideProApi: AideProApi

    // Shared by every instance. timeFromFlag gates the delayed end-wheel refresh, timeFromIndex is
    // the start wheel's first position and the first slice offset, and fromIndex keeps the start
    // index used to convert the end selection.
    companion object {
        var timeFromFlag = true
        var timeFromIndex = 7
        var fromIndex = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_availability)

        initData()
        initializeViews()
        setListeners()
    }

    private fun initData() {
        mContext = this
        aideProApi = AideRxService.proApi!!
        hoursFrom = resources.getStringArray(R.array.hours_from)
        l_hoursFrom = hoursFrom.asList()
        hoursTo = resources.getStringArray(R.array.hours_to)
        l_hoursTo = hoursTo.asList()
    }

    private fun initializeViews() {
        val toolbar = findViewById<View>(R.id.app_bar) as Toolbar
        toolbar.setTitle(R.string.add_availability_schedule)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        wv_timeFrom.setTextSize(18.0f)
        wv_timeFrom.setInitPosition(timeFromIndex)
        wv_timeFrom.setItems(l_hoursFrom)
        wv_timeFrom.setCanLoop(false)

        wv_timeTo.setTextSize(18.0f)
        // The end wheel starts from the hours_to items at timeFromIndex onward, so its item 0
        // lines up with the start wheel's initial position.
        changeToItems(timeFromIndex)
        wv_timeTo.setInitPosition(0)
        wv_timeTo.setEnabled(false)
        wv_timeTo.setCanLoop(false)

        // A date passed in server format is shown in the display format, and without one today is
        // shown. postAvailability parses this text back, so both formats must round-trip.
        strDate =
                if (intent.getStringExtra(Constants.SELECTED_DATE) != null)
                    DateFormatter.completeDateFormat.format(
                        DateFormatter.serverDateFormat.parse(intent.getStringExtra(Constants.SELECTED_DATE))
                    )
                else
                    DateFormatter.completeDateFormat.format(Date())

        tv_dateDisplay.text = strDate
    }

    private fun setListeners() {
        wv_timeFrom.setLoopListener(object : LoopScrollListener {
            override fun onItemSelect(item: Int) {
                checkTimeFrom()
            }
        })

        ll_decline.setOnClickListener { finish() }
        ll_save.setOnClickListener { postAvailability() }
    }

    // Debounces scrolling. The first selection arms a 500 ms timer and later ones are ignored
    // until it fires. The end wheel is then rebuilt from whatever the start wheel shows at that
    // moment.
    private fun checkTimeFrom() {
        if (timeFromFlag) {
            timeFromFlag = false
            Handler(Looper.getMainLooper()).postDelayed({
                changeToItems(wv_timeFrom.getSelectedItem())
                timeFromFlag = true
            }, 500)
        }
    }

    // Slices hours_to from fromIndex to its end; with fromIndex 7 the end wheel's item 0 is
    // hours_to[7]. An index at or past the end gives an empty wheel.
    private fun changeToItems(fromIndex: Int) {
        val toLastIndex = l_hoursTo.size - 1
        wv_timeTo.setItems(l_hoursTo.slice(fromIndex..toLastIndex))
    }

    private fun postAvailability() {
        // Disables the button while the request runs, so another tap cannot send a duplicate.
        ll_save.isEnabled = false
        tv_save.visibility = View.GONE
        loader.visibility = View.VISIBLE

        // Stored before the body is built because set24HourFormatString adds it to the end wheel's
        // index.
        fromIndex = wv_timeFrom.getSelectedItem()
        // Runs on the io scheduler and handles the result on the main thread, where views are
        // touched. The member id is forced non-null, so missing prefs or a missing id throws
        // before anything is sent.
        cd.add(
                aideProApi.postAvailability(
                        PostAvailability(
                                AIDE.prefs?.mpId!!,
                                DateFormatter.serverDateFormat.format(DateFormatter.completeDateFormat.parse(strDate)),
                                set24HourFormatString(wv_timeFrom.getSelectedItem(), false),
                                set24HourFormatString(wv_timeTo.getSelectedItem(), true)
                        )
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Consumer {
                                    loader.visibility = View.GONE
                                    ll_save.isEnabled = true

                                    // Only a payload equal to SUCCESS_ counts as saved. A null
                                    // payload relabels the button "fail".
                                    if (it.payload != null) {
                                        if (it.payload == Constants.SUCCESS_) {
                                            Toast.makeText(mContext, "Availability posted", Toast.LENGTH_LONG).show()
                                            tv_save.visibility = View.VISIBLE
                                            startActivity(Intent(mContext, MainActivity::class.java))
                                        }
                                    } else {
                                        tv_save.text = "fail"
                                        tv_save.visibility = View.VISIBLE
                                        Log.e("W-T", "fail post")
                                    }
                                },
                                Consumer {
                                    Log.e("W-T", it.localizedMessage)
                                    loader.visibility = View.GONE
                                    tv_save.visibility = View.VISIBLE
                                    ll_save.isEnabled = true
                                }
                        )
        )
    }

    // The start value is its wheel index. The end value is its slice index plus fromIndex plus
    // one, so start index 7 and end index 2 give "07:00:00" and "10:00:00". Values below 10 get a
    // leading zero.
    private fun set24HourFormatString(getSelectedItem: Int, to: Boolean): String {
        var value = getSelectedItem

        // "to" wheel items start one hour after the selected "from" hour
        if (to) {
            value += (fromIndex + 1)
        }

        return if (value.toString().length > 1) {
            "$value:00:00"
        } else
            "0$value:00:00"

    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the pending request, and dispose also makes the container drop anything
        // added afterwards.
        cd.clear()
        cd.dispose()
    }
}
