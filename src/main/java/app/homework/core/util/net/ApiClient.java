/*
 * Sends one blocking JSON POST to baseUrl plus a relative path and returns the whole reply body as
 * text, whatever the HTTP status.
 */
package app.homework.core.util.net;

import app.homework.remarks.ApiEndpoints;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON request to one of the school server's endpoints and returns the answer's text.
 */
public class ApiClient {
    /**
     * One client is shared by all instances, so connections and threads are pooled.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public final String url;

    public ApiClient(String url) {
        this.url = url;
    }

    public String send(String json) throws IOException {
        Request request = new Request.Builder()
                .url(ApiEndpoints.baseUrl + url)
                .post(RequestBody.create(json, JSON))
                .build();
        // This runs on the calling thread. Android forbids network work on the main thread, so
        // callers use a thread or an AsyncTask. The try-with-resources closes the response.
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
