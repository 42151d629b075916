/*
 * Checks SDK screen helpers on Robolectric activities: hiding a screen's loading state, the two
 * age dialogs, the purchase-message flag, and how a failed Play Games sign-in is shown and
 * reported. Callbacks record into calls. reset puts back the static loadingTime,
 * hidePurchaseDialogMsg and billing callback the tests change, since these outlive a single test.
 */
package com.privirix.qcsdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.Tasks;
import com.privirix.qcsdk.abroad.HttpCallback;
import com.privirix.qcsdk.abroad.QCSDKCallback;
import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.Login2Activity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.internal.BillingDispatcher;
import com.privirix.qcsdk.internal.GoogleGameDelegate;
import com.privirix.qcsdk.internal.GoogleGameLoginCallback;
import com.privirix.qcsdk.internal.PurchaseConfig;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void reset() {
        QCBaseActivity.loadingTime = 0L;
        PurchaseConfig.hidePurchaseDialogMsg = false;
        BillingDispatcher.getInstance().setCallback(null);
    }

    private static <T extends Activity> T screen(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * A hidden loading state means the view is GONE and the shared loadingTime is back at 0.
     */
    private static void assertHidden(QCBaseActivity screen) {
        assertEquals(View.GONE, screen.loadingView.getVisibility());
        assertEquals(0L, QCBaseActivity.loadingTime);
    }

    @Test
    public void silentSignInAndHideProgressBarHideSdkScreensLoading() {
        for (Class<? extends QCBaseActivity> type : List.of(Login2Activity.class, BindOhtersActivity.class)) {
            QCBaseActivity screen = screen(type);
            assertEquals(View.VISIBLE, screen.loadingView.getVisibility());
            QCSdkCommonUtil.handleSilentSignIn(screen);
            assertHidden(screen);
            // A fresh screen is needed because the first helper has already hidden this one's
            // loading view.
            screen = screen(type);
            QCSdkCommonUtil.hideProgressBar(screen);
            assertHidden(screen);
        }
        // For a screen that is not a QCBaseActivity neither helper resets loadingTime, so the 5
        // set here stays.
        QCBaseActivity.loadingTime = 5L;
        Activity other = screen(Activity.class);
        QCSdkCommonUtil.handleSilentSignIn(other);
        QCSdkCommonUtil.hideProgressBar(other);
        assertEquals(5L, QCBaseActivity.loadingTime);
    }

    @Test
    public void showAgeDialogShowsLimitsMessage() {
        QCSdkCommonUtil.showAgeDialog(screen(Login2Activity.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(QCSdkCommonUtil.KeyName_AgeVerMsg, shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("5000"));
        // A button click's dismissal is posted to the main looper, so the looper is idled before
        // isShowing is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ageVerDialogHandsTypedAgeOrCancel() {
        HttpCallback callback = new HttpCallback() {
            public void onSuccess(String result) {
                calls.add("ok " + result);
            }

            public void onError(int code, String message, Exception e) {
                calls.add("error " + code);
            }
        };
        Activity activity = screen(Login2Activity.class);
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // The dialog's view is an EditText and 17 is typed before each click; the positive
            // button hands it on as onSuccess("17"), while the negative one calls onError with
            // code 0.
            QCSdkCommonUtil.showQCAgeVerDialog(activity, callback);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText("17");
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("ok 17", "error 0"), calls);
    }

    @Test
    public void hidePurchaseDialogMsgFollowsConfig() {
        // Stays false until PurchaseConfig sets it.
        assertFalse(QCSdkCommonUtil.isHidePurchaseDialogMsg());
        PurchaseConfig.hidePurchaseDialogMsg = true;
        assertTrue(QCSdkCommonUtil.isHidePurchaseDialogMsg());
    }

    @Test
    public void failedGoogleGameSignInToastsAndReportsFailure() {
        // The proxy records the name of each QCSDKCallback method the code calls.
        BillingDispatcher.getInstance().setCallback((QCSDKCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QCSDKCallback.class}, (p, m, a) -> calls.add(m.getName())));
        GoogleGameDelegate delegate = new GoogleGameDelegate(screen(Login2Activity.class));
        new GoogleGameLoginCallback(delegate).onComplete(Tasks.forException(new Exception("denied")));
        shadowOf(Looper.getMainLooper()).idle();
        // A failure toasts, hides the login screen's loading and calls onLoginFail once.
        assertEquals("Google Play Games sign-in failed", ShadowToast.getTextOfLatestToast());
        assertHidden((QCBaseActivity) delegate.activity);
        assertEquals(List.of("onLoginFail"), calls);
        // After a login has succeeded, a failed task still toasts, the second toast, but reports
        // nothing more.
        delegate.loginSucceeded = true;
        new GoogleGameLoginCallback(delegate).onComplete(Tasks.forException(new Exception("denied")));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(List.of("onLoginFail"), calls);
    }
}
