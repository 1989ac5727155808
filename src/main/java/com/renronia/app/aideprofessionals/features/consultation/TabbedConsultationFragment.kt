/*
 * Shows a two-tab consultation screen whose tabs depend on a medcor flag kept in AIDE.prefs. When
 * the view is created, getMp fetches the mp record and stores the flag. setupTabbedFragments then
 * builds the ViewPager2 adapter and the tab titles from that flag. The tab index passed to
 * newInstance is selected after layout. Every tab selection is passed on to the hosting
 * MainActivity through TabListener. Any disposable from the request is held in cd.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.response_bodies.GetMpResponse
import com.renronia.app.aideprofessionals.features.consultation.medcor.ActiveMedcorInquiryFragment
import com.renronia.app.aideprofessionals.features.consultation.medcor.MedcorInquiryFragment
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import java.util.concurrent.TimeUnit

/**
 * Bundle key for the starting tab index. newInstance writes it and onCreate reads it.
 */
private const val ARG_PARAM1 = "index"
private const val ARG_PARAM2 = "param2"

class TabbedConsultationFragment : Fragment() {

    /**
     * Index of the tab to open. It stays 0 when the fragment has no arguments.
     */
    private var selectedIndex: Int = 0

    private lateinit var apiPro: AideProApi
    private lateinit var apiCommon: AideProApi

