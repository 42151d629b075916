/*
 * Drives MainActivity's SDK bridge calls (pay, SKU details, pay verify, role info, share, exit,
 * review, bind) and the QCSdkCommonUtil callbacks. It checks the JSON answers the game hears and
 * the platform log lines. setUp starts a fresh activity for every test. tearDown uses reflection
 * to clear singleton fields, replaces the session, stops any server and clears the server URL
 * property, so one test's state is not seen by the next. Some answers come at once and others only
 * after Game.idle or idleUntil, and the assertions are placed to match.
 */
package com.LandeRex.sakuraDemo;

import static com.LandeRex.sakuraDemo.Game.heard;
import static com.LandeRex.sakuraDemo.Game.last;
import static com.LandeRex.sakuraDemo.Game.logged;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.internal.SessionManager;
import com.privirix.qcsdk.internal.UrlBuilder;
import com.privirix.qcsdk.server.PublisherServer;
import com.privirix.qcsdk.util.QCSdkCommonUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * The JSON uses single quotes, which org.json accepts. It has no closing brace, so a test can
     * append fields such as isOnlyQuery before closing it.
     */
    private static final String PAY = "{'sku':'gem','isConsumable':true,'productPrice':499,'currencyCode':'USD',"
            + "'roleId':'r1','orderNo':'o1','serverId':'s1','notifyUrl':'http://n','orderInfo':'x'";
    private MainActivity game;
    private PublisherServer server;

    @Before
    public void setUp() {
        game = Game.start();
    }

    @After
    public void tearDown() throws Exception {
        QCPlatform.getInstance().setStorePaidForTest(false);
        set(QCPlatform.getInstance(), "ownedPurchase", null);
        set(QCSDKMethod.getInstance(), "shareListener", null);
        set(QCSDKMethod.getInstance(), "needAutoPayOnce", null);
        SessionManager.INSTANCE.session = new SessionManager.Session();
        if (server != null) {
            server.stop();
        }
        System.clearProperty(UrlBuilder.SERVER_PROPERTY);
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * A null message fails with the missing part named instead of throwing.
     */
    private static void has(String message, String... parts) {
        for (String part : parts) {
            assertTrue(message + " lacks " + part, message != null && message.contains(part));
        }
    }

    @Test
    public void startInitsSdk() {
        has(last("OnSDKInit"), "\"success\":\"true\"");
        assertTrue(game.IsSDKInit());
    }

    /**
     * With the store unpaid, the SKU is queried and the pay is answered as cancelled. The purchase
     * query renames serverId, orderNo, notifyUrl and orderInfo to server_id, order_id, notify_url
     * and extra, and JSONObject escapes the slash.
     */
    @Test
    public void payWithUnpaidStoreRenamesKeysAndIsCancelled() {
        game.SDKPay(PAY + "}");
        Game.idle();
        has(last("OnSDKGetSkuDetails"), "\"productId\":\"gem\"", "\"success\":\"true\"");
        has(last("OnSDKPay"), "\"success\":\"false\"", "\"result\":\"iabPurchaseCallback_Iab_Cancelled\"");
        assertTrue(logged("QCPlatform", "paid=false"));
        has(Game.lastLogged("QCPlatform", "queryPurchase"), "\"server_id\":\"s1\"", "\"order_id\":\"o1\"", "\"notify_url\":\"http:\\/\\/n\"", "\"extra\":\"x\"");
        assertTrue(heard("OnNotifySDKPayVerify").isEmpty());
    }

    @Test
    public void payWithPaidStoreSucceedsAndAsksVerify() {
        // A paid store gives success plus a verify request with state 1, a GPA. order id and a
        // purchase token.
        QCPlatform.getInstance().setStorePaidForTest(true);
        game.SDKPay(PAY + "}");
        Game.idle();
        has(last("OnSDKPay"), "\"success\":\"true\"");
        has(last("OnNotifySDKPayVerify"), "\"state\":1", "\"sku\":\"gem\"", "\"order_id\":\"GPA.", "purchase_token");
    }

    @Test
    public void payWithoutSkuFails() {
        // A missing sku fails with a JSONException that is answered before any idle, and no SKU
        // query is made.
        game.SDKPay("{'isConsumable':true}");
        has(last("OnSDKPay"), "\"success\":\"false\"", "\"result\":\"doPay_Exception org.json.JSONException");
        Game.idle();
        assertFalse(logged("QCPlatform", "querySkuDetails"));
    }

    @Test
    public void payMissingPriceFailsAndDoesNotPurchase() {
        // A missing productPrice also fails at once, and no purchase query follows.
        game.SDKPay("{'sku':'gem','isConsumable':true}");
        has(last("OnSDKPay"), "\"success\":\"false\"", "doPay_Exception");
        Game.idle();
        assertFalse(logged("QCPlatform", "queryPurchase"));
    }

    @Test
    public void payOnlyQueryDoesNotPurchase() {
        // isOnlyQuery stops after the SKU details, with no purchase query and no pay answer.
        game.SDKPay(PAY + ",'isOnlyQuery':true}");
        Game.idle();
        has(last("OnSDKGetSkuDetails"), "\"productId\":\"gem\"");
        assertFalse(logged("QCPlatform", "queryPurchase"));
        assertNull(last("OnSDKPay"));
    }

    @Test
    public void getSkuDetailsAnswersEachSku() {
        // SKUs are split on semicolons, and each gets its own answer of type inapp.
        game.SDKGetSkuDetails("a;b");
        Game.idle();
        List<String> details = heard("OnSDKGetSkuDetails");
        assertEquals(2, details.size());
        has(details.get(0), "\"productId\":\"a\"", "\"type\":\"inapp\"");
        has(details.get(1), "\"productId\":\"b\"");
    }

    @Test
    public void payVerifyReachesServer() throws Exception {
        server = Game.startServer();
        // SDKPayVerify is not public, so it is called by reflection.
        Method verify = MainActivity.class.getDeclaredMethod("SDKPayVerify", String.class);
        verify.setAccessible(true);
        verify.invoke(game, "{'sku':'gem','serverId':'s1','productPrice':499,'currencyCode':'USD','cnyAmount':3500,"
                + "'usdAmount':499,'notifyUrl':'http://n','orderInfo':'x','orderNo':'o1'}");
        // The request runs off the main thread, so the test waits for the state 0 log. Then
        // exactly one POST reaches the server, with cnyAmount sent as cny_cent and orderNo as
        // order_id.
        Game.idleUntil(() -> logged("QCSDK", "\"state\":0"));
        assertEquals(1, server.received().size());
        has(server.received().get(0), "POST /v3/pay/notify", "\"order_id\":\"o1\"", "\"cny_cent\":3500");
        assertNull(last("OnSDKPay"));
    }

    @Test
    public void setRoleInfoTagsAnalyticsWithRole() {
        // Both roles tag analytics with their own id, and the later role becomes the ad and
        // analytics user. Setting a role also logs a purchase update with no owned purchase.
        game.SDKSetRoleInfo("r1;Sakura;1;Zone;Party;10;2;100;1");
        game.SDKSetRoleInfo("r2;Kaede;1;Zone;Party;10;2;100;0");
        assertTrue(logged("SLogEvent", "ta_account_id=r1"));
        assertTrue(logged("SLogEvent", "ta_account_id=r2"));
        assertTrue(logged("IronSource", "setUserId r2"));
        assertTrue(logged("ThinkingAnalytics", "login r2"));
        assertTrue(logged("QCPlatform", "iabPurchaseUpdate owned=null"));
    }

    @Test
    public void enterPlatformShowsUserCenter() {
        game.EnterSdkPlatform();
        assertTrue(logged("QCPlatform", "showUserCenter"));
    }

    @Test
    public void contactCustomerServiceOpensChat() {
        game.ContactCustomerService("svc");
        assertTrue(logged("QCPlatform", "openServiceChat svc"));
    }

    @Test
    public void jumpThirdPartAppLaunchesReviewOnlyForReview() {
        game.SDKLJumpThirdPartApp("com.other.app");
        assertFalse(logged("QCPlatform", "launchReviewFlow"));
        // Only the exact text launchReviewFlow starts the review flow. Any other package name does
        // not.
        game.SDKLJumpThirdPartApp("launchReviewFlow");
        assertTrue(logged("QCSDK", "onReviewFlowResult = b = false"));
    }

    @Test
    public void exitTellsGame() {
        game.SDKExit();
        assertEquals("", last("OnSDKExit"));
    }

    @Test
    public void shareAfterLoginToFacebookLineTiktok() throws Exception {
        // Login needs the server. The storage permission is granted first, so the TikTok share is
        // not held back by a permission request.
        server = Game.startServer();
        game.SDKLogin();
        Game.idleUntil(() -> last("OnSDKLogin") != null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(app.getFilesDir(), "shot.png");
        game.SDKShare("image", file.getPath(), "facebook");
        game.SDKShare("video", file.getPath(), "line");
        game.SDKShare("image", file.getPath(), "tiktok");
        assertEquals(3, heard("OnSDKShared").size());
        for (String answer : heard("OnSDKShared")) {
            has(answer, "\"success\":\"true\"");
        }
        // TikTok gets a FileProvider content URI, while Line gets the raw file path.
        assertTrue(logged("QCPlatform", "tikTokShareImage [content://com.LandeRex.sakuraDemo.privirix.fileprovider/"));
        assertTrue(logged("QCPlatform", "lineShareVideo " + file.getPath()));
    }

    @Test
    public void shareAnswersAtOnceOrFails() {
        // Instagram and system shares answer success at once. An empty path or a null target
        // answers failure. Instagram files go to that app's package.
        game.SDKShare("image", "/sdcard/a.png", "instagram");
        game.SDKShare("video", "/sdcard/a.mp4", "system");
        game.SDKShare("image", "", "instagram");
        game.SDKShare("image", "/sdcard/a.png", null);
        assertEquals(asList("{\"success\":\"true\"}", "{\"success\":\"true\"}", "{\"success\":\"false\"}",
                "{\"success\":\"false\"}"), heard("OnSDKShared"));
        assertTrue(logged("QCPlatform", "sendShareFile /sdcard/a.png to [com.instagram.android]"));
        assertTrue(logged("QCPlatform", "sendShareFile /sdcard/a.mp4"));
    }

    @Test
    public void sdkVersionAndBindAccount() {
        assertEquals("tw", game.GetSDKVersion());
        QCSDKMethod.getInstance().bindAccount();
        assertTrue(logged("QCSDK", "onBindAccountSuccess"));
    }

    @Test
    public void purchaseStatesTheGameHears() throws Exception {
        // States -1, 4, 5 and 6 give the first four ServiceUnavailable answers, and 42 gives the
        // purchaseState answer. An object with no state gives the JSONException answer. States 0,
        // 2, 8 and 9 add no pay answer, since only six are heard.
        for (int state : new int[]{-1, 4, 5, 6, 42, 0, 2, 8, 9}) {
            QCSdkCommonUtil.purchaseCallback(new JSONObject().put("state", state));
        }
        QCSdkCommonUtil.purchaseCallback(new JSONObject());
        QCSdkCommonUtil.purchaseCallback(new JSONObject().put("state", 7).put("sku", "gem"));
        Game.idle();
        List<String> pays = heard("OnSDKPay");
        assertEquals(6, pays.size());
        for (int i = 0; i < 4; i++) {
            has(pays.get(i), "\"success\":\"false\"", "iabPurchaseCallback_Iab_ServiceUnavailable");
        }
        has(pays.get(4), "iabPurchaseCallback_purchaseState");
        has(pays.get(5), "iabPurchaseCallback_JSONException");
        // State 7 is not answered as a pay. It is forwarded unchanged as a verify request.
        assertEquals(asList("{\"state\":7,\"sku\":\"gem\"}"), heard("OnNotifySDKPayVerify"));
    }

    @Test
    public void skuDetailsWithoutIdOrEmptyFail() {
        // Only the entries keyed sku and mItemId are answered as details, and the productId entry
        // after the id-less one is never answered. Every pay failure heard carries the skuDetails
        // empty result.
        QCSdkCommonUtil.querySkuDetailsSuccess(asList("{'sku':'s'}", "{'mItemId':'m'}", "{'type':'inapp'}",
                "{'productId':'late'}"));
        Game.idle();
        List<String> details = heard("OnSDKGetSkuDetails");
        assertEquals(2, details.size());
        has(details.get(0), "\"sku\":\"s\"");
        has(details.get(1), "\"mItemId\":\"m\"");
        QCSdkCommonUtil.querySkuDetailsSuccess(Collections.emptyList());
        List<String> pays = heard("OnSDKPay");
        assertEquals(2, pays.size());
        for (String pay : pays) {
            has(pay, "\"success\":\"false\"", "\"result\":\"onIabQuerySkuDetailsSuccess_skuDetails empty\"");
        }
    }
}
