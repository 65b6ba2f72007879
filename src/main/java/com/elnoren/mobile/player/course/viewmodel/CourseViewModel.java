package com.elnoren.mobile.player.course.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.base.net.ApiClient;
import e.g.v.l2.verification.VerifyCallback;
import e.g.v.l2.verification.VerifyClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The course player's data: the video parsed from the job JSON, its lines and tests from the
 * server, the user's local play record and the progress reports. Results carry status 1 on
 * success; a failed progress report carries status 0 and its URL, which loadContent sends again.
 * The course config, subtitles and progress go through VerifyClient: a verification that the
 * server demands opens on the activity, and the callback sends the request again once it passes.
 */
public class CourseViewModel extends AndroidViewModel {
    private static final int DEFAULT_REPORT_INTERVAL_SECONDS = 60;
    private static final int FINISHED_MARGIN_MS = 1000;

    private final Gson gson = new Gson();
    private final CourseApi api = ApiClient.withBaseUrl(CourseApi.BASE_URL).create(CourseApi.class);
    private CourseVideo courseVideo;
    private TestItem currentTest;

    public CourseViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<CourseVideo> parseVideo(String videoJson, String videoTitle) {
        MutableLiveData<CourseVideo> data = new MutableLiveData<>();
        courseVideo = gson.fromJson(videoJson, CourseVideo.class);
        if (videoTitle != null) {
            courseVideo.setTitle(videoTitle);
        }
        data.setValue(courseVideo);
        return data;
    }

    public CourseVideo getCourseVideo() {
        return courseVideo;
    }

    public boolean isSpeedEnabled() {
        return courseVideo != null && courseVideo.isSpeed();
    }

    /** Loads the video's lines and tests into the course video. */
    public LiveData<Result> loadTestData() {
        MutableLiveData<Result> data = new MutableLiveData<>();
        enqueue(api.getVideoInfo(courseVideo.getObjectid(), courseVideo.getClazzId()), data, json -> {
            courseVideo.setVideoLines(gson.fromJson(json.get("lines"), new TypeToken<List<VideoLineBean>>() {
            }.getType()));
            courseVideo.setTests(gson.fromJson(json.get("tests"), new TypeToken<List<TestItem>>() {
            }.getType()));
            return null;
        });
        return data;
    }

    /** Loads the course's report interval and note page into the course video. */
    public void loadCourse(Context context, Activity activity, VerifyCallback callback) {
        enqueue(api(context, activity, callback).getCourseConfig(courseVideo.getCourseid(), courseVideo.getClazzId()), new MutableLiveData<>(), json -> {
            courseVideo.setReportInterval(json.get("reportInterval").getAsInt());
            courseVideo.setNoteUrl(json.has("noteUrl") ? json.get("noteUrl").getAsString() : null);
            return null;
        });
    }

    /** The URL of the default subtitle track, if the video has one. */
    public LiveData<Result> loadSubtitles(Context context, Activity activity, VerifyCallback callback) {
        MutableLiveData<Result> data = new MutableLiveData<>();
        enqueue(api(context, activity, callback).getSubtitles(courseVideo.getObjectid()), data, json -> {
            for (JsonElement track : json.getAsJsonArray("subtitles")) {
                if (track.getAsJsonObject().get("default").getAsBoolean()) {
                    return track.getAsJsonObject().get("url").getAsString();
                }
            }
            return null;
        });
        return data;
    }

    /**
     * Reports the position (ms) to the server. Only a student's views are reported; for anyone else
     * nothing is sent and the LiveData stays empty.
     */
    public LiveData<Result> commitProgress(Context context, int currentPlayingProgress, int type, int lastPlayedProgress,
                                           String comeFrom, Activity activity, VerifyCallback callback) {
        if (!shouldReportProgress(courseVideo, comeFrom)) {
            return new MutableLiveData<>();
        }
        String url = Uri.parse(CourseApi.BASE_URL + "ananas/video/progress").buildUpon()
                .appendQueryParameter("objectid", courseVideo.getObjectid())
                .appendQueryParameter("clazzId", courseVideo.getClazzId())
                .appendQueryParameter("jobid", courseVideo.getJobid())
                .appendQueryParameter("playingTime", String.valueOf(currentPlayingProgress))
                .appendQueryParameter("lastPlayedTime", String.valueOf(lastPlayedProgress))
                .appendQueryParameter("isdrag", String.valueOf(type))
                .build().toString();
        return loadContent(context, url, activity, callback);
    }

