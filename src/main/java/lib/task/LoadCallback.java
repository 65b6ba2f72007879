package lib.task;

/** The steps of a load: before it starts and with its result (null when it failed). */
public interface LoadCallback {
    void onPreExecute();

    void onPostExecute(Object result);
}
