package com.telneno.thaitvlive.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared instance that holds the Retrofit client for CallApiService. The base URL is read from
 * the system property "thaitvlive.api.url" on each call, with UrlUtils.AP_BASE_URL as the
 * default, and callbacks are delivered on the main thread.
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

    private Retrofit retrofit;

    /** The client is built once per base URL. */
    public Retrofit retrofit() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, UrlUtils.AP_BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CustomInterceptor()).build();
            final Handler mainThread = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread::post)
                    .client(client)
                    .build();
        }
        return retrofit;
    }
}
