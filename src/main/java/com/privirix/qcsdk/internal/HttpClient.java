package com.privirix.qcsdk.internal;

/**
 * The methods and the answer of a request to the publisher's server.
 */
public class HttpClient {
    public enum Method { GET, POST }

    public interface Callback {
        void onError(int code, String message, Exception exception);

        void onSuccess(String result);
    }
}
