// Stand-in for AWS S3's com.amazonaws.mobileconnectors.s3.transferutility.TransferState: where a
// transfer stands.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    COMPLETED,
    FAILED
}
