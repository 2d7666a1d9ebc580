/*
 * A stand-in for the pay platform's server at https://pay.store.example, for running and testing
 * the SDK on this machine. It is not the real billing service: it keeps orders in memory and
 * answers unpaid. Only a test's own call to markPaid() sets an order paid.
 *
 * Start: java stubs/paystub/PayServer.java APP_KEY APP_SECRET
 * It serves HTTPS on port 443 with the self-signed certificate in stubs/pay.store.example.p12.
 */
package paystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves three HTTPS paths from in-memory maps keyed by the ids o1, o2 and so on. request-pay
 * checks the sign and stores each new order as unpaid. order-status returns that order's status,
 * and /pay/ renders a page whose button calls js2java.back(). start() must run before any request,
 * and stop() releases the port.
 */
public final class PayServer {

    /** Order statuses, apart from the SDK's own codes 1, 2, 3, 4, 5 and 7. */
    public static final int UNPAID = 0;
    public static final int PAID = 9;

    private final String appKey;
    private final String appSecret;
    private final String keyStore;
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private HttpsServer server;

    public PayServer(String appKey, String appSecret, String keyStore) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.keyStore = keyStore;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/paystub/PayServer.java APP_KEY APP_SECRET");
            System.exit(2);
        }
        new PayServer(args[0], args[1], "stubs/pay.store.example.p12").start();
        System.out.println("pay stand-in listening on https://pay.store.example:443");
    }

    public void start() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/request-pay", this::requestPay);
        server.createContext("/api/order-status", this::orderStatus);
        server.createContext("/pay/", this::payPage);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters the SDK sent for an order, or null for an unknown one. */
    public Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    /** For tests only: no HTTP path reaches this. */
    public void markPaid(String orderId) {
        statuses.put(orderId, PAID);
    }

    private void requestPay(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = checked(body);
        if (params == null || !"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, "application/json", "{\"success\":false,\"msg\":\"bad key or sign\"}");
            return;
        }
        String id = "o" + nextId.getAndIncrement();
        orders.put(id, params);
        statuses.put(id, UNPAID);
        reply(exchange, "application/json", "{\"success\":true,\"data\":{\"url\":\"https://pay.store.example/pay/"
                + id + "\",\"order_id\":\"" + id + "\"}}");
    }

    private void orderStatus(HttpExchange exchange) throws IOException {
        Map<String, String> params = checked(exchange.getRequestURI().getRawQuery());
        Integer status = params == null ? null : statuses.get(params.get("order_id"));
        if (status == null) {
            reply(exchange, "application/json", "{\"success\":false,\"msg\":\"unknown order or bad sign\"}");
            return;
        }
        reply(exchange, "application/json", "{\"success\":true,\"data\":{\"status\":" + status + "}}");
    }

    private void payPage(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/pay/".length());
        Map<String, String> order = orders.get(id);
        if (order == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        reply(exchange, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>Order " + html(order.get("name"))
                + "</h1><p>Amount: " + html(order.get("price")) + " x " + html(order.get("quantity"))
                + "</p><button onclick=\"js2java.back()\">Back</button></body></html>");
    }

    /**
     * The decoded parameters when the key is this app's and the sign matches: the lowercase hex
     * MD5 of the other pairs, sorted by name ignoring case, unencoded and joined with '&',
     * followed by the secret. Otherwise null.
     */
    private Map<String, String> checked(String query) {
        if (query == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String sign = params.remove("sign");
        if (sign == null || !appKey.equals(params.get("key"))) {
            return null;
        }
        List<String> names = new ArrayList<>(params.keySet());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        StringBuilder plain = new StringBuilder();
        for (String name : names) {
            plain.append(plain.length() > 0 ? "&" : "").append(name).append('=').append(params.get(name));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((plain + appSecret).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(sign) ? params : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
