/*
 * Runs BackgroundDownload and DownloadService against a local HTTP server. It checks the files
 * written, the finish codes and when the service is started. runService takes the intent a create
 * started and runs the service with it. setUp and tearDown clear the static queues and maps of
 * both classes, which would otherwise carry over between tests, and point
 * UnityPlayerActivity._context at the app.
 */
package com.unity3d.backgrounddownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.LandeRex.sakuraDemo.Game;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        reset();
        UnityPlayerActivity._context = app;
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body is the request path, so each file's content tells which URL it came from;
            // paths containing missing get 404 with length -1, which sends no body.
            byte[] body = ex.getRequestURI().getPath().getBytes();
            boolean found = !ex.getRequestURI().getPath().contains("missing");
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        reset();
        UnityPlayerActivity._context = null;
    }

    private static void reset() {
        DownloadService._needDownloadUriHashMap = null;
        DownloadService._downloadProgressHashMap = null;
        DownloadService._needDownloadUriList.clear();
        DownloadService._needDownloadUriSizeHashMap.clear();
        BackgroundDownload._NotifyName = null;
        BackgroundDownload._CompleteStr = null;
    }

    private DownloadService runService() {
        // Fails if no create started a service; the service is then created and given one start
        // command.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void downloadsQueuedFilesThenStartsAgain() throws Exception {
        File a = new File(app.getFilesDir(), "a.bin");
        File b = new File(app.getFilesDir(), "d/b.bin");
        BackgroundDownload da = BackgroundDownload.create(base + "one/a.bin", a.getPath());
        BackgroundDownload db = BackgroundDownload.create(base + "two/b.bin", "file://" + b.getPath(), 12);
        DownloadService service = runService();
        // The two creates started a single service between them.
        assertNull(shadowOf(app).getNextStartedService());
        // checkFinished gives 1 when done and -1 on a failed fetch; the emptied queue shows as a
        // null map.
        Game.idleUntil(() -> da.checkFinished() == 1 && db.checkFinished() == 1
                && DownloadService._needDownloadUriHashMap == null);
        assertArrayEquals("/one/a.bin".getBytes(), Files.readAllBytes(a.toPath()));
        assertArrayEquals("/two/b.bin".getBytes(), Files.readAllBytes(b.toPath()));
        assertEquals(1.0f, da.getProgress(), 0.001f);
        assertEquals(1.0f, db.getProgress(), 0.001f);
        // The service stops itself once the queue is empty, and a later create starts a new one.
        assertTrue(shadowOf(service).isStoppedBySelf());

        BackgroundDownload missing = BackgroundDownload.create(base + "missing.bin", new File(app.getFilesDir(), "m").getPath());
        runService();
        Game.idleUntil(() -> missing.checkFinished() == -1);
    }

    @Test
    public void createAsTheQueueRunsDryIsStillDownloaded() throws Exception {
        BackgroundDownload first = BackgroundDownload.create(base + "first.bin", new File(app.getFilesDir(), "f").getPath());
        runService();
        // The download runs off the main thread; this waits up to 10 seconds of real time until it
        // posts work to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(1, first.checkFinished());
        File late = new File(app.getFilesDir(), "late.bin");
        // Made after the first download finished while the service still runs, this joins it
        // without a new start and is still fetched.
        BackgroundDownload second = BackgroundDownload.create(base + "late.bin", late.getPath());
        assertNull(shadowOf(app).getNextStartedService());
        Game.idleUntil(() -> second.checkFinished() == 1 && DownloadService._needDownloadUriHashMap == null);
        assertArrayEquals("/late.bin".getBytes(), Files.readAllBytes(late.toPath()));
    }
}
