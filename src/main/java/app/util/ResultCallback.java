/*
 * Callback that receives either a result or an error code with a message.
 */
package app.util;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(int errorCode, String errorMessage);
}
