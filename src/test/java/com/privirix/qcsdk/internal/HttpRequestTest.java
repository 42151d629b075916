/*
 * Tests HttpRequest's error reporting and its fallthrough across several URLs, using a
 * PublisherServer on a free port. send clears answer, posts with an unknown bearer token and idles
 * the main looper until a callback records code and answer.
 */
package com.privirix.qcsdk.internal;

import static org.junit.Assert.*;

import com.LandeRex.sakuraDemo.Game;
import com.privirix.qcsdk.server.PublisherServer;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    /**
     * Each test instance starts its own server in the field initialiser, and stop shuts it down
     * after the test.
     */
    private final PublisherServer server = new PublisherServer(0).start();
    private int code;
    private String answer;

    public HttpRequestTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    private void send(String... urls) {
        answer = null;
        new HttpRequest().request(urls, new HashMap<>(Map.of("Authorization", "Bearer unknown")), new HashMap<>(),
                HttpClient.Method.POST, new HttpClient.Callback() {
                    public void onError(int c, String message, Exception e) {
                        code = c;
                        answer = message;
                    }

                    public void onSuccess(String result) {
                        code = 200;
                        answer = result;
                    }
                }, true);
        Game.idleUntil(() -> answer != null);
    }

    @Test
    public void refusedRequestGivesServerCode() {
        send(server.getUrl() + "/v2/user/bind");
        assertEquals(401, code);
        assertTrue(answer, answer.contains("unknown token"));
    }

    @Test
    public void deadFirstUrlFallsThroughToSecond() throws Exception {
        String dead;
        // A port is bound and then released, so nothing listens on it and connecting there fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort() + "/v2/pay/status";
        }
        // The dead URL is skipped and the second one answers 200, with just one request reaching
        // the server. With only the dead URL the code is -1.
        send(dead, server.getUrl() + "/v2/pay/status");
        assertEquals(200, code);
        assertTrue(answer, answer.contains("accepted"));
        assertEquals(1, server.received().size());
        send(dead);
        assertEquals(-1, code);
    }
}
