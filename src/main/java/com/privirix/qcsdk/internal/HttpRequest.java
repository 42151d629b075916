/*
 * Runs HTTP requests on a shared cached thread pool and tries each URL in turn. The first 2xx
 * answer goes to onSuccess. Once every URL has failed, the last failure's code, message and
 * exception go to onError. Answers run on the worker thread or are posted to the main thread, and
 * POST bodies are sent as a JSON object. reportError uses the same path to post a message to the
 * error endpoint and only logs the outcome.
 */
package com.privirix.qcsdk.internal;

import android.util.Log;

import com.privirix.qcsdk.util.ActivityUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends a request off the main thread, trying the URLs in order until one answers 2xx.
 */
public class HttpRequest {
    private static final String TAG = "QCHttpRequest";
    private static final String ERROR_URL = "https://sdk.publisher.example/v2/log/error";
    /**
     * The cached pool adds a thread per concurrent request and reuses idle ones, so concurrent
     * requests do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * @param callbackOnMainThread true to hand the answer to the callback on the main thread
     */
    public void request(String[] urls, HashMap<String, String> headers, HashMap<String, Object> bodies,
                        HttpClient.Method method, HttpClient.Callback callback, boolean callbackOnMainThread) {
        EXECUTOR.execute(() -> {
            // These values are what onError receives when urls is empty: code -1, message "no url"
            // and no exception.
            int code = -1;
            String message = "no url";
            Exception exception = null;
            // A failing URL falls through to the next one, so only the values from the last
            // attempt reach onError.
            for (String url : urls) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // The timeouts apply per URL, so three unreachable URLs can spend up to 30 s
                    // connecting before onError.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod(method.name());
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (method == HttpClient.Method.POST) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        // A null body becomes an empty JSON object, so a POST sends {} at the
                        // least.
                        JSONObject json = new JSONObject(bodies == null ? new HashMap<String, Object>() : bodies);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = connection.getResponseCode();
                    // Below 400 the normal stream is read. From 400 up getInputStream throws, so
                    // the error stream is read instead, and a null error stream yields an empty
                    // body.
                    String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    // Codes outside 200 to 299, such as 304, are read but treated as a failure,
                    // and the next URL is tried.
                    if (code >= 200 && code < 300) {
                        deliver(() -> callback.onSuccess(body), callbackOnMainThread);
                        // Returning ends the task, so later URLs are not tried and onError is not
                        // called.
                        return;
                    }
                    // An empty body is replaced by the status, e.g. a 503 with no body gives the
                    // message "HTTP 503".
                    message = body.isEmpty() ? "HTTP " + code : body;
                    exception = new IOException("HTTP " + code + " from " + url);
                } catch (IOException e) {
                    message = e.toString();
                    exception = e;
                }
                Log.w(TAG, method + " " + url + " failed: " + message);
            }
            // Copied into finals because the lambda can capture only effectively final locals.
            final int lastCode = code;
            final String lastMessage = message;
            final Exception lastException = exception;
            deliver(() -> callback.onError(lastCode, lastMessage, lastException), callbackOnMainThread);
        });
    }

    /**
     * Sends the message to the server's error endpoint without waiting for the answer.
     */
    public static void reportError(String message) {
        HashMap<String, Object> bodies = new HashMap<>();
        bodies.put("message", message);
        // The answer is not moved to the main thread, since it is only logged.
        new HttpRequest().request(new String[]{UrlBuilder.buildUrl(ERROR_URL)}, null, bodies, HttpClient.Method.POST,
                new HttpClient.Callback() {
                    @Override
                    public void onError(int code, String errorMessage, Exception exception) {
                        Log.w(TAG, "reportError failed: " + code + " " + errorMessage);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.i(TAG, "reportError sent: " + message);
                    }
                }, false);
    }

    /**
     * With onMainThread false, the callback runs on the pool thread that made the request.
     */
    private static void deliver(Runnable runnable, boolean onMainThread) {
        if (onMainThread) {
            ActivityUtil.runOnUIThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * A null stream, as from a missing error stream, reads as an empty string; otherwise the
     * stream is read to its end and closed.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