    /** Sends a progress report by its URL; a failure gives status 0 with the URL to send again. */
    public LiveData<Result> loadContent(Context context, String url, Activity activity, VerifyCallback callback) {
        MutableLiveData<Result> data = new MutableLiveData<>();
        api(context, activity, callback).get(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Result<String> result = new Result<>();
                if (response.isSuccessful() && isOk(response.body())) {
                    result.setResult(1);
                    result.setRawData(response.body());
                } else {
                    result.setData(url);
                }
                data.setValue(result);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Result<String> result = new Result<>();
                result.setData(url);
                data.setValue(result);
            }
        });
        return data;
    }

    public boolean shouldReportProgress(CourseVideo courseVideo, String comeFrom) {
        return courseVideo != null && "student".equals(comeFrom);
    }

    public int getReportInterval() {
        int seconds = courseVideo != null && courseVideo.getReportInterval() > 0
                ? courseVideo.getReportInterval() : DEFAULT_REPORT_INTERVAL_SECONDS;
        return seconds * 1000;
    }

    /** The tests that pop up at this second of the video. */
    public List<TestItem> getTestsAt(int positionMs, int faceIgnoreFlag) {
        List<TestItem> tests = new ArrayList<>();
        for (TestItem test : getTestItems()) {
            if (test.getStartTime() == positionMs / 1000) {
                tests.add(test);
            }
        }
        return tests;
    }

    public List<TestItem> getTestItems() {
        return courseVideo == null || courseVideo.getTests() == null ? new ArrayList<>() : courseVideo.getTests();
    }

    public void setCurrentTest(TestItem testItem) {
        currentTest = testItem;
    }

    public void clearCurrentTest() {
        currentTest = null;
    }

    /** The test page reported back: the current test is done. */
    public void refreshTests() {
        if (currentTest != null) {
            currentTest.setFinished(true);
        }
    }

    public String getNoteUrl() {
        return courseVideo == null ? null : courseVideo.getNoteUrl();
    }

    public CoursePlayRecord getPlayRecord(Context context) {
        return CoursePlayRecord.load(context, puid(), courseVideo.getObjectid());
    }

    public int getMaxProgress(Context context, CoursePlayRecord record) {
        return record == null ? 0 : record.getMaxPosition();
    }

    /** Where to start: the last position, or the beginning when there is none or it was the end. */
    public long getSeekPosition(Context context, CoursePlayRecord record, long duration) {
        if (record == null || record.getPosition() >= duration - FINISHED_MARGIN_MS) {
            return 0;
        }
        return record.getPosition();
    }

    public void saveLocalProgress(Context context, int currentPlayingProgress, int lastPlayedProgress) {
        CoursePlayRecord.save(context, puid(), courseVideo.getObjectid(), currentPlayingProgress, lastPlayedProgress);
    }

    /** A downloaded video is played from its file as it is. */
    public LiveData<Map<String, Object>> prepareLocalVideo(String path) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("videoPath", path);
        entry.put("isEncrypt", false);
        MutableLiveData<Map<String, Object>> data = new MutableLiveData<>();
        data.setValue(entry);
        return data;
    }

    /** Local videos are never decrypted to a copy (prepareLocalVideo), so there is nothing to delete. */
    public void release(boolean encrypted) {
    }

    private static CourseApi api(Context context, Activity activity, VerifyCallback callback) {
        return new VerifyClient(context, (LifecycleOwner) activity, callback).baseUrl(CourseApi.BASE_URL).create(CourseApi.class);
    }

    private String puid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    private static boolean isOk(String body) {
        try {
            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
            return json.has("result") && json.get("result").getAsInt() == 1;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private interface Reader {
        Object read(JsonObject json);
    }

    /** Status 1 with what the reader makes of the answer, or status 0 when the call or the answer fails. */
    private void enqueue(Call<String> call, MutableLiveData<Result> data, Reader reader) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Result<Object> result = new Result<>();
                if (response.isSuccessful() && isOk(response.body())) {
                    result.setData(reader.read(new JsonParser().parse(response.body()).getAsJsonObject()));
                    result.setResult(1);
                    result.setRawData(response.body());
                }
                data.setValue(result);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                data.setValue(new Result());
            }
        });
    }
}
