package common.async;

/**
 * Hears the result of an asynchronous load; override what is needed.
 */
public abstract class AsyncCallback {
    public void onPostExecute(Object result) {
    }
}
