// Stand-in for AWS S3's com.amazonaws.services.s3.AmazonS3Client: the S3 client the chat screens
// upload media with (through TransferUtility) and build the media's URL from. The buckets are
// the backend stand-in's file store, which serves each object back over HTTP.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

import backend.BackendServer;

public class AmazonS3Client {
    private final AWSCredentialsProvider credentialsProvider;

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    /** The URL the object is served at. */
    public URL getUrl(String bucketName, String key) {
        try {
            return new URL(BackendServer.fileUrl(bucketName, key));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Stores the file's bytes as the object (what TransferUtility's uploads do). */
    public void putObject(String bucketName, String key, File file) throws IOException {
        BackendServer.putFile(bucketName, key, Files.readAllBytes(file.toPath()));
    }
}
