/*
 * Drives QCSdkCommonUtil's static calls and the game activity against a local PublisherServer. It
 * then checks the request lines the server received, the messages the game heard, and the token
 * and session id the util reports. got and heardLogin wait through idleUntil before reading, since
 * answers arrive after the call returns. reset runs after each test and undoes the shared state
 * the tests change.
 */
package com.privirix.qcsdk.util;

import static com.LandeRex.sakuraDemo.Game.*;
import static org.junit.Assert.*;

import android.view.View;

import com.LandeRex.sakuraDemo.MainActivity;
import com.google.android.gms.tasks.Tasks;
import com.privirix.qcsdk.abroad.HttpCallback;
import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.internal.*;
import com.privirix.qcsdk.server.PublisherServer;

import java.util.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QCSdkCommonUtilTest {
    private PublisherServer server;

    @After
    public void reset() {
        if (server != null) {
            server.stop();
        }
        // System properties live for the whole JVM, so leaving this set would carry one test's
        // server setting into the next.
        System.clearProperty(UrlBuilder.SERVER_PROPERTY);
        // A fresh Session drops any token a test set or a login stored, which later tests read
        // through getToken.
        SessionManager.INSTANCE.session = new SessionManager.Session();
        // The dispatcher is reached through getInstance and shared, so clearing its callback keeps
        // relays meant for one test's game out of the next.
        BillingDispatcher.getInstance().setCallback(null);
    }

    /**
     * Waits until any received request starts with start, then returns the first one that does;
     * start holds method and path, such as "POST /v2/user/login".
     */
    private String got(String start) {
        idleUntil(() -> server.received().stream().anyMatch(r -> r.startsWith(start)));
        return server.received().stream().filter(r -> r.startsWith(start)).findFirst().get();
    }

    private static JSONObject heardLogin() throws Exception {
        idleUntil(() -> last("OnSDKLogin") != null);
        return new JSONObject(last("OnSDKLogin"));
    }

    @Test
    public void sdkLoginHearsServerToken() throws Exception {
        server = startServer();
        MainActivity game = start();
        game.SDKLogin();
        JSONObject heard = heardLogin();
        // The login message carries the server's whole answer as a JSON string under jsonObject,
        // so token and session id are checked against it.
        JSONObject answer = new JSONObject(heard.getString("jsonObject"));
        assertEquals("true", heard.getString("success"));
        assertEquals(answer.getString("token"), heard.getString("token"));
        assertEquals(answer.getString("token"), QCSdkCommonUtil.getToken());
        assertEquals(answer.getString("session_id"), QCSdkCommonUtil.getSessionID());
        assertTrue(game.IsSDKLogin());
        // The Play Games stub answers an auth code starting with 4/, which must reach the login
        // body as code, where the slash shows escaped as \/.
        assertTrue(got("POST /v2/user/login").contains("\"code\":\"4\\/"));
        // The stub logs the server client id it was asked with, so this proves which id the login
        // passed on.
        assertTrue(logged("PlayGames", "clientId=placeholder-default-web-client-id"));
        assertFalse(logged("GoogleGameDelegate", "4/"));
    }

    @Test
    public void sdkLoginFailsWhenServerDown() throws Exception {
        // Started and stopped at once, the server has nothing listening, so the login fails, the
        // game hears success false and no token is kept.
        startServer().stop();
        MainActivity game = start();
        game.SDKLogin();
        assertEquals("false", heardLogin().getString("success"));
        assertFalse(game.IsSDKLogin());
        assertNull(QCSdkCommonUtil.getToken());
    }

    @Test
    public void sdkChangeAccountSignsOut() throws Exception {
        MainActivity game = start();
        SessionManager.INSTANCE.session.token = "old";
        game.SDKChangeAccount();
        idle();
        assertEquals("true", new JSONObject(last("OnSDKChangeAccount")).getString("success"));
        assertNull(QCSdkCommonUtil.getToken());
    }

    @Test
    public void handleAccountSignsInThenBinds() throws Exception {
        server = startServer();
        start();
        BindOhtersActivity bind = Robolectric.buildActivity(BindOhtersActivity.class).setup().get();
        // With the sixth flag false and the seventh true this logs in: the body carries the id,
        // the platform capitalised as Huawei, and phone_token true.
        QCSdkCommonUtil.handleAccount(bind, "a1", "c1", "n1", "i1", "huawei", false, true);
        JSONObject heard = heardLogin();
        String first = QCSdkCommonUtil.getToken();
        assertEquals("true", heard.getString("success"));
        assertEquals(heard.getString("token"), first);
        String sent = got("POST /v2/user/login");
        assertTrue(sent, sent.contains("\"id\":\"a1\"") && sent.contains("\"platform\":\"Huawei\"")
                && sent.contains("\"phone_token\":true"));
        // With the sixth flag true the same call binds instead, sending a2 to /v2/user/bind and
        // replacing the token from the first login.
        QCSdkCommonUtil.handleAccount(bind, "a2", "c2", "n2", "i2", "google", true, false);
        idleUntil(() -> logged("QCSDK", "onBindAccountSuccess"));
        assertTrue(got("POST /v2/user/bind").contains("\"id\":\"a2\""));
        assertNotNull(QCSdkCommonUtil.getToken());
        assertNotEquals(first, QCSdkCommonUtil.getToken());
        assertEquals(View.GONE, bind.loadingView.getVisibility());
        assertEquals(0L, QCBaseActivity.loadingTime);
    }

    @Test
    public void relaysAnswersToGameOnlyWithCallback() throws Exception {
        start();
        // Each call reaches the game through the billing callback in place after start(): state 3
        // arrives as Iab_Cancelled, an empty unavailable list as onIabQuerySkuDetailsFail,
        // onLoginFail as a failed OnSDKLogin.
        QCSdkCommonUtil.purchaseCallback(new JSONObject().put("state", 3));
        QCSdkCommonUtil.querySkuDetailsSuccess(List.of("{\"productId\":\"gem\"}"));
        QCSdkCommonUtil.querySkuDetailsUnavailable(List.of());
        QCSdkCommonUtil.onLoginFail();
        idle();
        assertEquals("gem", new JSONObject(last("OnSDKGetSkuDetails")).getString("productId"));
        String pay = heard("OnSDKPay").toString();
        assertTrue(pay, pay.contains("Iab_Cancelled") && pay.contains("onIabQuerySkuDetailsFail"));
        assertEquals("false", heardLogin().getString("success"));
        // Without a callback the second onLoginFail reaches nothing, so OnSDKLogin still holds one
        // message.
        BillingDispatcher.getInstance().setCallback(null);
        QCSdkCommonUtil.onLoginFail();
        idle();
        assertEquals(1, heard("OnSDKLogin").size());
    }

    @Test
    public void payUserAndErrorCallsReachServer() throws Exception {
        server = startServer();
        List<String> answers = new ArrayList<>();
        HttpCallback cb = new HttpCallback() {
            public void onSuccess(String result) {
                answers.add(result);
            }

            public void onError(int code, String message, Exception e) {
                answers.add("error " + code);
            }
        };
        HashMap<String, String> h = new HashMap<>(Map.of("Authorization", "Bearer t"));
        QCSdkCommonUtil.payNotify2(h, body(0), cb);
        QCSdkCommonUtil.crateOrder3(h, body(1), cb);
        QCSdkCommonUtil.payStatus(h, body(2), cb);
        QCSdkCommonUtil.payNotify3(h, body(3), cb);
        QCSdkCommonUtil.bindUserBirthday(h, body(4), cb);
        QCSdkCommonUtil.userPayCheck("4.99", "USD", h, cb);
        // Each path ends with a space so it can't match a longer path with the same start; the GET
        // carries its query in the request line.
        String[] paths = {"POST /v2/pay/notify ", "POST /v3/pay/precharge ", "POST /v2/pay/status ",
                "POST /v3/pay/notify ", "POST /user/update ", "GET /pay/check?price=4.99&currency=USD "};
        for (int i = 0; i < paths.length; i++) {
            // Request i must carry {"n":i}, e.g. the status request {"n":2}; for the GET the empty
            // string always matches, so only its request line is checked.
            assertTrue(got(paths[i]).contains(i < 5 ? "{\"n\":" + i + "}" : ""));
        }
        idleUntil(() -> answers.size() == 6);
        for (String a : answers) {
            assertTrue(a, a.contains("\"message\":\"accepted\""));
        }
        QCSdkCommonUtil.reportError("boom");
        assertTrue(got("POST /v2/log/error").contains("\"message\":\"boom\""));
    }

    private static HashMap<String, Object> body(int n) {
        return new HashMap<>(Map.of("n", n));
    }

    @Test
    public void failedPlayGamesTaskFailsLoginOnce() {
        MainActivity game = start();
        GoogleGameDelegate delegate = new GoogleGameDelegate(game);
        GoogleGameLoginCallback callback = new GoogleGameLoginCallback(delegate);
        callback.onComplete(Tasks.forException(new Exception("denied")));
        // loginSucceeded true, then callbackEnabled false, each keep a failure from being
        // reported, so of three failed tasks only the first reaches the game.
        delegate.loginSucceeded = true;
        callback.onComplete(Tasks.forException(new Exception("denied")));
        delegate.loginSucceeded = false;
        delegate.callbackEnabled = false;
        callback.onComplete(Tasks.forException(new Exception("denied")));
        idle();
        assertEquals(List.of("{\"success\":\"false\"}"), heard("OnSDKLogin"));
    }
}
