/*
 * Exercises three view behaviours under Robolectric: which calendar days the decorators mark, when
 * EndlessRecyclerViewScrollListener asks for another page, and how a lost connection reaches the
 * activity in front. The scroll test lays out a bare RecyclerView itself and then calls
 * onScrolled, so each assertion depends on the rows visible after the preceding layout. The
 * connectivity test gives the shadowed ConnectivityManager a disconnected network and then
 * searches the view tree for the offline message.
 */
package com.renronia.app.aideprofessionals.helper

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.helper.calendar.SingleEventDecorator
import com.renronia.app.aideprofessionals.helper.internet_connectivity.BaseActivity
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.threeten.bp.LocalDate

/**
 * The calendar, list and connectivity rules the screens rest on.
 */
@RunWith(RobolectricTestRunner::class)
class HelperViewsTest {

    @Test
    fun decoratorsPickTheirDays() {
        val event = SingleEventDecorator(listOf(CalendarDay.from(2026, 12, 20)))
        assertTrue(event.shouldDecorate(CalendarDay.from(2026, 12, 20)))
        assertFalse(event.shouldDecorate(CalendarDay.from(2026, 12, 21)))

        // PastDastDisabledDecorator marks yesterday but not today, and a null day gives false
        // instead of throwing.
        val past = PastDastDisabledDecorator(RuntimeEnvironment.getApplication())
        assertTrue(past.shouldDecorate(CalendarDay.from(LocalDate.now().minusDays(1))))
        assertFalse(past.shouldDecorate(CalendarDay.today()))
        assertFalse(past.shouldDecorate(null))
    }

    @Test
    fun endlessScrollAsksForTheNextPageOnceNearTheEnd() {
        val ctx = RuntimeEnvironment.getApplication()
        val rv = RecyclerView(ctx)
        val lm = LinearLayoutManager(ctx)
        rv.layoutManager = lm
        var count = 20
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(ctx).apply { minimumHeight = 100 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = count
        }
        val pages = mutableListOf<Int>()
        val listener = object : EndlessRecyclerViewScrollListener(lm) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) { pages.add(page) }
            override fun onHide() {}
            override fun onShow() {}
        }
        // The list is not attached to a window, so nothing lays it out unless the test measures it
        // and lays it out at 400 by 500 after every change.
        val lay = {
            rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 400, 500)
        }
        lay()
        listener.onScrolled(rv, 0, 0)
        assertEquals(listOf<Int>(), pages)

        lm.scrollToPosition(19)
        lay()
        listener.onScrolled(rv, 0, 10)
        // A second scroll while the list is still at its end must not ask again, and the first
        // request is for page 2.
        listener.onScrolled(rv, 0, 10)
        assertEquals(listOf(2), pages)

        count = 30
        // After the list grows to 30 items, reaching the new end asks once more, for page 3, and a
        // repeated scroll again adds nothing.
        rv.adapter!!.notifyDataSetChanged()
        lay()
        lm.scrollToPosition(29)
        lay()
        listener.onScrolled(rv, 0, 10)
        listener.onScrolled(rv, 0, 10)
        assertEquals(listOf(2, 3), pages)
    }

    @Test
    fun lostConnectionReachesTheScreenInFront() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // After setup the activity must have made itself the shared connectivity listener, which
        // is checked by identity.
        assertTrue(ConnectivityReceiver.connectivityReceiverListener === activity)

        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast is handled on the main looper, so the looper is run before the view tree
        // is searched.
        ShadowLooper.idleMainLooper()
        assertTrue(texts(activity.window.decorView).contains("You are offline now."))
    }

    /**
     * Gathers the text of every TextView under a view, depth-first in child order; other views add
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
