/*
 * Stand-in for the game's payment server (the one VseUtils.Zapros talks to), on loopback. It
 * checks each request's HC_SIGN and signs its answer as VseUtils does, echoes request_id, serves
 * the catalog from a JSON file (sku -> name, desc, price, no_tax_price) and records payments:
 * POST <base>/shop_items, /payment/new, /payment/my_nonconsumed, /payment/mark_consumed. It takes
 * every payment token it is given (it charges nothing); with confirm set, a payment stays PENDING
 * until its confirm_url is opened (GET <base>/confirm/<payment_id>).
 *
 *   java ... com.jalrorel.payserver.PaymentServer PORT CATALOG_FILE SALT
 */
package com.jalrorel.payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer {

    public static final String BASE = "/api/ymoney";

    private final JSONObject catalog;
    private final String salt;
    private final HttpServer server;
    /** Each payment: payment_id, item_id, user_id, payment_token, payment_method, user_email, status, consumed. */
    public final List<JSONObject> payments = new ArrayList<JSONObject>();
    public volatile boolean confirm;

    public PaymentServer(int port, String catalogFile, String salt) throws IOException, JSONException {
        this.catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(catalogFile)), StandardCharsets.UTF_8));
        this.salt = salt;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String sign(String body, String gameId) {
        return md5(md5(body) + md5(gameId + salt));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        try {
            if (path.startsWith("/confirm/")) {
                JSONObject p = find(path.substring("/confirm/".length()));
                if (p != null) p.put("status", "SUCCESS");
                send(ex, p == null ? 404 : 200, "", null);
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject req = new JSONObject(body);
            String gameId = req.optString("game_id");
            if (!sign(body, gameId).equalsIgnoreCase(ex.getRequestHeaders().getFirst("HC_SIGN"))) {
                send(ex, 403, "", null);
                return;
            }
            JSONObject answer = answer(path, req);
            answer.put("request_id", req.optString("request_id"));
            String text = answer.toString();
            send(ex, 200, text, sign(text, gameId));
        } catch (JSONException e) {
            send(ex, 400, "", null);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject req) throws JSONException {
        JSONObject a = new JSONObject();
        String user = req.optString("user_id");
        if (path.equals("/shop_items")) {
            a.put("items", catalog);
        } else if (path.equals("/payment/new")) {
            String item = req.optString("item_id");
            if (!catalog.has(item) || req.optString("payment_token").isEmpty()) return error(a, "bad_payment");
            JSONObject p = new JSONObject()
                    .put("payment_id", "p" + (payments.size() + 1)).put("item_id", item).put("user_id", user)
                    .put("payment_token", req.optString("payment_token")).put("payment_method", req.optString("payment_method"))
                    .put("user_email", req.optString("user_email", null)).put("status", confirm ? "PENDING" : "SUCCESS")
                    .put("consumed", false);
            payments.add(p);
            a.put("payment_id", p.getString("payment_id")).put("status", p.getString("status"));
            if (confirm) a.put("confirm_url", "http://127.0.0.1:" + port() + BASE + "/confirm/" + p.getString("payment_id"));
        } else if (path.equals("/payment/my_nonconsumed")) {
            JSONArray list = new JSONArray();
            for (JSONObject p : payments) {
                if (p.getString("user_id").equals(user) && !p.getBoolean("consumed")) {
                    list.put(new JSONObject().put("payment_id", p.get("payment_id")).put("item_id", p.get("item_id")).put("status", p.get("status")));
                }
            }
            a.put("payments", list);
        } else if (path.equals("/payment/mark_consumed")) {
            JSONObject p = find(req.optString("payment_id"));
            if (p == null || !p.getString("user_id").equals(user) || !"SUCCESS".equals(p.getString("status"))) return error(a, "bad_payment");
            p.put("consumed", true);
            a.put("status", "OK");
        } else {
            return error(a, "unknown_method");
        }
        return a;
    }

    private static JSONObject error(JSONObject a, String id) throws JSONException {
        return a.put("error_id", id).put("error", id.replace('_', ' '));
    }

    private synchronized JSONObject find(String paymentId) throws JSONException {
        for (JSONObject p : payments) if (p.getString("payment_id").equals(paymentId)) return p;
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String text, String sign) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (sign != null) ex.getResponseHeaders().add("HC_SIGN", sign);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        PaymentServer s = new PaymentServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("payment server on http://127.0.0.1:" + s.port() + BASE);
    }
}
