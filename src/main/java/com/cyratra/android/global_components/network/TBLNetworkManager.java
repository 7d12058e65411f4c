/*
 * Sends GET and POST requests through OkHttp to a server whose base URL a system property can
 * change, and delivers each answer to a callback on the main thread. getRecommendations turns a
 * parameter map into query parameters, and post sends a JSON body. Both go through execute, which
 * enqueues the call, and then answer, which posts either onResponse or onError.
 */
package com.cyratra.android.global_components.network;

import android.os.Handler;
import android.os.Looper;

import com.cyratra.android.global_components.network.requests.kusto.TBLKustoHandler;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP client to the recommendations server. Answers come back on the main thread.
 */
public class TBLNetworkManager {
    /** The system property that points the SDK at another server, such as the local stand-in. */
    public static final String SERVER_URL_PROPERTY = "cyratra.server.url";
    private static final String DEFAULT_SERVER_URL = "https://api.recommendations.example/";

    public interface NetworkCallback {
        void onResponse(String body);

        void onError(String reason);
    }

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TBLKustoHandler mKustoHandler = new TBLKustoHandler(this);

    public TBLKustoHandler getKustoHandler() {
        return mKustoHandler;
    }

    public void getRecommendations(Map<String, String> params, NetworkCallback callback) {
        // The path is appended as it is, so a base URL set through the property needs its trailing
        // slash; HttpUrl.get throws for a URL it cannot parse.
        HttpUrl.Builder url = HttpUrl.get(serverUrl() + "recommendations").newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // addQueryParameter encodes each key and value.
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        execute(new Request.Builder().url(url.build()).build(), callback);
    }

    public void post(String path, String json, NetworkCallback callback) {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json"));
        execute(new Request.Builder().url(serverUrl() + path).post(body).build(), callback);
    }

    private String serverUrl() {
        // Read on every request, so a change to the property applies from the next call.
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    private void execute(Request request, NetworkCallback callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null".
                answer(callback, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // A non-2xx answer goes to onError as the code and the body, such as "HTTP 500 "
                // followed by the body text.
                answer(callback, response.isSuccessful() ? body : null, "HTTP " + response.code() + " " + body);
                response.close();
            }
        });
    }

    private void answer(NetworkCallback callback, String body, String error) {
        // With no callback, the answer is dropped.
        if (callback == null) {
            return;
        }
        // OkHttp calls back on its own threads; posting to the main looper lets callbacks touch
        // views.
        mMainHandler.post(() -> {
            if (body != null) {
                callback.onResponse(body);
            } else {
                callback.onError(error);
            }
        });
    }
}
