/*
 * Uploads a local file to a cloud disk and reports the outcome to an UploadCallback as a Result.
 * It first sends the file's text to a check endpoint, then either uploads the file as a multipart
 * form or, when the server reports it already exists, uses or registers the stored record. There
 * are two parallel paths: a default one, and one driven by a CloudUploadConfig whose uploadConfigs
 * map supplies the check and upload URLs. Every request takes its base URL and interceptor from
 * the shared mirrorConfig. After a result is delivered, mirrorConfig is reset to the account's fid
 * with mirroring off, so updateMirrorConfig must be called before each uploadFile that needs a
 * mirror. All network steps are asynchronous enqueue calls chained through their callbacks.
 */
package cloud.belrafen.upload;

import android.util.Log;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.MoocFileCrcResponse;
import com.elnoren.mobile.clouddisk.upload.CloudUploadConfig;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.core.common.log.Logger2;
import app.core.base.net.ApiClient;
import app.core.base.net.converter.ResponseConverter;
import app.base.util.StringUtils;
import cloud.belrafen.StreamReader;
import cloud.belrafen.UploadCallback;
import cloud.welreria.CloudApi;
import cloud.welreria.MirrorInterceptor;
import app.core.mobile.mirror.MirrorUrlHelper;
import lib.json.GsonProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CloudDiskUploader {
    /**
     * Used both as the log tag and as the fallback file content when the file cannot be read or is
     * blank.
     */
    public static final String EMPTY_STRING = "";
    /**
     * Holds only the default path's form upload call, so getUploadCall can reach it; the
     * config-driven path keeps its call local.
     */
    public Call<String> uploadCall;
    /**
     * Reads the current account's fid when the singleton is built. The value 0 means not mirrored,
     * and the empty string means no mirror setting; notifyAndResetMirror restores exactly this
     * state.
     */
    public MirrorConfig mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");

    public static CloudDiskUploader instance;
    /**
     * Creates the shared instance lazily under the class lock. Because there is one instance,
     * every upload shares the same mirrorConfig and uploadCall.
     */
    public static CloudDiskUploader getInstance() {
        if (instance == null) {
            synchronized (CloudDiskUploader.class) {
                if (instance == null) {
                    instance = new CloudDiskUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Passing null as the config always selects the default check-and-upload path in uploadFile.
     */
    public void upload(File localFile, final UploadCallback callback) {
        uploadFile(localFile, null, callback);
    }

    /**
     * Reads the whole file as a String and returns it. Any exception is logged and the value read
     * so far is kept, which is EMPTY_STRING when the read failed. Blank text is also turned into
     * EMPTY_STRING, so callers never receive null.
     */
    private String readFileContent(File localFile) {
        String fileContent = EMPTY_STRING;
        try {
            FileInputStream in = new FileInputStream(localFile);
            try {
                fileContent = StreamReader.readString(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger2.error(EMPTY_STRING, Log.getStackTraceString(e));
        }

        if (StringUtils.isBlank(fileContent)) {
            fileContent = EMPTY_STRING;
        }
        return fileContent;
    }

    /**
     * Default path, step one. Sends the account puid and the file text to checkCrc. A parsed
     * response goes to uploadIfNotExist. An unsuccessful response or an empty body produces an
     * empty Result, and a network failure produces a Result carrying the throwable's message.
     */
    private void checkFileCrc(final File localFile, final CloudUploadConfig moocUploadConfig, final UploadCallback callback) {
        // The converter parses the raw body with the shared Gson into FileCrcResponse, so the
        // check call's return type depends on it.
        ApiClient client = ApiClient.builder()
                .interceptors(new Interceptor[]{new MirrorInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                .converter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody value) throws IOException {
                        String json = value.string();
                        Gson gson = GsonProvider.getGson();
                        return NBSGsonInstrumentation.fromJson(gson, json, FileCrcResponse.class);
                    }
                });

        // The base URL is computed now, from the mirror state at call time, and not when the
        // response arrives.
        String base = MirrorUrlHelper.getBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        CloudApi api = client.baseUrl(base).create(CloudApi.class);
        String fileContent = readFileContent(localFile);
        Call<FileCrcResponse> call = api.checkCrc(AccountManager.getInstance().getAccount().getPuid(), fileContent);
        call.enqueue(new Callback<FileCrcResponse>() {
            @Override
            public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    uploadIfNotExist(localFile, moocUploadConfig, response.body(), callback);
                } else {
                    if (callback != null) {
                        Result result = new Result<>();
                        notifyAndResetMirror(result, callback);
                    }
                }
            }

            @Override
            public void onFailure(Call<FileCrcResponse> call, Throwable throwable) {
                if (callback != null) {
                    Result result = new Result<>();
                    result.setMessage(throwable.getMessage());
                    notifyAndResetMirror(result, callback);
                }
            }
        });
    }

    /**
     * Config-driven path, step one. Like checkFileCrc, but it posts to the uploadCrcUrl taken from
     * the config and hands a parsed reply to uploadMoocIfNotExist.
     */
    private void checkMoocCrc(final File localFile, final CloudUploadConfig moocUploadConfig, final UploadCallback callback) {
        String uploadCrcUrl = (String) moocUploadConfig.getUploadConfigs().get("uploadCrcUrl");
        // A missing or empty check URL ends the upload at once with a fixed error message, without
        // any request being sent.
        if (StringUtils.isEmpty(uploadCrcUrl)) {
            Result result = new Result<>();
            result.setMessage("上传文件出错了");
            notifyAndResetMirror(result, callback);
            return;
        }

        ApiClient client = ApiClient.builder()
                .interceptors(new Interceptor[]{new MirrorInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                .converter(new ResponseConverter<MoocFileCrcResponse>() {
                    @Override
                    public MoocFileCrcResponse convert(ResponseBody value) throws IOException {
                        String json = value.string();
                        Gson gson = GsonProvider.getGson();
                        return NBSGsonInstrumentation.fromJson(gson, json, MoocFileCrcResponse.class);
                    }
                });

        String base = MirrorUrlHelper.getBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        CloudApi api = client.baseUrl(base).create(CloudApi.class);
        String fileContent = readFileContent(localFile);
        Call<MoocFileCrcResponse> call = api.checkMoocFileCrc(uploadCrcUrl, AccountManager.getInstance().getAccount().getPuid(), fileContent);
        call.enqueue(new Callback<MoocFileCrcResponse>() {
            @Override
            public void onResponse(Call<MoocFileCrcResponse> call, Response<MoocFileCrcResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    uploadMoocIfNotExist(localFile, moocUploadConfig, response.body(), callback);
                } else {
                    if (callback != null) {
                        Result result = new Result<>();
                        notifyAndResetMirror(result, callback);
                    }
                }
            }

            @Override
            public void onFailure(Call<MoocFileCrcResponse> call, Throwable throwable) {
                if (callback != null) {
                    Result result = new Result<>();
                    result.setMessage(throwable.getMessage());
                    notifyAndResetMirror(result, callback);
                }
            }
        });
    }

    /**
     * Entry point. A null or missing file returns silently, without onStart or any result, so
     * callers see no callback for it.
     */
    public void uploadFile(final File localFile, final CloudUploadConfig moocUploadConfig, final UploadCallback callback) {
        if (localFile == null || !localFile.exists()) {
            return;
        }

        if (callback != null) {
            callback.onStart();
        }
        // Chooses the path. For example, a config whose uploadConfigs map is empty still takes the
        // default path, yet its params map is forwarded as form parameters in uploadIfNotExist.
        if (moocUploadConfig != null && !moocUploadConfig.getUploadConfigs().isEmpty()) {
            checkMoocCrc(localFile, moocUploadConfig, callback);
        } else {
            checkFileCrc(localFile, moocUploadConfig, callback);
        }
    }

    /**
     * Default path, step two. If the server does not know the file, it is uploaded as a multipart
     * form; otherwise requestCloudUpload registers it using the CRC the server returned.
     */
    private void uploadIfNotExist(final File localFile, final CloudUploadConfig moocUploadConfig, FileCrcResponse response, final UploadCallback callback) {
        if (!response.isExist()) {
            Map<String, String> params = new HashMap<>();
            RequestParamUtil.addParam(params, "puid", AccountManager.getInstance().getAccount().getPuid());
            // Wraps progress events from ProgressRequestBody and forwards written and total byte
            // counts to the callback as ints.
            ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    if (callback != null) {
                        callback.onProgress((int) bytesWritten, (int) contentLength);
                    }
                }
            };
            RequestBody requestBody;
            ProgressRequestBody presenter = new ProgressRequestBody(localFile, listener);
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            Map<String, String> fParams = new HashMap<>();
            // Copies the config's extra parameters into a String map for uploadForm. Each value is
            // cast, so a non-String value would throw ClassCastException here.
            if (moocUploadConfig != null && !moocUploadConfig.getParams().isEmpty()) {
                for (String key : moocUploadConfig.getParams().keySet()) {
                    fParams.put(key, (String) moocUploadConfig.getParams().get(key));
                }
            }

            // The form has two parts: "file", carrying the file name and the progress-reporting
            // body, and "puid", carrying the account id.
            builder.addFormDataPart("file", localFile.getName(), presenter)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            requestBody = builder.build();
            String base = MirrorUrlHelper.getBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
            // Stores the call in the field before enqueueing, so getUploadCall returns this upload
            // while it is running.
            uploadCall = ApiClient.builder()
                    .interceptors(new Interceptor[]{new MirrorInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                    .connectTimeout(Integer.MAX_VALUE)
                    .readTimeout(Integer.MAX_VALUE)
                    .baseUrl(base)
                    .create(CloudApi.class)
                    .uploadForm(fParams, requestBody);
            uploadCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A successful reply with an empty body counts as a failure, because
                    // handleUploadBody needs JSON text to parse.
                    if (response.isSuccessful() && !StringUtils.isEmpty(response.body())) {
                        handleUploadBody(response, callback);
                    } else {
                        if (callback != null) {
                            Result result = new Result<>();
                            notifyAndResetMirror(result, callback);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    if (callback != null) {
                        Result result = new Result<>();
                        result.setMessage(throwable.getMessage());
                        notifyAndResetMirror(result, callback);
                    }
                }
            });
        } else {
            //上传至云盘
            requestCloudUpload(response, localFile, callback);
        }
    }

    /**
     * Config-driven path, step two. It mirrors uploadIfNotExist but posts to the config's
     * uploadUrl. An existing file is handled from the check reply itself, with no further request.
     */
    private void uploadMoocIfNotExist(final File localFile, final CloudUploadConfig moocUploadConfig, MoocFileCrcResponse response, final UploadCallback callback) {
        if (!response.isExist()) {
            // The config cannot be null here, because this path is reached only when uploadFile
            // found a non-empty uploadConfigs map.
            String uploadUrl = (String) moocUploadConfig.getUploadConfigs().get("uploadUrl");
            if (StringUtils.isEmpty(uploadUrl)) {
                Result result = new Result<>();
                result.setMessage("上传文件出错了");
                notifyAndResetMirror(result, callback);
                return;
            }

            Map<String, String> params = new HashMap<>();
            RequestParamUtil.addParam(params, "puid", AccountManager.getInstance().getAccount().getPuid());
            ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    if (callback != null) {
                        callback.onProgress((int) bytesWritten, (int) contentLength);
                    }
                }
            };
            RequestBody requestBody;
            ProgressRequestBody presenter = new ProgressRequestBody(localFile, listener);
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            Map<String, String> fParams = new HashMap<>();
            if (moocUploadConfig != null && !moocUploadConfig.getParams().isEmpty()) {
                for (String key : moocUploadConfig.getParams().keySet()) {
                    fParams.put(key, (String) moocUploadConfig.getParams().get(key));
                }
            }

            builder.addFormDataPart("file", localFile.getName(), presenter)
                    .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
            requestBody = builder.build();
            String base = MirrorUrlHelper.getBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
            // The upload URL is passed to uploadForm along with the base URL, and the call is not
            // stored in uploadCall.
            Call<String> call = ApiClient.builder()
                    .interceptors(new Interceptor[]{new MirrorInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())})
                    .connectTimeout(Integer.MAX_VALUE)
                    .readTimeout(Integer.MAX_VALUE)
                    .baseUrl(base)
                    .create(CloudApi.class)
                    .uploadForm(uploadUrl, fParams, requestBody);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && !StringUtils.isEmpty(response.body())) {
                        handleUploadBody(response, callback);
                    } else {
                        if (callback != null) {
                            Result result = new Result<>();
                            notifyAndResetMirror(result, callback);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    if (callback != null) {
                        Result result = new Result<>();
                        result.setMessage(throwable.getMessage());
                        notifyAndResetMirror(result, callback);
                    }
                }
            });
        } else {
            // When the check says the file exists, its reply already carries the file record.
            handleMoocCrcExists(localFile, response, callback);
        }
    }

    /**
     * Builds the result from the check reply's data, whatever its result flag. If getData returns
     * null, getObjectId throws, and the catch turns that into an error Result carrying the
     * exception message.
     */
    private void handleMoocCrcExists(File localFile, MoocFileCrcResponse response, UploadCallback callback) {
        try {
            Result result = new Result<>();
            String msg = response.getMsg();
            CloudDiskFile1 attachment = response.getData();
            result.setMessage(msg);
            // Status is 1 for a true result flag and 0 otherwise; the error Results built
            // elsewhere do not set it.
            result.setStatus(response.getResult() ? 1 : 0);

            // The parent path is stored as a small JSON object holding the object id, for example
            // {"objectId":"abc"}.
            JSONObject jsonExtra = new JSONObject();
            jsonExtra.put("objectId", attachment.getObjectId());
            attachment.setParentPath(NBSJSONObjectInstrumentation.toString(jsonExtra));
            attachment.setIsMirror(mirrorConfig.getIsMirror());
            // The fid and the mirror setting are copied only when mirroring is on; otherwise the
            // record keeps its own fid.
            if (mirrorConfig.getIsMirror() == 1) {
                attachment.setFid(mirrorConfig.getFid());
                attachment.setMirrorConfig(MirrorUrlHelper.getMirrorConfig(mirrorConfig.getFid()));
            }
            result.setData(attachment);
            if (callback != null) {
                result.setMessage(response.getMsg());
                notifyAndResetMirror(result, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                Result result = new Result<>();
                result.setMessage(e.getMessage());
                notifyAndResetMirror(result, callback);
            }
        }
    }

    /**
     * Registers an already-known file through uploadFileInfo. It sends puid, the file's length in
     * bytes, its name, the current time in milliseconds, and the CRC from the check reply. The
     * client is built without a custom converter, unlike the check clients.
     */
    private void requestCloudUpload(FileCrcResponse response, File localFile, final UploadCallback callback) {
        ApiClient client = ApiClient.builder()
                .interceptors(new Interceptor[]{new MirrorInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())});
        String base = MirrorUrlHelper.getBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig());
        CloudApi cloudApi = client
                .baseUrl(base)
                .create(CloudApi.class);
        Call<CloudUploadResponse> call = cloudApi.uploadFileInfo(AccountManager.getInstance().getAccount().getPuid(), localFile.length(), localFile.getName(),
                System.currentTimeMillis(), response.getData().getCrc());
        call.enqueue(new Callback<CloudUploadResponse>() {
            @Override
            public void onResponse(Call<CloudUploadResponse> call, Response<CloudUploadResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    handleUploadResponse(response.body(), callback);
                } else {
                    if (callback != null) {
                        Result result = new Result<>();
                        notifyAndResetMirror(result, callback);
                    }
                }
            }

            @Override
            public void onFailure(Call<CloudUploadResponse> call, Throwable throwable) {
                if (callback != null) {
                    Result result = new Result<>();
                    result.setMessage(throwable.getMessage());
                    notifyAndResetMirror(result, callback);
                }
            }
        });
    }

    /**
     * Delivers the result first and resets the mirror state afterwards. This method requires a
     * non-null callback. An upload started synchronously inside onResult still reads the old
     * mirror settings, because the reset has not happened yet.
     */
    private void notifyAndResetMirror(Result result, final UploadCallback callback) {
        callback.onResult(result);
        // Clears the settings in place instead of replacing the object, unless the field is null.
        // Mirroring is thereby switched off for the next upload until updateMirrorConfig runs
        // again.
        if (mirrorConfig == null) {
            mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
        } else {
            mirrorConfig.setMirrorConfig("");
            mirrorConfig.setIsMirror(0);
            mirrorConfig.setFid(AccountManager.getInstance().getAccount().getFid());
        }
    }

    /**
     * Turns the register reply into a Result. File data is attached only when the result flag is
     * true. Only JSONException is caught here, so other exceptions, such as null data, are not
     * converted into a Result by this method.
     */
    private void handleUploadResponse(CloudUploadResponse response, final UploadCallback callback) {
        try {
            Result result = new Result<>();
            result.setMessage(response.getMsg());
            result.setStatus(response.getResult() ? 1 : 0);
            // When the flag is false, the Result keeps the server message, has status 0 and has no
            // data.
            if (response.getResult()) {
                CloudDiskFile1 attachment = response.getData();
                JSONObject jsonExtra = new JSONObject();
                jsonExtra.put("objectId", attachment.getObjectId());
                attachment.setParentPath(NBSJSONObjectInstrumentation.toString(jsonExtra));
                attachment.setIsMirror(mirrorConfig.getIsMirror());
                if (mirrorConfig.getIsMirror() == 1) {
                    attachment.setFid(mirrorConfig.getFid());
                    attachment.setMirrorConfig(MirrorUrlHelper.getMirrorConfig(mirrorConfig.getFid()));
                }
                result.setData(attachment);
            }
            if (callback != null) {
                result.setMessage(response.getMsg());
                notifyAndResetMirror(result, callback);
            }
        } catch (JSONException e) {
            Logger2.error(EMPTY_STRING, Log.getStackTraceString(e));
            if (callback != null) {
                Result result = new Result<>();
                result.setMessage(e.getMessage());
                notifyAndResetMirror(result, callback);
            }
        }
    }

    /**
     * Parses the upload reply by hand. For a body such as {"result":true,"msg":"ok","data":{...}},
     * the Result gets message "ok", status 1, and the data parsed by Gson into CloudDiskFile1 with
     * its parent path and mirror fields filled in.
     */
    private void handleUploadBody(Response<String> response, final UploadCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(response.body());
            Result result = new Result<>();
            // optBoolean returns false when "result" is missing or not a boolean, so such a body
            // is treated as a failed upload with status 0.
            boolean success = jsonObject.optBoolean("result");
            result.setMessage(jsonObject.optString("msg"));
            result.setStatus(success ? 1 : 0);
            if (success) {
                JSONObject data = jsonObject.optJSONObject("data");
                Gson gson = GsonProvider.getGson();
                // The data object is turned back into a JSON string so that Gson can map it onto
                // CloudDiskFile1.
                CloudDiskFile1 attachment = NBSGsonInstrumentation.fromJson(gson, NBSJSONObjectInstrumentation.toString(data), CloudDiskFile1.class);
                JSONObject jsonExtra = new JSONObject();
                jsonExtra.put("objectId", attachment.getObjectId());
                attachment.setParentPath(NBSJSONObjectInstrumentation.toString(jsonExtra));
                attachment.setIsMirror(mirrorConfig.getIsMirror());
                if (mirrorConfig.getIsMirror() == 1) {
                    attachment.setFid(mirrorConfig.getFid());
                    attachment.setMirrorConfig(MirrorUrlHelper.getMirrorConfig(mirrorConfig.getFid()));
                }
                result.setData(attachment);
            }
            if (callback != null) {
                notifyAndResetMirror(result, callback);
            }
        } catch (JSONException e) {
            Logger2.error(EMPTY_STRING, Log.getStackTraceString(e));
            if (callback != null) {
                Result result = new Result<>();
                result.setMessage(e.getMessage());
                notifyAndResetMirror(result, callback);
            }
        }
    }

    /**
     * Returns the last default-path upload call, or null if no form upload has run on that path.
     */
    public Call<String> getUploadCall() {
        return uploadCall;
    }

    /**
     * Copies all three values into the existing object, so the next request uses them until
     * notifyAndResetMirror clears them. A null argument is ignored.
     */
    public void updateMirrorConfig(MirrorConfig mirrorConfig) {
        if (mirrorConfig != null) {
            this.mirrorConfig.setMirrorConfig(mirrorConfig.getMirrorConfig());
            this.mirrorConfig.setIsMirror(mirrorConfig.getIsMirror());
            this.mirrorConfig.setFid(mirrorConfig.getFid());
        }
    }
}
