/*
 * Holds one shared Retrofit instance for the current ApiEndpoints.baseUrl, built lazily and built
 * again whenever that setting has changed. Callbacks of enqueued calls run on the main thread.
 * getClient is the same as getInstance.
 */
package com.bradenor.marksharks.retrofit;

import android.os.Handler;
import android.os.Looper;

import app.homework.remarks.ApiEndpoints;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit client on the server's base-URL setting; answers arrive on the main thread.
 */
public final class HTTPRequestGenerator {
    private static Retrofit retrofit;

    private HTTPRequestGenerator() {
    }

    public static synchronized Retrofit getInstance() {
        // A changed ApiEndpoints.baseUrl causes a rebuild; synchronized keeps two threads from
        // building at once.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(ApiEndpoints.baseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder().baseUrl(ApiEndpoints.baseUrl)
                    .callbackExecutor(mainHandler::post).build();
        }
        return retrofit;
    }

    public static Retrofit getClient() {
        return getInstance();
    }
}
