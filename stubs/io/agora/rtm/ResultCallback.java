/* Stand-in for the Agora RTM SDK's result callback (io.agora.rtm.ResultCallback): an asynchronous call's success or failure. */
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
