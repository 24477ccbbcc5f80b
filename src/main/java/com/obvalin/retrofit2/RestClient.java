/*
 * Hands out one cached Retrofit service for the delivery backend and one for the maps API. Each is
 * built lazily against the base URL that Config reports at call time and is rebuilt when that URL
 * changes; both share one OkHttpClient and post their callbacks to the main thread.
 */
package com.obvalin.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvalin.appdata.Config;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit APIs against the base URLs in {@link Config}. An API is rebuilt when its
 * base URL changes. Callbacks run on the main thread.
 */
public final class RestClient {

    /**
     * One client serves every build, so both APIs and any rebuilt service share its connection
     * pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static ApiInterface apiInterface;
    private static String apiBaseUrl;
    private static JungleMapsApi jungleMapsApi;
    private static String mapsBaseUrl;

    public static synchronized ApiInterface getApiInterface(Context context) {
        String baseUrl = Config.getBaseUrl();
        // The URL the cached service was built with is compared with the current one, so a changed
        // Config value takes effect on the next call; synchronized keeps two threads from building
        // at once.
        if (apiInterface == null || !baseUrl.equals(apiBaseUrl)) {
            apiInterface = build(baseUrl).create(ApiInterface.class);
            apiBaseUrl = baseUrl;
        }
        return apiInterface;
    }

    public static synchronized JungleMapsApi getJungleMapsApi() {
        String baseUrl = Config.getMapsBaseUrl();
        if (jungleMapsApi == null || !baseUrl.equals(mapsBaseUrl)) {
            jungleMapsApi = build(baseUrl).create(JungleMapsApi.class);
            mapsBaseUrl = baseUrl;
        }
        return jungleMapsApi;
    }

    private static Retrofit build(String baseUrl) {
        // Each callback is posted to the main looper, so response handlers may touch views.
        Executor mainThread = command -> new Handler(Looper.getMainLooper()).post(command);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
