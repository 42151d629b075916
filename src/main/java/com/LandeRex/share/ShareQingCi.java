/*
 * Routes a share request to one of five share targets, picked by the "qc_share_platform" map
 * entry, through one process-wide instance. share() saves the image and video paths from the map
 * in fields. Each target method then reads those fields, prefers the image when both are set, and
 * reports failure to the listener when neither is. The TikTok route first checks storage
 * permission. If a request is needed, the host activity must pass its result to
 * onRequestPermissionsResult, which then shares using the paths saved by the latest share() call.
 */
package com.LandeRex.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.privirix.qcsdk.abroad.QCPlatform;

import java.io.File;
import java.util.Map;

public class ShareQingCi {
    private static final String SHARE_QINGCI = "share_qingci";
    /**
     * volatile makes a thread that sees a non-null instance also see a fully built object, which
     * the double-checked locking in getInstance relies on.
     */
    private static volatile ShareQingCi instance;
    /**
     * May be null; each call site checks it before use, so a share with no listener fails or
     * succeeds silently.
     */
    private ShareQingCiListener listener;
    /**
     * Set by each share() call and kept until the next one, so a deferred TikTok share uses
     * whatever paths the latest call stored. A key missing from the map sets the field to null.
     */
    private String imagePath = "";
    private String videoPath = "";


