// Stand-in for the game's login and pay server: a small HTTP server on a loopback port. It answers the
// SDK's .do paths with JSON computed from the posted fields and its in-memory users; status 0 where the
// token or the fields don't match.
package com.sellanor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    private static final String SALT = "TOKEN_SALT_PLACEHOLDER";

    private static class User {
        String uid, sid, accessToken, t, email, password, facebook;
    }

    private final HttpServer server;
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final List<Map<String, String>> payments = new ArrayList<>();
    private int nextUid = 100001;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> getPayments() {
        return new ArrayList<>(payments);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try {
            synchronized (this) {
                body = answer(path.substring(path.lastIndexOf('/') + 1), form).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> f) throws JSONException {
        String deviceId = f.get("device_id");
        String email = f.getOrDefault("email", "");
        String password = f.getOrDefault("password", "");
        String facebook = f.getOrDefault("facebook", "");
        boolean deviceToken = Objects.equals(f.get("token"), md5(deviceId + f.get("time") + SALT));
        boolean accountToken = Objects.equals(f.get("token"), md5(email + password + facebook + f.get("time") + SALT));
        User user = signedIn(f);
        switch (path) {
            case "login.do":
                if (!deviceToken || deviceId == null) {
                    break;
                }
                user = usersByDevice.get(deviceId);
                if (user == null) {
                    user = new User();
                    user.uid = String.valueOf(nextUid++);
                    usersByDevice.put(deviceId, user);
                    usersByUid.put(user.uid, user);
                }
                user.sid = UUID.randomUUID().toString();
                user.t = f.get("time");
                user.accessToken = md5(user.uid + user.t + user.sid);
                return status(1).put("uid", user.uid).put("sid", user.sid).put("accessToken", user.accessToken).put("t", user.t);
            case "create.do":
                if (!deviceToken || user == null || email.isEmpty() || password.isEmpty()) {
                    break;
                }
                user.email = email;
                user.password = password;
                return status(1).put("uid", user.uid).put("sid", user.sid);
            case "bind.do":
                if (!accountToken || user == null || (email.isEmpty() || password.isEmpty()) && facebook.isEmpty()) {
                    break;
                }
                user.email = email;
                user.password = password;
                user.facebook = facebook;
                return status(1).put("uid", user.uid);
            case "isbind.do":
                if (user == null) {
                    break;
                }
                boolean bound = user.email != null && !user.email.isEmpty() || user.facebook != null && !user.facebook.isEmpty();
                return status(1).put("uid", user.uid).put("bind", bound ? 1 : 0);
            case "switch.do":
                User account = find(email, password, facebook);
                if (!accountToken || deviceId == null || account == null) {
                    break;
                }
                usersByDevice.put(deviceId, account);
                return status(1).put("uid", account.uid);
            case "unbind.do":
                if (user == null) {
                    break;
                }
                user.email = user.password = user.facebook = null;
                return status(1).put("uid", user.uid);
            case "pay.do":
                User payer = usersByUid.get(f.get("uid"));
                if (payer == null || !Objects.equals(payer.sid, f.get("sid")) || f.get("purchase_data") == null) {
                    break;
                }
                payments.add(f);
                return status(1);
        }
        return status(0);
    }

    private User signedIn(Map<String, String> f) {
        User user = usersByUid.get(f.get("uid"));
        boolean match = user != null && Objects.equals(user.accessToken, f.get("accessToken")) && Objects.equals(user.t, f.get("t"));
        return match ? user : null;
    }

    private User find(String email, String password, String facebook) {
        for (User user : usersByUid.values()) {
            if (!email.isEmpty() && email.equals(user.email) && password.equals(user.password)
                    || !facebook.isEmpty() && facebook.equals(user.facebook)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
