/*
 * Opens a page through WebEntrace.OpenUrl from a running game, catches the intent that starts
 * EmptyActivity and builds that activity from it. It then drives the page's WebView clients
 * through Robolectric shadows. The tests cover which links the page keeps, closing on about:blank,
 * the geolocation prompt and passing a picked file back to the page.
 */
package com.privirix.qcuniwebview;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LandeRex.sakuraDemo.Game;
import com.LandeRex.sakuraDemo.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String URL = "https://example.com/notice";

    private static EmptyActivity open() {
        MainActivity game = Game.start();
        WebEntrace.OpenUrl(URL);
        // OpenUrl starts the page from the game activity, so the intent is read from the game's
        // shadow and reused to build the page with the URL it carries.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EmptyActivity.class, started).setup().get();
    }

    @Test
    public void pageLoadsUrlAndBlankClosesIt() {
        EmptyActivity page = open();
        WebView web = page.findViewById(10086);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An http link is taken over and loaded in the same WebView, returning true; a tel: link
        // gives false, and about:blank finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/next"));
        assertEquals("http://example.com/next", shadowOf(web).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, "tel:123"));
        assertFalse(page.isFinishing());
        client.shouldOverrideUrlLoading(web, "about:blank");
        assertTrue(page.isFinishing());
    }

    @Test
    public void geolocationWaitsForTheUsersAnswer() {
        WebView web = open().findViewById(10086);
        List<Boolean> allowed = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> allowed.add(allow));
        // Nothing is answered until the user picks a button in the dialog; the negative button
        // denies.
        assertTrue(allowed.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertEquals(Collections.singletonList(false), allowed);
    }

    @Test
    public void fileChooserHandsPickToPage() {
        EmptyActivity page = open();
        WebView web = page.findViewById(10086);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> callback = got::add;
        Uri picked = Uri.parse("content://media/1");
        // Each call starts a chooser for result; an OK result with data gives the page a
        // one-element array, and a cancel still calls back, with null.
        chrome.onShowFileChooser(web, callback, new Params());
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(chooser, RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got.get(0));
        chrome.onShowFileChooser(web, callback, new Params());
        chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(chooser, RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));
    }

    /**
     * FileChooserParams is abstract; this one asks for a single image file without capture and
     * gives null from createIntent, yet a chooser is still started.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }
}
