/*
 * Gives the game's background-download API a download handle that is backed by static collections
 * in DownloadService rather than by DownloadManager. Creating a handle records its source URL and
 * destination in DownloadService, and the first handle also sets up notification strings and
 * starts the service. Callers then poll checkFinished and getProgress, which read the percentage
 * DownloadService stores under the last path segment of the download URL.
 * UnityPlayerActivity._context must be set before the first create, since the constructor builds
 * its service intent from it.
 */
package com.unity3d.backgrounddownload;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.lib.R;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.ConcurrentHashMap;

public class BackgroundDownload {

    private static String TAG = "BackgroundDownload";
    public static int _iconId = R.mipmap.ic_launcher_sub;
    public static String _NotifyName = null;
    public static String _CompleteStr = null;

    public static BackgroundDownload create(String downloadUrl, String destinationUrl,long sizeLong){
        // A size of zero or less is not recorded, so only positive expected sizes reach the
        // service's size map, keyed by the raw URL string.
        if(sizeLong > 0){
            DownloadService._needDownloadUriSizeHashMap.put(downloadUrl,sizeLong);
        }
        return create(downloadUrl,destinationUrl);
    }

    public static BackgroundDownload create(String downloadUrl, String destinationUrl) {
        final Uri downloadUri = Uri.parse(downloadUrl);
        final Uri destinationUri = Uri.parse(destinationUrl);

        return new BackgroundDownload(downloadUri, destinationUri);

    }

    public static BackgroundDownload recreate(Context context, long id) {
        return null;
    }

    public void addRequestHeader(String header, String value) {

    }

    public void setAllowMetered(boolean allow) {

    }

    public void setAllowRoaming(boolean allow) {

    }

    public long start(Context context) {
        return this.id;
    }

    public int checkFinished() {
        if(DownloadService._downloadProgressHashMap == null){
            return 0;
        }

        // Progress is keyed by file name only; for example a URL ending in "/res/data.bundle" is
        // looked up as "data.bundle", so two URLs with the same last segment share one entry, and
        // an absent entry counts as 0.
        Integer value = DownloadService._downloadProgressHashMap.getOrDefault(downloadUri.getLastPathSegment(), 0);

        // 100 means finished (returns 1), -1 means failed (returns -1); any other value, including
        // a missing entry, returns 0.
        if (value == 100) {
            Log.i(TAG, "下载完成 downloadUri = " + downloadUri);
            return 1;
        }
        if (value == -1) {
            Log.e(TAG, "下载失败 downloadUri = " + downloadUri);
            return -1;
        }
        return 0;
    }

    public float getProgress() {
        if(DownloadService._downloadProgressHashMap == null){
            return 0;
        }

        Integer value = DownloadService._downloadProgressHashMap.getOrDefault(downloadUri.getLastPathSegment(), 0);

        // Converts the stored percentage to a fraction, e.g. 45 becomes 0.45.
        return value * 0.01f;
    }

    public void remove() {

    }

    public String getDownloadUrl() {
        return downloadUri.toString();
    }

    public String getDestinationUri() {
        return destinationUri.toString();
    }

    public String getError() {
        return error;
    }

    private static String reasonToError(int reason) {
        // Maps DownloadManager failure reason codes to short English messages; any code not listed
        // falls through to the generic message.
        switch (reason) {
            case DownloadManager.ERROR_FILE_ERROR:
                return "File error";

            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                return "HTTP data error";

            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                return "File already exists";

            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                return "Device not found";

            case DownloadManager.ERROR_CANNOT_RESUME:
                return "Cannot resume";

            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                return "Too many redirects";

            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                return "Unhandled HTTP code";

            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                return "Insufficient space";

            default:
                break;
        }

        return "Unkown error";
    }

    //----------------------------------------------------------------------------------------------
    // private
    //----------------------------------------------------------------------------------------------

    private DownloadManager manager;
    private long id;
    private Uri downloadUri;
    private Uri destinationUri;
    private String error;

    private Intent serviceIntent;


    private BackgroundDownload(Uri downloadUri, Uri destinationUri) {
        this.downloadUri = downloadUri;
        this.destinationUri = destinationUri;

        // Builds the intent from the static activity context; a null context at this point means a
        // handle cannot be created.
        serviceIntent = new Intent(UnityPlayerActivity._context, DownloadService.class);

        serviceIntent.putExtra("title","魔卡少女樱：回忆钥匙");
        String url = this.downloadUri.toString();

        // 按下载地址选择通知的语言
        if(_NotifyName == null || _CompleteStr == null){
            if(url.contains("sakuratw")){
                _NotifyName = "庫洛魔法使:回憶鑰匙";
                _CompleteStr = "下載完成";
            }else if(url.contains("privirix")){
                _NotifyName = "魔卡少女樱：回忆钥匙";
                _CompleteStr = "下载完成";
            }else if(url.contains("ujoygames")){
                _NotifyName = "카드캡터 체리: 추억의 열쇠";
                _CompleteStr = "다운로드 완료";
            }else{
                _NotifyName = "Cardcaptor Sakura：Memory Key";
                _CompleteStr = "Download Complete";
            }
        }

        // 首个任务负责启动下载服务
        if(DownloadService._needDownloadUriHashMap == null){
            DownloadService._needDownloadUriHashMap = new ConcurrentHashMap<String, String>();
            DownloadService._needDownloadUriHashMap.put(url,this.destinationUri.toString());

            if(_iconId == 0){
                Log.e(TAG,"忘记配置 _iconId BackgroundDownload: BackgroundDownload._iconId == 0 ");
                // Returning here skips starting the service and also skips adding this URL to the
                // list below.
                return;
            }

            UnityPlayerActivity._context.startService(serviceIntent);
        }else{
            DownloadService._needDownloadUriHashMap.put(url,this.destinationUri.toString());
        }

        // Keeps each URL in the list once, in first-seen order, even if create is called again for
        // it.
        if(!DownloadService._needDownloadUriList.contains(url)){
            DownloadService._needDownloadUriList.add(url);
        }
    }

    private BackgroundDownload(DownloadManager manager, long id, Uri downloadUri, Uri destinationUri) {
        this.manager = manager;
        this.id = id;
        this.downloadUri = downloadUri;
        this.destinationUri = destinationUri;
    }

}