    private var mContext: Context? = null
    private val cd: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            selectedIndex = it.getInt(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The !! throws if AideRxService has not set up its APIs before the view is created.
        apiPro = AideRxService.proApi!!
        apiCommon = AideRxService.commonApi!!
        // Hides the activity's toolbar and consult app bar while this screen is shown.
        val toolbar = activity?.findViewById<View>(R.id.toolbar)
        val appBarConsult = activity?.findViewById<View>(R.id.app_bar_consult)
        val pageTitle = appBarConsult?.findViewById<TextView>(R.id.pageTitle)
        toolbar?.visibility = View.GONE
        appBarConsult?.visibility = View.GONE

        pageTitle?.text = "E-Consultation"
        return inflater.inflate(R.layout.fragment_tabbed_consultation, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getMp(view)
    }

    /**
     * Assigned only when the host is MainActivity. With any other host, the first tab selection
     * throws UninitializedPropertyAccessException because the property was never set.
     */
    private lateinit var tabListener: TabbedConsultationFragment.TabListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            tabListener = context // already implements
        }
    }

    /**
     * The view is passed through so the tabs can be built inside it once the response or error
     * arrives.
     */
    private fun getMp(view: View) {
        cd.add(
            apiCommon.getMp(Id(AIDE.prefs?.mpId!!))
                .retryWhen { errors: Flowable<Throwable> -> // retry a limited number of times
                    errors.take(Constants.MAX_TRIES)
                        .flatMap { error: Throwable ->
                            if (error is HttpException) {
                                // Only 401 and 403 responses are retried. Each one refreshes the
                                // token and then resubscribes after RETRY_DELAY_MILLISECONDS. At
                                // most MAX_TRIES errors are examined.
                                if (error.code() == 401 || error.code() == 403) {
                                    // refresh the token, then retry after a delay
                                    Authorizer.refreshToken()
                                    return@flatMap Flowable.just(Unit).delay(
                                        Constants.RETRY_DELAY_MILLISECONDS,
                                        TimeUnit.MILLISECONDS
                                    )
                                }
                            }
                            // Any other failure is passed on unchanged to the error callback.
                            Flowable.error<Unit>(error)
                        }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it: GetMpResponse ->
                    if (it.payload?.is_medcor != null){
                        // A missing is_medcor leaves the stored flag as it was and disables video
                        // chat instead.
                        AIDE.prefs?.isMedcor = it.payload.is_medcor
                    }else{
                        AIDE.prefs?.isVideoChatEnabled = false
                    }

                    ThreadUtils.runOnUiThread {

                        // Tabs are built only when a flag has been stored. For example, on a first
                        // run with no payload flag, prefs hold no isMedcor and no tabs appear.
                        AIDE.prefs?.isMedcor?.let {
                            setupTabbedFragments(view, AIDE.prefs?.isMedcor!!)
                        }
                    }

                }, {
                    // On failure, the last stored flag is used, or false when none is stored, so
                    // the chat and video tabs are shown.
                    setupTabbedFragments(view, AIDE.prefs?.isMedcor ?: false)
                })
        )
    }

    private lateinit var viewPager: ViewPager2
    private lateinit var tabbedConsultationAdapterV2: TabbedConsultationViewpager

    /**
     * Adapter, titles and selection all come from isMedcor. Callers should pass the same flag the
     * adapter uses so that titles match pages.
     */
    fun setupTabbedFragments(view: View, isMedcor: Boolean = false) {
        tabbedConsultationAdapterV2 = TabbedConsultationViewpager(this, isMedcor)
        viewPager = view.findViewById(R.id.consultationViewPager)
        val tabLayout: TabLayout = view.findViewById(R.id.tab_layout)

        viewPager.adapter = tabbedConsultationAdapterV2


        // Titles must follow createFragment's order. Without medcor, position 0 is Chat and every
        // other position is Video. With medcor, 0 is New Inquiries and 1 is Accepted Inquiries.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            if (!isMedcor){

            when (position) {
                else -> {
                    if (position == 0) {
                        tab.text = "Chat Consult"
                    } else {
                        tab.text = "Video Consult"
                    }
                }
            }
            } else{

                when (position) {
                    0 -> tab.text = "New Inquiries"
                    else -> {
                        tab.text = "Accepted Inquiries"
                    }
                }
            }
        }.attach()

        // Posting defers the selection until after the adapter and mediator are attached and the
        // pager has been laid out.
        viewPager.post {
            viewPager.setCurrentItem(selectedIndex, true)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Reports the new position to the activity. This also fires when the pager is
                // swiped, because the mediator keeps the tabs in sync.
                tabListener.onSwitchTab(tab.position)
            }
        })
    }

    /**
     * Pager adapter for the non-medcor pair. Only the current page is moved to the resumed state.
     */
    class TabbedConsultationFragmentAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getPageTitle(position: Int): CharSequence {
            return if (position == 0) "Chat Consult" else "Video Consult"
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 ->
                    ConsultationFragment()
                else -> VideoConsultFragment()
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }



    /**
     * isMedcor chooses the pair of pages. Position 0 gets the new or chat page, and any other
     * position gets the accepted or video page.
     */
    class TabbedConsultationViewpager(
        fragment: Fragment,
        var isMedcor: Boolean = false
    ) : FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment {
            if (isMedcor){
            return when (position) {
                0 -> {
                    MedcorInquiryFragment()
                }
                else ->
                    ActiveMedcorInquiryFragment()
            }
            } else{
                return when (position) {
                    0 -> {
                        ConsultationFragment()
                    }
                    else ->
                        VideoConsultFragment()
                }
            }
        }

        /**
         * Fixed at two pages, which matches the two titles set in setupTabbedFragments.
         */
        override fun getItemCount(): Int {
            return 2
        }
    }

    /**
     * The host activity implements this interface. The smart-cast assignment in onAttach requires
     * MainActivity to be a TabListener.
     */
    interface TabListener {
        fun onSwitchTab(selectedIndex: Int)
    }

    companion object {
        /**
         * Creates a new instance of this fragment that opens the tab at [index].
         *
         * @param index Index of the tab to select.
         * @return A new instance of fragment TabbedConsultationFragment.
         */
        @JvmStatic
        fun newInstance(
            index: Int
        ) =
            TabbedConsultationFragment().apply {
                // The index is stored under ARG_PARAM1 so that onCreate can restore it, including
                // after the fragment is recreated.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, index)
                }
            }
    }
}
