package app.media.upload;

import common.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears that a batch of senders was looked up: takes them off the adapter's waiting list, looks up the next batch and
 * refreshes the rows.
 */
public class UserLoadCallback extends AsyncCallback {
    private final ChatRecordAdapter adapter;
    private final List<String> ids;

    public UserLoadCallback(ChatRecordAdapter adapter, List<String> ids) {
        this.adapter = adapter;
        // A copy: ids is a view of the adapter's waiting list, which the removal below changes.
        this.ids = new ArrayList<>(ids);
    }

    @Override
    public void onPostExecute(Object result) {
        adapter.removeWaitIds(ids);
        adapter.loadingUsers = false;
        adapter.loadPendingUsers();
        adapter.refresh();
    }
}
