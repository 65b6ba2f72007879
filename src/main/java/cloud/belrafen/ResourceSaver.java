/*
 * Saves a resource record into a cloud folder through Retrofit, choosing the personal or shared
 * endpoint according to the target folder. saveResource routes the call using
 * CloudDiskUtils.isPersonal. Both save paths build a fresh client with MirrorInterceptor and a
 * Gson body converter, enqueue the call asynchronously, and report a status of 1 or 0 with a
 * message through SaveResultCallback. The singleton holds no state.
 */
package cloud.belrafen;

import android.content.Context;

import cloud.welreria.CloudApi;
import cloud.welreria.MirrorInterceptor;

import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import common.json.JsonUtils;
import app.core.base.net.ApiClient;
import app.core.base.net.converter.ResponseConverter;
import app.core.config.UrlConfig;
import lib.json.GsonProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

public class ResourceSaver {

    public static final int SAVE_TYPE_DEFAULT = 0;
    public static final int SAVE_TYPE_SHARED = 1;
    /**
     * Created on the first getInstance call; the context argument plays no part in creating it.
     */
    public static ResourceSaver instance;

    public static ResourceSaver getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceSaver.class) {
                if (instance == null) {
                    instance = new ResourceSaver();
                }
            }
        }

        return instance;
    }

    /**
     * The callback gets 1 with the server msg when result is true. It gets 0 with the server msg,
     * with "保存失败" for an empty body or a non-success status, or with the exception message on
     * transport failure.
     */
    public void saveToPersonalDisk(Context context,
                                   Resource resource,
                                   CloudDiskFile1 parent,
                                   SaveResultCallback callback, int confidential) {
        // The request carries the parent folder's resid, the current account's puid, the
        // resource's cataid and key, the whole resource as JSON, and the confidential value. This
        // building step sits outside any try, so an exception thrown here reaches the caller
        // rather than the callback.
        ApiClient.builder()
                .interceptors(new Interceptor[]{new MirrorInterceptor()})
                .converter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody value) throws IOException {
                        // The whole body is read as one string. Gson returns null for an empty
                        // string, which onResponse then handles through its null-body branch.
                        String json = value.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, CloudBaseResponse.class);
                    }
                })
                .baseUrl(UrlConfig.baseUrl)
                .create(CloudApi.class)
                .saveResource(parent.getResid(), AccountManager.getInstance().getAccount().getPuid(),
                        resource.getCataid(), resource.getKey(), JsonUtils.toJson(resource),
                        confidential)
                .enqueue(new Callback<CloudBaseResponse>() {
                    @Override
                    public void onResponse(Call<CloudBaseResponse> call, Response<CloudBaseResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getResult()) {
                                    callback.onSaveResult(1, response.body().getMsg());
                                } else {
                                    callback.onSaveResult(0, response.body().getMsg());
                                }
                            } else {
                                callback.onSaveResult(0, "保存失败");
                            }
                        } else {
                            callback.onSaveResult(0, "保存失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudBaseResponse> call, Throwable t) {
                        // Throwable.getMessage can return null, so the callback may receive a null
                        // msg.
                        callback.onSaveResult(0, t.getMessage());
                    }
                });
    }

    public void saveToShareDisk(Context context,
                                Resource resource,
                                CloudDiskFile1 shared,
                                SaveResultCallback callback, int confidential) {
        // Anything thrown while building the request, such as absent share info on the folder, is
        // caught, logged and reported to the callback as a failure here.
        try {
            // Unlike the personal path, this request also needs the share id from the folder's
            // share info.
            ApiClient.builder()
                    .interceptors(new Interceptor[]{new MirrorInterceptor()})
                    .converter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody value) throws IOException {
                            String json = value.string();
                            Gson gson = GsonProvider.getGson();
                            return gson.fromJson(json, CloudBaseResponse.class);
                        }
                    })
                    .baseUrl(UrlConfig.baseUrl)
                    .create(CloudApi.class)
                    .saveSharedResource(shared.getResid(), shared.getShareInfo().getShareid(),
                            AccountManager.getInstance().getAccount().getPuid(), resource.getCataid(),
                            resource.getKey(), JsonUtils.toJson(resource), confidential)
                    .enqueue(new Callback<CloudBaseResponse>() {
                        @Override
                        public void onResponse(Call<CloudBaseResponse> call, Response<CloudBaseResponse> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (response.body().getResult()) {
                                        callback.onSaveResult(1, response.body().getMsg());
                                    } else {
                                        callback.onSaveResult(0, response.body().getMsg());
                                    }
                                } else {
                                    callback.onSaveResult(0, "保存失败");
                                }
                            } else {
                                callback.onSaveResult(0, "保存失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<CloudBaseResponse> call, Throwable t) {
                            callback.onSaveResult(0, t.getMessage());
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            // The message can be null here as well, for example for an exception thrown without a
            // message.
            callback.onSaveResult(0, ex.getMessage());
        }
    }

    public void saveResource(Context context,
                             Resource resource,
                             CloudDiskFile1 parent,
                             SaveResultCallback callback, int confidential) {
        // Any folder that isPersonal rejects is treated as shared. Such a folder must carry share
        // info, or saveToShareDisk reports a failure from its catch.
        if (CloudDiskUtils.isPersonal(parent)) {
            saveToPersonalDisk(context, resource, parent, callback, confidential);
        } else {
            saveToShareDisk(context, resource, parent, callback, confidential);
        }
    }

    public void saveResource(Context context,
                             Resource resource,
                             CloudDiskFile1 parent,
                             SaveResultCallback callback) {
        // The four-argument form always sends 4 as the confidential value.
        saveResource(context, resource, parent, callback, 4);
    }

    /**
     * result is 1 only when the server reports success. msg may be the server text, the fixed
     * failure text, or an exception message, and it can be null.
     */
    public interface SaveResultCallback {
        void onSaveResult(int result, String msg);
    }
}
