/*
 * Fetches the subtitle tracks of one course video object and keeps their language names for the
 * player. load sends the request. On a successful reply the list is refilled and the source hands
 * itself to the player through setLanguageDataSource, so the player receives it only after the
 * languages are loaded.
 */
package com.elnoren.mobile.player.course;

import android.app.Activity;

import com.elnoren.mobile.player.course.viewmodel.CourseApi;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.core.base.net.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The subtitle languages of a translated course video, loaded from the server for the player.
 */
public class CourseLanguageDataSource {
    private final CourseVideoPlayer player;
    private final String objectId;
    /**
     * Refilled on each successful load; getLanguages returns this same list, not a copy.
     */
    private final List<String> languages = new ArrayList<>();

    public CourseLanguageDataSource(Activity activity, CourseVideoPlayer player, String objectId) {
        this.player = player;
        this.objectId = objectId;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void load() {
        ApiClient.withBaseUrl(CourseApi.BASE_URL).create(CourseApi.class).getSubtitles(objectId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error status leaves the previous languages in place and does not notify the
                // player.
                if (!response.isSuccessful()) {
                    return;
                }
                languages.clear();
                // Expects a JSON object with a subtitles array whose entries each carry a language
                // string; the languages are added one per track, in the server's order.
                for (JsonElement track : new JsonParser().parse(response.body()).getAsJsonObject().getAsJsonArray("subtitles")) {
                    languages.add(track.getAsJsonObject().get("language").getAsString());
                }
                if (player != null) {
                    player.setLanguageDataSource(CourseLanguageDataSource.this);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
