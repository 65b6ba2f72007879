package common.async;

import lib.task.LoadCallback;

/**
 * Hears the result of an asynchronous load; override what is needed.
 */
public abstract class AsyncCallback implements LoadCallback {
    public void onPreExecute() {
    }

    public void onPostExecute(Object result) {
    }

    public void onUpdateProgress(Object progress) {
    }
}
