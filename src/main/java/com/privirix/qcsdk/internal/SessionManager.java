/*
 * Keeps the token and session id given by the publisher's server, and drives sign-in, bind and
 * sign-out. updateAccount posts the account to the login endpoint. refreshSession posts it to the
 * bind endpoint with the stored token as bearer. A readable JSON answer from either updates the
 * session through keep and is relayed through BillingDispatcher. signOut replaces the session and
 * reports an empty logout answer without a request. Within this class the session is read and
 * written under the manager's lock.
 */
package com.privirix.qcsdk.internal;

import android.app.Activity;
import android.util.Log;

import com.privirix.qcsdk.util.AppLanguageUtils;
import com.privirix.qcsdk.util.QCSdkCommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in session at the publisher's server.
 */
public class SessionManager {
    private static final String TAG = "QCSessionManager";
    private static final String LOGIN_URL = "https://sdk.publisher.example/v2/user/login";
    private static final String BIND_URL = "https://sdk.publisher.example/v2/user/bind";

    public static final SessionManager INSTANCE = new SessionManager();

    /**
     * Mutable holder whose fields stay null until an answer supplies them.
     */
    public static class Session {
        public String token;
        public String sessionId;
    }

    /**
     * Replaced as a whole on signOut, so a Session reference held elsewhere keeps the old values.
     */
    public Session session = new Session();

    public synchronized String getSessionId() {
        return session.sessionId;
    }

    /**
     * Signs the account in and reports the server's answer to the game's callback.
     */
    public void updateAccount(AccountRequest request, boolean phoneToken) {
        HashMap<String, Object> bodies = toBodies(request);
        // phone_token is sent only on sign-in, and the bind body carries just the account fields.
        bodies.put("phone_token", phoneToken);
        // The last argument true delivers the answer on the main thread, so the game's sign-in
        // callbacks run there.
        new HttpRequest().request(new String[]{UrlBuilder.buildUrl(LOGIN_URL)}, headers(null), bodies,
                HttpClient.Method.POST, new HttpClient.Callback() {
                    @Override
                    public void onError(int code, String message, Exception exception) {
                        Log.e(TAG, "login failed: " + code + " " + message);
                        // Each transport or HTTP failure becomes a bare onLoginFail, and the code
                        // and message are only logged.
                        BillingDispatcher.getInstance().onLoginFail();
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject answer = new JSONObject(result);
                            // Kept before relaying, so a game that reacts to onLoginSuccess by
                            // calling getSessionId sees the new id.
                            keep(answer);
                            BillingDispatcher.getInstance().onLoginSuccess(answer);
                        } catch (JSONException e) {
                            // A 2xx body that is not a JSON object is reported as a failure with
                            // code 200 and the raw body as the message.
                            onError(200, result, e);
                        }
                    }
                }, true);
    }

    /**
     * Binds the account to the current session and keeps the new token.
     */
    public void refreshSession(Activity activity, AccountRequest request) {
        String token;
        // The token is read once under the lock, and a null token, as after signOut, sends the
        // bind without authorization.
        synchronized (this) {
            token = session.token;
        }
        new HttpRequest().request(new String[]{UrlBuilder.buildUrl(BIND_URL)}, headers(token), toBodies(request),
                HttpClient.Method.POST, new HttpClient.Callback() {
                    @Override
                    public void onError(int code, String message, Exception exception) {
                        Log.e(TAG, "bind failed: " + code + " " + message);
                        // handleSilentSignIn runs after a failure and after a success alike.
                        QCSdkCommonUtil.handleSilentSignIn(activity);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Called before parsing, so it runs even when the answer is unreadable;
                        // the game hears nothing about such an answer, which is only logged.
                        QCSdkCommonUtil.handleSilentSignIn(activity);
                        try {
                            JSONObject answer = new JSONObject(result);
                            keep(answer);
                            BillingDispatcher.getInstance().onBindAccountSuccess(answer);
                        } catch (JSONException e) {
                            Log.e(TAG, "bind answer unreadable: " + result);
                        }
                    }
                }, true);
    }

    public void signOut(boolean isServicePlugin) {
        Log.i(TAG, "signOut isServicePlugin=" + isServicePlugin);
        synchronized (this) {
            // A fresh Session drops the token and the session id together, so getSessionId returns
            // null afterwards.
            session = new Session();
        }
        BillingDispatcher.getInstance().onLogoutSuccess(new JSONObject());
    }

    private synchronized void keep(JSONObject answer) {
        // optString with the old value as fallback keeps a field the answer lacks, e.g. an answer
        // with only token leaves session_id unchanged.
        session.token = answer.optString("token", session.token);
        session.sessionId = answer.optString("session_id", session.sessionId);
    }

    private static HashMap<String, String> headers(String token) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(QCSdkCommonUtil.NetApiKeyName_AcptLang, AppLanguageUtils.getCurAppLanguage());
        if (token != null) {
            headers.put(QCSdkCommonUtil.NetApiKeyName_Auth, QCSdkCommonUtil.NetApiKeyName_Bearer + token);
        }
        return headers;
    }

    private static HashMap<String, Object> toBodies(AccountRequest request) {
        HashMap<String, Object> bodies = new HashMap<>();
        bodies.put("id", request.id);
        bodies.put("code", request.code);
        bodies.put("user_name", request.userName);
        bodies.put("img", request.img);
        // Enum values are sent by name, e.g. the default StoreType.Google is sent as Google.
        bodies.put("platform", request.platform.name());
        bodies.put("channel", request.channel.name());
        return bodies;
    }
}
