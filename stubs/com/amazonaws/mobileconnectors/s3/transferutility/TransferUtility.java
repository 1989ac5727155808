// Stand-in for AWS S3's com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility: uploads
// files to S3 in the background. Here each upload stores the file through the given
// AmazonS3Client stand-in (the backend stand-in's file store) on a background thread; the
// returned observer reports the outcome on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger IDS = new AtomicInteger();
    /**
     * One worker thread, so uploads here run one after another rather than side by side as in the
     * real utility.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "s3-transfer");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final AWSConfiguration configuration;
    private final AmazonS3Client s3;

    private TransferUtility(Builder builder) {
        this.context = builder.context;
        this.configuration = builder.configuration;
        this.s3 = builder.s3;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(String bucket, String key, File file) {
        return upload(bucket, key, file, new ObjectMetadata());
    }

    public TransferObserver upload(final String bucket, final String key, final File file, ObjectMetadata metadata) {
        // Ids restart from 1 in each process, where the real utility takes them from its persisted
        // transfer records.
        final TransferObserver observer = new TransferObserver(IDS.incrementAndGet());
        WORKER.execute(() -> {
            try {
                // The metadata argument is ignored here; the real utility sends it with the
                // object.
                s3.putObject(bucket, key, file);
                observer.finish(TransferState.COMPLETED, file.length(), null);
            } catch (Exception e) {
                observer.finish(TransferState.FAILED, 0, e);
            }
        });
        return observer;
    }

    public static final class Builder {
        private Context context;
        private AWSConfiguration configuration;
        private AmazonS3Client s3;

        Builder() {
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public TransferUtility build() {
            if (context == null || s3 == null) throw new IllegalArgumentException("context and s3Client are required");
            return new TransferUtility(this);
        }
    }
}
