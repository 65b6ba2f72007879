/* Stand-in for the Agora RTM SDK's error info (io.agora.rtm.ErrorInfo): a failed call's code and description. */
package io.agora.rtm;

public class ErrorInfo {
    private final int errorCode;
    private final String errorDescription;

    public ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + errorCode + ", description=" + errorDescription + "}";
    }
}
