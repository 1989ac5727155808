/*
 * Callback contract for an attachment list to report taps, image-load requests and removals by
 * position.
 */
package com.renronia.app.aideprofessionals.features.consultation.attachments;

import android.widget.ImageView;

public interface AttachmentInterface {
    void onAttachmentClick(int position, String uri);
    void onAttachmentLoad(int position, String uri, ImageView ivIcon);
    void onAttachmentRemove(int position);
}
