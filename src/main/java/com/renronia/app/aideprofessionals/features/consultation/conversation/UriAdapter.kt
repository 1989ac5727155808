/*
 * Shows thumbnails of picked image Uris in a RecyclerView. Binding resolves each uri to a file
 * path through MediaStore. A resolved path replaces the stored uri and is shown, while an
 * unresolved uri falls back to its own path. setData swaps in the caller's list without copying
 * it, and both addData overloads append and then redraw all rows.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import java.io.File

class UriAdapter(private val context: Context) :
    RecyclerView.Adapter<UriAdapter.UriViewHolder>() {
    private var mUris: MutableList<Uri> = ArrayList()

    /**
     * A null argument throws at this cast, since the field is non-null.
     */
    fun setData(uris: List<Uri>?) {
        mUris = uris as MutableList<Uri>
        notifyDataSetChanged()
    }

    fun addData(uri : Uri) {
        mUris.add(uri)
        notifyDataSetChanged()
    }

    /**
     * The string is parsed, not checked, so a bare path becomes a Uri with no scheme whose path is
     * that same string.
     */
    fun addData(uri : String) {
        mUris.add(Uri.parse(uri))
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UriViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.matisse_item, parent, false)
        return UriViewHolder(view)
    }

    override fun onBindViewHolder(holder: UriViewHolder, position: Int) {
        Log.e("hehe","$position ${mUris.size}")

        getRealPathFromUri(context,mUris[position]).also {
            if(it=="false"){
                // The uri's own path is used as the file path, and !! throws NullPointerException
                // if the uri has none.
                holder.iv_selectedImage.setImageURI(Uri.fromFile(File(mUris[position].path!!)))
            }else{
                // Replace the content uri with the resolved file path
                mUris[position] = Uri.parse(it)
                holder.iv_selectedImage.setImageURI(Uri.fromFile(File(it)))
            }
        }
    }

    class UriViewHolder(contentView: View) :
        RecyclerView.ViewHolder(contentView) {
        val iv_selectedImage: ImageView = contentView.findViewById(R.id.iv_selectedImage)
    }

    companion object {
        // Returns "false" when the content resolver gives no cursor or no row for the uri
        fun getRealPathFromUri(context: Context, contentUri: Uri): String {
            // getColumnIndexOrThrow throws if the DATA column is missing, and only the first row
            // is read. The finally block closes the cursor on every exit, the early returns
            // included.
            var cursor: Cursor? = null
            try {
                val proj = arrayOf(MediaStore.Images.Media.DATA)
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null)
                if (cursor == null) {
                    return "false"
                }
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                if (!cursor.moveToFirst()) {
                    return "false"
                }
                return cursor.getString(column_index)
            } finally {
                cursor?.close()
            }
        }
    }

    override fun getItemCount(): Int {
        return mUris.size
    }

}
