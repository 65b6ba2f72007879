package app.attachment.live;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;

import app.core.base.net.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Loads the data of an attachment by its URL.
 */
public interface DataService {
    @GET
    LiveData<ApiResult<TData<String>>> load(@Url String url);
}
