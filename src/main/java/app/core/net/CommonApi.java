package app.core.net;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;

import app.core.base.net.ApiResult;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * A GET of a full URL whose body the client's converter turns into a class.
 */
public interface CommonApi {
    @GET
    LiveData<ApiResult<Clazz>> get(@Url String url);
}
