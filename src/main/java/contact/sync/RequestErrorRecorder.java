package contact.sync;

import app.core.common.log.Logger2;

/** Logs the contacts requests that failed, with the error. */
public class RequestErrorRecorder {
    private static final RequestErrorRecorder INSTANCE = new RequestErrorRecorder();

    public static RequestErrorRecorder getInstance() {
        return INSTANCE;
    }

    public void record(String url, String error) {
        Logger2.printWithTag("contact", "request failed: " + url + " " + error);
    }
}
