package com.privirix.qcsdk.internal;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Points the SDK's URLs at the server that the system property {@value #SERVER_PROPERTY} names
 * (for example http://127.0.0.1:8090); URLs stay as they are while it is empty.
 */
public class UrlBuilder {
    public static final String SERVER_PROPERTY = "qcsdk.server";

    public static String buildUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY, "");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        Uri serverUri = Uri.parse(server);
        return Uri.parse(url).buildUpon()
                .scheme(serverUri.getScheme())
                .encodedAuthority(serverUri.getEncodedAuthority())
                .build()
                .toString();
    }
}
