/*
 * Feeds a ViewPager with one zoomable PhotoView page per image address in l_img, loading each
 * address with Glide into a freshly inflated page. The pager calls instantiateItem to add a page
 * and destroyItem to remove it, and isViewFromObject matches them because the key returned for
 * each position is the page view itself.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.helper.GlideApp
import com.github.chrisbanes.photoview.PhotoView

class ImageViewPagerAdapter(private var mContext: Context, private var l_img: List<String>, private var viewPager: ViewPager) : PagerAdapter(){

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return l_img.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_image_view_pager, container, false)
        val imageView: PhotoView = view.findViewById<PhotoView>(R.id.photoView)

        // mContext must be an AppCompatActivity; the cast fails for any other Context.
        GlideApp.with((mContext as AppCompatActivity))
            .load(l_img[position])
            .into(imageView)

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }
}
