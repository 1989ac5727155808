/*
 * Drives a signed-in doctor's schedule screens through Robolectric against the test backend. Each
 * test starts a session, signs in and opens a screen, then polls with TestSession.waitFor until
 * the asynchronous loads settle before it asserts. The home test checks today's list, an empty
 * day, and the add button carrying the selected date. The availability test saves a slot and reads
 * the stored record back. The appointments test narrows all appointments to one day, moves a
 * stored offer into next month to see its calendar dot, and follows the notifications banner to a
 * request.
 */
package com.renronia.app.aideprofessionals

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.Store
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.features.availability.AddAvailabilityActivity
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.renronia.app.aideprofessionals.ui.appointments.AppointmentsFragment
import com.renronia.app.aideprofessionals.ui.home.HomeFragment
import com.renronia.app.aideprofessionals.ui.notifications.NotificationsActivity
import com.renronia.app.aideprofessionals.ui.request.RequestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate

/**
 * The schedule: today's appointments on the home screen, availability, appointments by month and
 * day, and the notifications leading to an appointment's request.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduleJobsTest {

    /**
     * Starts the test session before every test; the row counts and record ids asserted below
     * assume each test begins from it.
     */
    @Before
    fun backend() = TestSession.start()

    @Test
    fun homeListsTodaysAppointmentsAndEachDayAndOpensAddAvailability() {
        TestSession.signIn("+639170000001", "Doctor#2024", "mp-doc")
        val main = TestSession.launch() as MainActivity
        var home: Fragment? = null
        // Polls until the container holds a laid-out HomeFragment with exactly one row. home is
        // reassigned on every poll so it keeps the latest fragment, and rows returns 0 until rows
        // are drawn, so a list that hasn't loaded never passes.
        assertTrue(TestSession.waitFor { home = shown(main); home is HomeFragment && rows(home!!) == 1 })
        val rv = home!!.requireView().findViewById<RecyclerView>(R.id.rv)
        assertTrue(TestSession.text(rv).contains("Doctor Visit"))
        assertTrue(TestSession.text(rv).contains("Maria Santos"))

        // A day without appointments empties the list.
        val emptyDay = LocalDate.now().plusDays(3)
        // Selecting a day three days ahead, which holds no appointment for this doctor, should
        // hide the list and show the empty-state text.
        TestSession.tapDay(home!!.requireView().findViewById(R.id.mcv_calendar), emptyDay)
        val none = home!!.requireView().findViewById<TextView>(R.id.tv_noAppts)
        assertTrue(TestSession.waitFor { none.visibility == View.VISIBLE })

        // The add button is pressed after the empty day is selected, so the date carried to
        // AddAvailabilityActivity is that day rather than today; it is compared through
        // LocalDate.toString in ISO yyyy-MM-dd form.
        home!!.requireView().findViewById<View>(R.id.fab).performClick()
        val add = TestSession.next(main)!!
        assertTrue(add is AddAvailabilityActivity)
        assertEquals(emptyDay.toString(), add.intent.getStringExtra(Constants.SELECTED_DATE))
    }

    @Test
    fun availabilityForTheSelectedDateIsStored() {
        TestSession.signIn("+639170000001", "Doctor#2024", "mp-doc")
        val day = LocalDate.now().plusDays(4).toString()
        // AddAvailabilityActivity is started directly with the date extra, without passing through
        // the home screen.
        val add = TestSession.start(Intent(RuntimeEnvironment.getApplication(), AddAvailabilityActivity::class.java)
            .putExtra(Constants.SELECTED_DATE, day))
        // Saving without touching the time fields stores the default slot, which the assertions
        // below expect to run from 07:00:00 to 08:00:00.
        add.findViewById<View>(R.id.ll_save).performClick()
        var next: Activity? = null
        assertTrue(TestSession.waitFor { next = TestSession.next(add); next != null })
        assertTrue(next is MainActivity)
        assertEquals("Availability posted", ShadowToast.getTextOfLatestToast())
        // The newest availabilities record is the one just saved; its date must equal the ISO
        // string passed in the extra.
        val stored = BackendServer.records("availabilities").last()
        assertEquals("mp-doc", stored.get("mp_id").asString)
        assertEquals(day, stored.get("date").asString)
        assertEquals("07:00:00", stored.get("time_from").asString)
        assertEquals("08:00:00", stored.get("time_to").asString)
    }

    @Test
    fun appointmentsTabListsTheMonthAndTheDayAndLeadsToNotifications() {
        TestSession.signIn("+639170000001", "Doctor#2024", "mp-doc")
        val main = TestSession.launch() as MainActivity
        assertTrue(TestSession.waitFor { shown(main) is HomeFragment })
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_appointments
        var appts: Fragment? = null
        // Without a month filter the tab lists every appointment of the doctor (off-1, off-3, off-6).
        assertTrue(TestSession.waitFor { appts = shown(main); appts is AppointmentsFragment && rows(appts!!) == 3 })

        // The day of the confirmed visit (off-6, in two days) lists that one alone.
        TestSession.tapDay(appts!!.requireView().findViewById(R.id.mcv_calendar), LocalDate.now().plusDays(2))
        // rows is re-read on each poll because the list reloads asynchronously after the day tap,
        // dropping from three rows to one.
        assertTrue(TestSession.waitFor { rows(appts!!) == 1 })
        assertTrue(TestSession.text(appts!!.requireView().findViewById(R.id.rv)).contains("VIDEO_CONSULT"))

        // Moved to next month, that visit dots its day once the calendar turns to the month.
        val later = LocalDate.now().plusMonths(1).withDayOfMonth(10)
        // Edits the offer directly in the backend store, moving it to the tenth of next month at
        // 09:00, so no screen takes part in the move.
        Store.get().byId("offers", "off-6").addProperty("request_schedule_from", "$later 09:00:00")
        val calendar = appts!!.requireView().findViewById<MaterialCalendarView>(R.id.mcv_calendar)
        // Tapping a day in next month turns the calendar to that month; the dot check then waits
        // for that month's appointments to load.
        TestSession.tapDay(calendar, later)
        assertTrue(TestSession.waitFor { TestSession.dotted(calendar, later) })

        // The banner leads to the notifications.
        val banner = appts!!.requireView().findViewById<RecyclerView>(R.id.rv_notifs)
        // The banner must show exactly one notification row before its item is tapped.
        assertTrue(TestSession.waitFor { banner.visibility == View.VISIBLE && banner.childCount == 1 })
        banner.getChildAt(0).findViewById<View>(R.id.rl_notif).performClick()
        val notifs = TestSession.next(main) as NotificationsActivity

        // A row opens its request once the row's offer has been found.
        val list = notifs.findViewById<RecyclerView>(R.id.rv)
        // Waits for two rows and for the first row's item to be enabled, because a row opens its
        // request only once its offer has been found.
        assertTrue(TestSession.waitFor { list.childCount == 2 && list.getChildAt(0).findViewById<View>(R.id.ll_item).isEnabled })
        assertTrue(TestSession.text(list).contains("confirmed your offer"))
        assertTrue(TestSession.text(list).contains("02:30 PM"))
        list.getChildAt(0).findViewById<View>(R.id.ll_item).performClick()
        // nextStartedActivity returns the intent Robolectric recorded without launching
        // RequestActivity, so the Request parcel is checked exactly as it was sent.
        val opened = org.robolectric.Shadows.shadowOf(notifs).nextStartedActivity
        assertEquals(RequestActivity::class.java.name, opened.component!!.className)
        assertEquals("req-dv-2", opened.getParcelableExtra<Request>(Constants.REQUEST)!!.id)
    }

    /** The fragment shown in the main screen's container. */
    private fun shown(main: FragmentActivity): Fragment? =
        main.supportFragmentManager.findFragmentById(R.id.fl_container)?.takeIf { it.view != null }

    /**
     * Returns the adapter's full item count rather than childCount, because RecyclerView lays out
     * only visible rows. A result of 0 covers both a hidden list and one not yet laid out.
     */
    private fun rows(fragment: Fragment): Int {
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rv)
        // Counted once the first rows are laid out.
        return if (rv.visibility == View.VISIBLE && rv.childCount > 0) rv.adapter!!.itemCount else 0
    }
}
