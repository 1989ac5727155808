/*
 * Shows a list of attachment URI strings in a RecyclerView, with each row showing a file name cut
 * from its URI and a Picasso thumbnail. Row taps pass the current position and URI to the
 * AttachmentInterface listener. setData must run before the list is shown or addData is called,
 * because the URI list field starts null. addData and removeData change the list handed to setData
 * and then redraw every row. getFileName separately reads a content URI's display name through the
 * content resolver.
 */
package com.renronia.app.aideprofessionals.features.consultation.attachments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renronia.app.aideprofessionals.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ViewAttachmentsAdapter extends RecyclerView.Adapter<ViewAttachmentsAdapter.ViewHolder> {
    /**
     * Held by reference from setData, so adds and removes here also change the caller's list.
     */
    private List<String> mUris;
    private AttachmentInterface listener;
    private Context context;

    public ViewAttachmentsAdapter(Context context, AttachmentInterface listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<String> data) {
        this.mUris = data;
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return mUris;
    }

    public void addData(String uri) {
        this.mUris.add(uri);
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        // Removes by index; an index outside the list throws IndexOutOfBoundsException.
        this.mUris.remove(position);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nutrition_attachment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reads the index being bound, since the holder's adapter position can lag pending changes
        // or be unset while bound.
        String uri = mUris.get(position);

        // File name is the last path segment without the query part
        String fileNameAfterLastSlash = uri.substring(uri.lastIndexOf('/') + 1);
        int questionMarkIndex = fileNameAfterLastSlash.indexOf('?');
        String fileName = questionMarkIndex >= 0
                ? fileNameAfterLastSlash.substring(0, questionMarkIndex)
                : fileNameAfterLastSlash;
        holder.tvFileName.setText(fileName);
        // This list only views attachments, so the row's remove icon is always hidden.
        holder.ivRemove.setVisibility(View.GONE);

        // The position is read at click time, so it reflects removals made after binding.
        holder.itemView.setOnClickListener(view -> listener.onAttachmentClick(holder.getAdapterPosition(), uri));

        // Fetches a 400x400 center-cropped thumbnail, showing the placeholder while it loads.
        Picasso
                .get()
                .load(uri)
                .centerCrop()
                .placeholder(R.drawable.ic_image_preview_blue)
                .resize(400, 400)
                .into(holder.ivIcon);
    }

    @Override
    public int getItemCount() {
        return mUris.size();
    }

    /**
     * Returns the first row's DISPLAY_NAME, or "" when the query gives no cursor or no rows.
     */
    public String getFileName(Uri uri) {
        String result = "";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst()) result = cursor.getString(nameIndex);
            cursor.close();
        }
        return result;
    }

    /**
     * Finds the row's views once, so rebinding a recycled row needs no further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private ImageView ivRemove;
        private TextView tvFileName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            ivRemove = itemView.findViewById(R.id.ivRemove);
            ivIcon = itemView.findViewById(R.id.ivIcon);
        }
    }
}
