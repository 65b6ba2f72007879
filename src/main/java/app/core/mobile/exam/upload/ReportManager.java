/*
 * A singleton that holds at most one ReportListener. Setting a listener replaces the previous one,
 * and setting null clears it. getListener returns null until a listener is set, so callers must
 * check before calling onResult.
 */
package app.core.mobile.exam.upload;

import com.elnoren.mobile.webapp.bean.CollectData;
import com.fanzhou.loader.Result;

import java.util.List;

/**
 * Where finished evidence uploads are reported: the one listener the exam page sets.
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();
    private ReportListener listener;

    public interface ReportListener {
        void onResult(Result<List<CollectData>> result);
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public ReportListener getListener() {
        return listener;
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }
}
