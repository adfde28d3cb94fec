/*
 * Tests the request, download, network and tracking helpers of BaseActivity and BaseFragment
 * against a JDK HttpServer on a free loopback port. Its one handler records each request's method,
 * raw query and body in lastRequest and answers 200 with reply, so every test sets reply before a
 * call. Asynchronous helpers report to an Answer. Its await polls while running the main looper,
 * so callbacks posted there can arrive.
 */
package com.rallelix;

import static com.rallelix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallelix.about.ContactUs;
import com.rallelix.follow.BaseActivity;
import com.rallelix.follow.BaseFragment;
import com.rallelix.follow.MainActivity;
import com.rallelix.follow.MyApplication;
import com.rallelix.utils.AsyncResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The web helpers against a small HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WebHelpersTest {

    private HttpServer server;
    private String base;
    /**
     * Both fields are volatile because the server's handler thread and the test thread share them.
     */
    private volatile String reply;
    private volatile String lastRequest;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // A request with no query records "null" in that slot, and an empty body leaves a
            // trailing space, as in "GET null ".
            lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body;
            // reply must be set before any request arrives.
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte count is given, so the response is not chunked.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records what a request task hands back. */
    static class Answer implements AsyncResponse {
        boolean done;
        JSONObject success;
        String error;

        public void taskSuccess(JSONObject output) {
            success = output;
            done = true;
        }

        public void taskProgress(int progress) {
        }

        public void taskError(String message) {
            error = message;
            done = true;
        }

        /**
         * Tries up to 500 times, 10 ms apart (about five seconds), running due main-looper tasks
         * each round. It stops the test with "no answer" if neither callback came.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                idle(0);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /**
     * Sends q = "a b" to /api and waits for the callback.
     */
    private Answer api(BaseActivity screen, String replyJson) throws Exception {
        reply = replyJson;
        Answer answer = new Answer();
        screen.API(base + "/api", params("q", "a b"), answer);
        return answer.await();
    }

    @Test
    public void activityApiDeliversObjectArrayNullDataAndErrorText() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(ContactUs.class).setup().get();

        // An object under responseData is handed to taskSuccess as it is.
        assertEquals(1, api(screen, "{\"success\":true,\"responseData\":{\"x\":1}}").success.getInt("x"));
        // The pairs are form-encoded into the query with a trailing &, the space becoming +, and
        // the GET carries no body.
        assertEquals("GET q=a+b& ", lastRequest);
        // An array under responseData is not unwrapped; taskSuccess gets the whole reply, so the
        // array is read back under responseData.
        assertEquals(1, api(screen, "{\"success\":true,\"responseData\":[1]}").success.getJSONArray("responseData").getInt(0));
        // success with no responseData gives taskSuccess null, and no error.
        Answer none = api(screen, "{\"success\":true}");
        assertNull(none.success);
        assertNull(none.error);
        // When success is false, the text under error goes to taskError.
        assertEquals("bad", api(screen, "{\"success\":false,\"error\":\"bad\"}").error);
        // A reply that is not JSON ends in taskError with a message naming NullPointerException.
        assertTrue(api(screen, "<html>not json</html>").error.contains("NullPointerException"));

        reply = "{\"success\":true}";
        // The two-argument API blocks and returns the parsed reply whole.
        assertEquals("{\"success\":true}", screen.API(base + "/sync", params("k", "v")).toString());
        Answer get = new Answer();
        screen.GET(base + "/plain", get);
        assertNull(get.await().error);
        // GET sends neither query nor body.
        assertEquals("GET null ", lastRequest);
    }

    @Test
    public void activityPostSendsThePairsAsBodyAndReadsErrorMessage() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        // errorMessage is preferred over error when both are present.
        reply = "{\"success\":false,\"errorMessage\":\"nope\",\"error\":\"other\"}";
        Answer answer = new Answer();
        screen.API_POST(base + "/post", params("name", "Ana Lee"), answer);
        assertEquals("nope", answer.await().error);
        // The pairs travel in the body with the same encoding; the URL's query is empty rather
        // than absent, hence the two spaces.
        assertEquals("POST  name=Ana+Lee&", lastRequest);
    }

    @Test
    public void fragmentApiRechargeAndGet() throws Exception {
        // The About page serves as a BaseFragment attached to MainActivity.
        BaseFragment page = About();
        reply = "{\"success\":true,\"responseData\":{\"x\":2}}";
        Answer answer = new Answer();
        page.API(base + "/api", params("q", "a b"), answer);
        assertEquals(2, answer.await().success.getInt("x"));
        assertEquals("GET q=a+b& ", lastRequest);

        // RECHARGE_API reads result instead of responseData, and on failure takes the error from
        // inside result.
        reply = "{\"success\":true,\"result\":{\"y\":3}}";
        Answer recharge = new Answer();
        page.RECHARGE_API(base + "/recharge", params("n", "1"), recharge);
        assertEquals(3, recharge.await().success.getInt("y"));
        reply = "{\"success\":false,\"result\":{\"error\":\"low\"}}";
        Answer failed = new Answer();
        page.RECHARGE_API(base + "/recharge", params("n", "1"), failed);
        assertEquals("low", failed.await().error);

        reply = "{\"success\":false,\"error\":\"gone\"}";
        Answer get = new Answer();
        page.GET(base + "/get", get);
        assertEquals("gone", get.await().error);
        // The fragment's blocking API returns the reply even when success is false, and accepts an
        // empty map.
        assertEquals(reply, page.API(base + "/sync", new HashMap<>()).toString());
    }

    private static BaseFragment About() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.about).performClick();
        return (BaseFragment) page(activity);
    }

    @Test
    public void downloadsSaveTheServedBytesUnderTheCleanedName() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        reply = "picture bytes";
        // The file part my%20photo.png is saved as my_20photo.png: the percent sign becomes an
        // underscore and the query is dropped.
        String url = base + "/img/my%20photo.png?size=2";
        // All three helpers return the saved path and write the served bytes unchanged.
        for (String path : new String[]{screen.DownloadFile(url), screen.DownloadImage(url), screen.saveImage(url)}) {
            assertTrue(path, path.endsWith("/my_20photo.png"));
            assertEquals("picture bytes", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        }
        // With the server stopped, DownloadFile returns null rather than throwing.
        server.stop(0);
        assertNull(screen.DownloadFile(url));
    }

    @Test
    public void networkStatusFollowsTheConnection() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.about).performClick();
        BaseFragment page = (BaseFragment) page(activity);
        BaseActivity screen = Robolectric.buildActivity(ContactUs.class).setup().get();

        // Each case pairs the connected type with the expected status: Wi-Fi gives 1, mobile 2,
        // and -1 (no connected type) gives 3.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 1}, {ConnectivityManager.TYPE_MOBILE, 2}, {-1, 3}};
        for (int[] c : cases) {
            // Both contexts get the same state, whichever one the helpers ask.
            for (Context phone : new Context[]{screen, activity}) {
                ConnectivityManager cm = (ConnectivityManager) phone.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Cleared first, so the network made active in an earlier case does not stay
                // active.
                shadowOf(cm).setActiveNetworkInfo(null);
                for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                    boolean up = type == c[0];
                    NetworkInfo info = ShadowNetworkInfo.newInstance(
                            up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                            type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
                    shadowOf(cm).setNetworkInfo(type, info);
                    if (up) {
                        shadowOf(cm).setActiveNetworkInfo(info);
                    }
                }
            }
            assertEquals(c[1], screen.checkNetworkStatus());
            assertEquals(c[1], page.checkNetworkStatus());
            // isInternetPresent is true for Wi-Fi or mobile and false with neither.
            assertEquals(c[0] >= 0, page.isInternetPresent(screen));
        }
        // A Wi-Fi-only tablet with its Wi-Fi down has no mobile network type at all.
        for (Context phone : new Context[]{screen, activity}) {
            shadowOf((ConnectivityManager) phone.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        }
        // A null info for the mobile type also gives status 3.
        assertEquals(3, screen.checkNetworkStatus());
        assertEquals(3, page.checkNetworkStatus());
    }

    @Test
    public void hitsAndEventsReachTheTracker() {
        BaseActivity screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        screen.sendEvent("share", "tap", "qr");
        screen.sendHit("Contact us");
        // Hits are appended in order, so the event is second to last; the screen hit is last and
        // carries its name under &cd.
        Map<String, String> event = MyApplication.tracker.hits.get(MyApplication.tracker.hits.size() - 2);
        assertEquals("share", event.get("&ec"));
        assertEquals("tap", event.get("&ea"));
        assertEquals("qr", event.get("&el"));
        assertEquals("Contact us", MyApplication.tracker.hits.get(MyApplication.tracker.hits.size() - 1).get("&cd"));
    }
}
