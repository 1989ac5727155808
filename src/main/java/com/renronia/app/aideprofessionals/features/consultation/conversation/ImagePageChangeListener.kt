/*
 * Supplies empty bodies for every paging callback, so a pager can be given a listener while paging
 * changes nothing else.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import androidx.viewpager.widget.ViewPager

/**
 * The image viewer's pages need no reaction to paging.
 */
class ImagePageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }
}
