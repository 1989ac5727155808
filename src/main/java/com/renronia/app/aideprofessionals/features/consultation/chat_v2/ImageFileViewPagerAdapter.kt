/*
 * Shows a list of image files as swipeable full-page PhotoView pages, each loaded through Glide.
 * instantiateItem builds a page and returns the page view itself as its key. isViewFromObject
 * matches views against those keys, and destroyItem detaches the view when the pager drops the
 * page.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.github.chrisbanes.photoview.PhotoView
import java.io.File

class ImageFileViewPagerAdapter(private var mContext: Context, private var l_img: List<File>, private var viewPager: ViewPager) :
    PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return l_img.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_image_view_pager, container, false)
        val photoView = view.findViewById<PhotoView>(R.id.photoView)
        GlideApp.with(mContext)
            .load(l_img[position])
            .into(photoView)
        // PagerAdapter expects instantiateItem to attach the page to the container itself; a view
        // that is returned but not added would never be shown.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

}
