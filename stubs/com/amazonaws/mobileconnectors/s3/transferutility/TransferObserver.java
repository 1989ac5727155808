// Stand-in for AWS S3's com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver: follows
// one transfer. Its listener hears, on the main thread, the progress and the final state (and the
// error of a failed transfer), also when it is set after the transfer ended.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private TransferListener listener;
    private TransferState state;
    private long bytesTotal;
    private Exception error;

    TransferObserver(int id) {
        this.id = id;
    }

    public synchronized void setTransferListener(TransferListener listener) {
        this.listener = listener;
        if (state != null) post(listener);
    }

    synchronized void finish(TransferState state, long bytesTotal, Exception error) {
        this.state = state;
        this.bytesTotal = bytesTotal;
        this.error = error;
        if (listener != null) post(listener);
    }

    /**
     * Posts only the final outcome, with progress reported once as total of total; the real
     * observer also reports each intermediate state and partial progress.
     */
    private void post(final TransferListener l) {
        final TransferState s = state;
        final long total = bytesTotal;
        final Exception e = error;
        mainThread.post(() -> {
            if (e != null) {
                l.onError(id, e);
            } else {
                l.onProgressChanged(id, total, total);
            }
            l.onStateChanged(id, s);
        });
    }
}
