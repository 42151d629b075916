package com.privirix.qcsdk.abroad;

/**
 * Answer of a request to the publisher's server, as QCSdkCommonUtil hands it on.
 */
public interface HttpCallback {
    void onSuccess(String result);

    void onError(int code, String message, Exception e);
}
