package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.helper.GlideApp

class ThumbnailAdapter(
    val mContext: Context,
    var l_img: List<String>,
    val viewPager: ViewPager,
    val thumbnailClickInterface: ThumbnailClickInterface? = null
) : RecyclerView.Adapter<ThumbnailAdapter.ViewHolder>() {

    companion object {
        /**
         * Shared by every instance of this adapter and cleared when a new adapter is created, so
         * holders from an earlier adapter do not stay in it.
         */
        var l_vh = mutableListOf<ViewHolder>()

        /**
         * Only the holder currently bound at the given adapter position stays fully opaque; every
         * other one drops to 0.4.
         */
        fun changeImgAlpha(position: Int) {
            var i = 0
            for (vh in l_vh) {
                if (vh.adapterPosition == position)
                    vh.iv_thumbnail.alpha = 1f
                else
                    vh.iv_thumbnail.alpha = 0.4f

                i++
            }
        }
    }

    init {
        l_vh.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(mContext).inflate(R.layout.item_thumbnail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return l_img.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each holder is kept once; a holder bound a second time is not added again.
        if (!l_vh.contains(holder))
            l_vh.add(holder)

        GlideApp.with(mContext).load(l_img[position]).thumbnail(0.1f).into(holder.iv_thumbnail)
        // Only the first item is forced opaque here; the other alphas are left to changeImgAlpha.
        if (position == 0)
            holder.iv_thumbnail.alpha = 1f
        holder.iv_thumbnail.setOnClickListener {
            // The tap moves the pager to the bound position and then notifies the listener.
            viewPager.setCurrentItem(position)
            thumbnailClickInterface?.onThumbnailClicked()
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val iv_thumbnail: ImageView

        init {
            iv_thumbnail = v.findViewById(R.id.iv_thumbnail)
        }
    }

    interface ThumbnailClickInterface {
        fun onThumbnailClicked()
    }
}
