/*
 * Checks that the fringe height is zero without a display cutout, that a system share with no path
 * fails, and that a TikTok share asks for storage permission with request code 1010. A denial
 * answers failure, and a later grant still shares the file as a FileProvider content URI.
 */
package com.LandeRex.share;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.LandeRex.sakuraDemo.Game;
import com.LandeRex.sakuraDemo.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareAndNotchTest {
    private static final String FAILED = "{\"success\":\"false\"}";

    @Test
    public void fringeHeightWithoutCutoutIsZero() {
        MainActivity a = Game.start();
        // The height comes back as the text 0.0, and a plain 0 is logged under SakuraSDK.
        assertEquals("0.0", a.GetFringeHeight());
        assertTrue(ShadowLog.getLogsForTag("SakuraSDK").stream().anyMatch(i -> i.msg.equals("0")));
    }

    @Test
    public void systemShareWithoutPathFails() {
        Game.start().SDKShare("image", "", "system");
        assertEquals(FAILED, Game.last("OnSDKShared"));
    }

    @Test
    public void tiktokShareWaitsForStoragePermission() {
        MainActivity a = Game.start();
        String[] perms = {WRITE_EXTERNAL_STORAGE};
        a.SDKShare("image", new File(a.getCacheDir(), "shot.png").getPath(), "tiktok");
        assertEquals(1010, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The share is not dropped on denial: the grant that follows still sends cache/shot.png as
        // a content URI.
        a.onRequestPermissionsResult(1010, perms, new int[]{PERMISSION_DENIED});
        assertEquals(FAILED, Game.last("OnSDKShared"));
        assertTrue(Game.logged("QCSDK", "request permission failed"));
        a.onRequestPermissionsResult(1010, perms, new int[]{PERMISSION_GRANTED});
        assertTrue(Game.logged("QCPlatform",
                "tikTokShareImage [content://com.LandeRex.sakuraDemo.privirix.fileprovider/cache/shot.png]"));
    }
}
