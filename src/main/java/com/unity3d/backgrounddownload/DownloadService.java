/*
 * Service that downloads queued URLs to files one at a time on a worker thread. Callers add a URL
 * to _needDownloadUriList, its destination to _needDownloadUriHashMap and optionally an expected
 * size, then start the service. Progress per last path segment goes to _downloadProgressHashMap
 * and to a notification. When the queue drains, the main thread restarts the worker if URLs were
 * queued meanwhile, else clears the destination map and stops the service.
 */
package com.unity3d.backgrounddownload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the queued URLs one after another off the main thread and stops when the queue is empty.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final String CHANNEL_ID = "background_download";
    /**
     * A fixed id, so each update replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    /** URL to expected size, for servers that send no Content-Length. */
    public static Map<String, Long> _needDownloadUriSizeHashMap = new ConcurrentHashMap<>();
    /** Last path segment of a URL to its progress, 0 to 100; -1 when it failed. */
    public static Map<String, Integer> _downloadProgressHashMap;
    /** URL to destination; null while no service is running. */
    public static Map<String, String> _needDownloadUriHashMap;
    /** The queue of URLs. */
    public static List<String> _needDownloadUriList = new CopyOnWriteArrayList<>();

    private Thread worker;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created once and kept across runs, so progress of finished downloads stays readable
        // after the service stops.
        if (_downloadProgressHashMap == null) {
            _downloadProgressHashMap = new ConcurrentHashMap<>();
        }
        // A start while the worker runs only returns, and the running loop picks up URLs added to
        // the list.
        if (worker == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A missing intent or title extra makes the tag the channel name.
                String title = intent == null ? null : intent.getStringExtra("title");
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        title == null ? TAG : title, NotificationManager.IMPORTANCE_LOW));
            }
            worker = new Thread(this::downloadQueue, TAG);
            worker.start();
        }
        // After its process is killed the system does not recreate the service, so a new start is
        // needed.
        return START_NOT_STICKY;
    }

    private void downloadQueue() {
        while (!_needDownloadUriList.isEmpty()) {
            // The URL stays at the head while it downloads and is removed after, and remove drops
            // its first occurrence only.
            String url = _needDownloadUriList.get(0);
            Map<String, String> destinations = _needDownloadUriHashMap;
            String destination = destinations == null ? null : destinations.get(url);
            // A URL with no destination is removed without any progress entry.
            if (destination != null) {
                download(url, destination);
            }
            _needDownloadUriList.remove(url);
        }
        // Posted to the main thread, where onStartCommand also runs, so the empty check and the
        // worker replacement cannot interleave with a start.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!_needDownloadUriList.isEmpty()) {
                // A create that came after the loop ended only queued its URL: download it too.
                worker = new Thread(this::downloadQueue, TAG);
                worker.start();
                return;
            }
            // Null again marks that no service is running, as the field's comment states.
            _needDownloadUriHashMap = null;
            stopSelf();
        });
    }

    private void download(String url, String destination) {
        // The key is only the last path segment, so URLs ending in the same file name, e.g.
        // .../a/data.bin and .../b/data.bin, share the key data.bin.
        String key = Uri.parse(url).getLastPathSegment();
        _downloadProgressHashMap.put(key, 0);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // A non-2xx answer goes to the catch and marks the download -1.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            long total = connection.getContentLengthLong();
            // A missing Content-Length gives -1, so the registered size is used. With neither, no
            // percentage is published until the download completes.
            if (total <= 0) {
                total = _needDownloadUriSizeHashMap.getOrDefault(url, -1L);
            }
            // The destination may be a file: URI or a plain path.
            File file = destination.startsWith("file:") ? new File(Uri.parse(destination).getPath()) : new File(destination);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Capped at 99, so 100 appears only after the streams close, e.g. 300 KB
                        // of 1000 KB gives 30, and a registered size smaller than the file still
                        // stops at 99.
                        int progress = (int) Math.min(99, done * 100 / total);
                        // Only a change triggers a notification, so a percentage is posted once
                        // per download.
                        if (progress != _downloadProgressHashMap.get(key)) {
                            _downloadProgressHashMap.put(key, progress);
                            notify(progress + "%", progress);
                        }
                    }
                }
            }
            // Set after the streams close, so 100 means the file has been written fully.
            _downloadProgressHashMap.put(key, 100);
            notify(BackgroundDownload._CompleteStr, 100);
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            // -1 replaces whatever percentage had been reached.
            _downloadProgressHashMap.put(key, -1);
        }
    }

    private void notify(String text, int progress) {
        // Before Android O notifications have no channel, so the builder without one is used.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // setOnlyAlertOnce keeps the repeated progress updates from sounding or vibrating again.
        builder.setSmallIcon(BackgroundDownload._iconId)
                .setContentTitle(BackgroundDownload._NotifyName)
                .setContentText(text)
                .setProgress(100, progress, false)
                .setOnlyAlertOnce(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
