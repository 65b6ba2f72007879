package app.core.mobile.study.home.mainpage.observer;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import app.common.util.ToastUtils;
import app.base.util.StringUtils;
import app.core.base.net.ApiResult;
import app.core.common.base.AppContext;

/**
 * Watches a record request sent to the server and shows its error message when it fails.
 */
public class RecordResultObserver<T> implements Observer<ApiResult<T>> {
    @Override
    public void onChanged(@Nullable ApiResult<T> result) {
        if (result != null && result.isError() && StringUtils.isNotEmpty(result.getMessage())) {
            ToastUtils.show(AppContext.getInstance().getContext(), result.getMessage());
        }
    }
}
