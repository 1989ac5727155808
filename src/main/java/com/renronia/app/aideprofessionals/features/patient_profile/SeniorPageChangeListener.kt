/*
 * All three ViewPager paging callbacks have empty bodies, so registering this listener changes
 * nothing about the pager or any screen state.
 */
package com.renronia.app.aideprofessionals.features.patient_profile

import androidx.viewpager.widget.ViewPager

/**
 * The discount ID pager needs no reaction to paging; its thumbnails follow the pager themselves.
 */
class SeniorPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