    /**
     * 单例模式
     * @return ShareQingCi
     */
    public static ShareQingCi getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ShareQingCi.class) {
                if (instance == null) {
                    instance = new ShareQingCi();
                }
            }
        }
        return instance;
    }
    private ShareQingCi(){}


    /**
     * 设置分享回调
     * @param listener ShareQingCiListener
     */
    public void setListener(ShareQingCiListener listener) {
        this.listener = listener;
    }

    public ShareQingCiListener getListener() {
        return listener;
    }

    /**
     * 分享
     * @param activity 分享的activity
     * @param contents 分享参数
     */
    public void share(Activity activity, Map<String, Object> contents) {
        Log.d(SHARE_QINGCI, "share: contents = " + contents);
        // These casts throw ClassCastException if a value under these keys is not a String. A
        // missing key yields null.
        String target = (String) contents.get("qc_share_platform");
        imagePath = (String) contents.get("imageLocalPath");
        videoPath = (String) contents.get("videoLocalPath");
        // A target matching none of the five cases runs nothing and makes no listener call.
        if (target != null) {
            switch (target) {
                case "facebook":
                    shareFacebook(activity);
                    break;
                case "tiktok":
                    // Either shares at once when permission is already held, or defers the share
                    // until the permission result is forwarded back.
                    requestPermission(activity);
                    break;
                case "line":
                    shareLine();
                    break;
                case "instagram":
                    shareInstagram();
                    break;
                case "system":
                    shareSystem();
                    break;
            }
        } else {
            if (listener != null) {
                listener.onShareFailed("target is null");
            }
        }
    }

    private void shareFacebook(Activity activity){
        Log.d(SHARE_QINGCI, "shareFacebook: imagePath = " + imagePath + ", videoPath = " + videoPath);
        // An empty string counts as absent, the same as null. The image wins when both paths are
        // set.
        if (imagePath != null && imagePath.length() > 0) {
            Bitmap image = BitmapFactory.decodeFile(imagePath);
            QCPlatform.getInstance().fbSharePhoto(image);
        } else if (videoPath != null && videoPath.length() > 0) {
            try {
                // FileProvider.getUriForFile throws IllegalArgumentException for a file outside
                // the provider's configured paths. That exception, and any other from getFileUri,
                // is caught here and passed to the listener.
                Uri uri = getFileUri(activity, videoPath);
                QCPlatform.getInstance().fbShareVideo(uri);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onShareFailed(e.getMessage());
                }
            }
        } else {
            if (listener != null) {
                listener.onShareFailed("imagePath or videoPath is null");
            }
        }

    }

    private void shareTiktok(Activity activity) {
        Log.d(SHARE_QINGCI, "shareTiktok: imagePath = " + imagePath + ", videoPath = " + videoPath);
        if (imagePath != null && imagePath.length() > 0) {
            try {
                Uri uri = getFileUri(activity, imagePath);
                // The SDK call takes an array of URI strings, so the single file goes into a
                // one-element array.
                String[] uris = new String[1];
                uris[0] = uri.toString();
                QCPlatform.getInstance().tikTokShareImage(uris);

            } catch (Exception e) {
                if (listener != null) {
                    listener.onShareFailed("shareTiktok error " + e.getMessage());
                }
            }
        } else if (videoPath != null && videoPath.length() > 0) {
            try {
                Uri uri = getFileUri(activity, videoPath);
                String[] uris = new String[1];
                uris[0] = uri.toString();
                QCPlatform.getInstance().tikTokShareVideo(uris);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onShareFailed("shareTiktok error " + e.getMessage());
                }
            }
        } else {
            if (listener != null) {
                listener.onShareFailed("imagePath or videoPath is null");
            }
        }
    }


    public void shareInstagram(){
        // Success is reported as soon as sendShareFile returns, not from any result of the
        // receiving app. The one package name is passed along with the path.
        if (imagePath != null && imagePath.length() > 0) {
            // 分享图片
            QCPlatform.getInstance().sendShareFile(imagePath, new String[]{"com.instagram.android"});
            if (listener != null) {
                listener.onShareSuccess();
            }
        } else if (videoPath != null && videoPath.length() > 0) {
            // 分享视频
            QCPlatform.getInstance().sendShareFile(videoPath, new String[]{"com.instagram.android"});
            if (listener != null) {
                listener.onShareSuccess();
            }
        } else {
            if (listener != null) {
                listener.onShareFailed("imagePath or videoPath is null");
            }
        }
    }

    public void shareLine(){
        // Passes the raw file path rather than a content URI, unlike the Facebook video and TikTok
        // routes.
        if (imagePath != null && imagePath.length() > 0) {
            // 分享图片
            QCPlatform.getInstance().lineShareImage(imagePath);
        } else if (videoPath != null && videoPath.length() > 0) {
            // 分享视频
            QCPlatform.getInstance().lineShareVideo(videoPath);
        } else {
            if (listener != null) {
                listener.onShareFailed("imagePath or videoPath is null");
            }
        }
    }

    public void shareSystem(){
        // Same flow as shareInstagram, but no package list is passed to sendShareFile.
        if (imagePath != null && imagePath.length() > 0) {
            // 分享图片
            QCPlatform.getInstance().sendShareFile(imagePath);
            if (listener != null) {
                listener.onShareSuccess();
            }
        } else if (videoPath != null && videoPath.length() > 0) {
            // 分享视频
            QCPlatform.getInstance().sendShareFile(videoPath);
            if (listener != null) {
                listener.onShareSuccess();
            }
        } else {
            if (listener != null) {
                listener.onShareFailed("imagePath or videoPath is null");
            }
        }
    }

    /***
     * 获取文件的 Uri，并授予 TikTok 读取权限
     * @param activity Activity
     * @param filePath 文件路径
     * @return 文件的 Uri
     */
    private Uri getFileUri(Activity activity, String filePath) {
        File file = new File(filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName()+".privirix.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // Read access is granted to both fixed package names on every call, whether or not either
        // app is installed.
        activity.grantUriPermission("com.zhiliaoapp.musically", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.grantUriPermission("com.ss.android.ugc.trill", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Log.d(SHARE_QINGCI, "getFileUri: uri = " + uri);
        return uri;
    }


    /**
     * 权限申请
     */
    private void requestPermission(Activity activity) {
        // check Permission
        if (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. The activity must call onRequestPermissionsResult with
            // the same 1010 code, or the TikTok share never continues and no callback fires.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1010);
        } else {
            shareTiktok(activity);
        }
    }

    /**
     * 权限申请结果回调
     * @param activity Activity
     * @param requestCode 权限请求码
     * @param permissions 权限
     * @param grantResults 权限结果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, so the activity can forward all of its permission
        // results here.
        if (requestCode == 1010) {
            // An empty grantResults, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 如果有权限，就进行分享文件操作
                shareTiktok(activity);
            } else {
                // 申请权限失败
                if (listener != null) {
                    // Only the denial is reported. On a grant, any further callback comes from
                    // shareTiktok itself.
                    listener.onShareFailed("request permission failed");
                }
            }
        }
    }
}
