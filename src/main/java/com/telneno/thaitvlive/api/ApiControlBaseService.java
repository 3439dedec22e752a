package com.telneno.thaitvlive.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared instance that builds the Retrofit client for CallApiService. The base URL is read from
 * the system property "thaitvlive.api.url" each time, with UrlUtils.AP_BASE_URL as the default,
 * and callbacks are delivered on the main thread.
 */
public class ApiControlBaseService {

    public static final String BASE_URL_PROPERTY = "thaitvlive.api.url";

    private static ApiControlBaseService instance;

    public static ApiControlBaseService call() {
        if (instance == null) {
            instance = new ApiControlBaseService();
        }
        return instance;
    }

    public Retrofit retrofit() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CustomInterceptor()).build();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, UrlUtils.AP_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .client(client)
                .build();
    }
}
