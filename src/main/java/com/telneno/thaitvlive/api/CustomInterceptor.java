/*
 * Passes each request on unchanged and writes a debug log line with its method, URL and status
 * code under the tag TAGG-API.
 */
package com.telneno.thaitvlive.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request with the status code it got back.
 */
public class CustomInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // If proceed throws, the exception leaves before any log line is written.
        Response response = chain.proceed(request);
        Log.d("TAGG-API", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
