/*
 * Binds a list of image sources to thumbnail rows, loading each through Glide with a spinning
 * placeholder until the image arrives. Every thumbnail click goes to the same optional listener,
 * which receives no position.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.helper.GlideApp

class Thumbnail2Adapter(
    val mContext: Context,
    var l_img: List<String>,
    val thumbnailClickInterface: ThumbnailClickInterface? = null
) : RecyclerView.Adapter<Thumbnail2Adapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(mContext).inflate(R.layout.item_thumbnail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return l_img.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A new spinner is built on each bind, so recycled rows never share a running placeholder;
        // stroke width and radius are in pixels.
        val circularProgressDrawable = CircularProgressDrawable(mContext)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        // thumbnail(0.1f) first shows a copy at a tenth of the size while the full image loads.
        GlideApp.with(mContext).load(l_img[position]).thumbnail(0.1f)
            .placeholder(circularProgressDrawable).into(holder.iv_thumbnail)
        // Set on every bind so a recycled view shows fully opaque whatever alpha it held before.
        holder.iv_thumbnail.alpha = 1f

        // With no listener given, a tap does nothing.
        holder.iv_thumbnail.setOnClickListener { thumbnailClickInterface?.onThumbnailClicked() }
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
