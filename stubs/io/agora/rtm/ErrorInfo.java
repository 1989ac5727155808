/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm, 1.x API), which is not served and ships native code.
 * It routes login, channels, members and messages between clients in the same JVM.
 */
package io.agora.rtm;

/** Why an RTM call failed. */
public class ErrorInfo {
    private final int errorCode;
    /**
     * Only toString reads it in this stub; the SDK also offers getErrorDescription.
     */
    private final String errorDescription;

    ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + errorCode + ", " + errorDescription + "}";
    }
}
