/*
 * Runs the login calls against a local game server reached through the shared HTTP client's proxy.
 * The tests check what SDKlogin hands the game and stores in SellanorParam, and drive Entry's
 * account calls in order, each reusing the first login's uid. A server that fails twice with HTML
 * checks the retry and the empty JSON.
 */
package com.sellanor.heroz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellanor.login.Entry;
import com.sellanor.login.SellanorParam;
import com.sellanor.login.response.LoginResponse;
import com.sellanor.login.response.Response;
import com.sellanor.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private GameServer server;
    private MainActivity activity;
    private final List<Response> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        Harness.pointClientAt(server.getPort());
        activity = Harness.launch();
        activity.SDKInit("s1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper for up to ten seconds until at least count answers exist, then parses
     * the count-th one; answer(3) reads answers.get(2). The assert fails if none arrives in time.
     */
    private JSONObject answer(int count) throws Exception {
        assertTrue(Harness.await(() -> answers.size() >= count));
        return new JSONObject(answers.get(count - 1).getJson());
    }

    @Test
    public void loginGivesTheGameTheServersAnswer() throws Exception {
        activity.SDKlogin();
        // Two Unity messages are awaited: the first is SDKInit's setCode from setUp, and the
        // second is the login result.
        assertTrue(Harness.await(() -> Harness.logged("Unity").size() == 2));
        String message = Harness.logged("Unity").get(1);
        assertTrue(message.startsWith("Game.setAndrodData "));
        JSONObject json = new JSONObject(message.substring("Game.setAndrodData ".length()));
        assertEquals(1, json.getInt("status"));
        SellanorParam param = SellanorParam.getInstance();
        assertEquals(json.getString("uid"), param.getUid());
        assertEquals(json.getString("accessToken"), param.getAccessToken());
        assertEquals(json.getString("t"), param.getT());
    }

    @Test
    public void accountCallsReachTheServerInTurn() throws Exception {
        Entry entry = Entry.getInstance();
        entry.login("", answers::add);
        String uid = answer(1).getString("uid");
        String device = SellanorParam.getInstance().getDeviceId();

        entry.createUser("", "hero@example.com", "pw1", answers::add);
        assertEquals(1, answer(2).getInt("status"));
        // createUser's answer is expected to be a LoginResponse carrying the same uid as the
        // login.
        assertEquals(uid, ((LoginResponse) answers.get(1)).getUid());
        entry.bind("hero@example.com", "pw2", "email", "s1", "", uid, "", answers::add);
        assertEquals(1, answer(3).getInt("status"));
        entry.isBind(device, "s1", uid, answers::add);
        assertEquals(1, answer(4).getInt("bind"));
        // The test expects the password given to bind, pw2, to replace pw1, so switching with pw1
        // gives status 0 and switching with pw2 gives back the uid.
        entry.switchLogin("hero@example.com", "pw1", "", uid, "", "email", answers::add);
        assertEquals(0, answer(5).getInt("status"));
        entry.switchLogin("hero@example.com", "pw2", "", uid, "", "email", answers::add);
        assertEquals(uid, answer(6).getString("uid"));
        entry.revokeBind(device, "s1", uid, "email", answers::add);
        assertEquals(1, answer(7).getInt("status"));
        entry.isBind(device, "s1", uid, answers::add);
        assertEquals(0, answer(8).getInt("bind"));
    }

    @Test
    public void loginFailureIsTriedOnceMoreAndABodyThatIsNotJsonGivesEmptyJson() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes();
            // The first two posts get 503 and later ones get 200, all with the same HTML body.
            exchange.sendResponseHeaders(posts.incrementAndGet() <= 2 ? 503 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        Harness.pointClientAt(broken.getAddress().getPort());
        try {
            Entry.getInstance().login("", answers::add);
            assertTrue(Harness.await(() -> answers.size() == 1));
            // One login makes two posts: the first 503 is tried once more, and the answer comes
            // after the second 503, so a failure is retried only once.
            assertEquals(2, posts.get());
            assertEquals("", answers.get(0).getJson());

            Entry.getInstance().login("", answers::add);
            assertTrue(Harness.await(() -> answers.size() == 2));
            // The third post gets 200, yet its HTML body is not JSON, so the answer's JSON is
            // empty again and no retry follows.
            assertEquals(3, posts.get());
            assertEquals("", answers.get(1).getJson());
        } finally {
            broken.stop(0);
        }
    }
}
