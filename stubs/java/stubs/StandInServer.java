/*
 * A stand-in for the loyalty server the library talks to, written for the tests and the start;
 * it is NOT the real server. It listens on 127.0.0.1 (JDK's com.sun.net.httpserver), reads the
 * bodies that the request classes' toJson() build, and keeps its state in memory, starting from
 * the data handed to start() (see stubs/data.json for the shape).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers POSTs to /api/{app_uuid}/context with {"status":1,"result":...} or {"status":N}.
 * User calls need "Authorization: Bearer <token>" naming a consumer, else HTTP 401.
 * Anything else (GET of pages, other paths) gets a 404.
 */
public class StandInServer {

    /* Calls ("key/action") that act for a consumer and so need the bearer token. */
    private static final Set<String> USER_CALLS = new HashSet<>(Arrays.asList(
            "consumer_data/handle_user_details", "consumer_data/integration", "/get_user_coupons",
            "transactions/vcurrency_purchase", "wallet/sharing_info", "wallet/sharing_response"));

    private final HttpServer mServer;
    private final JSONObject mConsumers;
    private final JSONArray mCampaigns;
    private final JSONArray mCouponsets;
    private final JSONObject mSharings;
    private final JSONObject mDevices = new JSONObject();
    private final JSONArray mEvents = new JSONArray();
    private final SecureRandom mRandom = new SecureRandom();
    private int mRequestCount = 0;

    private StandInServer(int port, JSONObject data) throws IOException {
        mConsumers = orEmpty(data.optJSONObject("consumers"));
        mSharings = orEmpty(data.optJSONObject("sharings"));
        mCampaigns = data.optJSONArray("campaigns") != null ? data.optJSONArray("campaigns") : new JSONArray();
        mCouponsets = data.optJSONArray("couponsets") != null ? data.optJSONArray("couponsets") : new JSONArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1:port. The data is copied, so the caller's object is left as it was.
     */
    public static StandInServer start(int port, JSONObject data) throws IOException {
        StandInServer server;
        try {
            server = new StandInServer(port, new JSONObject(data.toString()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /* The consumer's current state (points and coupons included), or null for an unknown token. */
    public synchronized JSONObject consumer(String token) {
        return mConsumers.optJSONObject(token);
    }

    public synchronized JSONObject sharing(String id) {
        return mSharings.optJSONObject(id);
    }

    /* Every analytics event received so far, in order. */
    public synchronized JSONArray events() {
        return mEvents;
    }

    public synchronized int requestCount() {
        return mRequestCount;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        mRequestCount++;
        try {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !exchange.getRequestURI().getPath().matches("/api/[^/]+/context")) {
                send(exchange, 404, "{}");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            JSONObject answer;
            try {
                answer = answer(new JSONObject(body), token, mConsumers.optJSONObject(token));
            } catch (JSONException e) {
                answer = status(2);
            }
            if (answer == null) {
                send(exchange, 401, "{}");
            } else {
                send(exchange, 200, answer.toString());
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{}");
        } finally {
            exchange.close();
        }
    }

    /* The answer to one body; null when a user call comes without a known bearer token. */
    private JSONObject answer(JSONObject request, String token, JSONObject consumer) throws JSONException {
        // The user coupons body is flat; every other body nests its fields under one top-level key.
        String key = request.has("action") || !request.keys().hasNext() ? "" : request.keys().next();
        JSONObject inner = key.isEmpty() ? request : request.optJSONObject(key);
        if (inner == null) {
            return status(2);
        }
        String call = key + "/" + inner.optString("action");
        if (USER_CALLS.contains(call) && consumer == null) {
            return null;
        }
        switch (call) {
            case "device/register":
                String webId = UUID.randomUUID().toString();
                String apiKey = UUID.randomUUID().toString().replace("-", "");
                mDevices.put(webId, apiKey);
                return ok(new JSONObject().put("web_id", webId).put("api_key", apiKey));
            case "campaigns/retrieve":
                return ok(mCampaigns);
            case "coupon/get_multilingual":
                // Leaves out a couponset marked inactive or invisible; one without these keys stays.
                JSONArray couponsets = new JSONArray();
                for (int i = 0; i < mCouponsets.length(); i++) {
                    JSONObject couponset = mCouponsets.optJSONObject(i);
                    if (couponset != null && couponset.optBoolean("active", true) && couponset.optBoolean("visible", true)) {
                        couponsets.put(couponset);
                    }
                }
                return ok(couponsets);
            case "analytics/events":
                JSONArray events = inner.optJSONArray("events") != null ? inner.optJSONArray("events") : new JSONArray();
                for (int i = 0; i < events.length(); i++) {
                    mEvents.put(events.get(i));
                }
                return ok(new JSONObject().put("stored", events.length()));
            case "consumer_data/handle_user_details":
                return ok(new JSONObject().put("first_name", consumer.optString("first_name"))
                        .put("last_name", consumer.optString("last_name"))
                        .put("image_url", consumer.optString("image_url"))
                        .put("points", consumer.optInt("points")));
            case "consumer_data/integration":
                if (!"steps".equals(inner.optString("method"))) {
                    return status(2);
                }
                return ok(new JSONObject().put("steps", orEmpty(consumer.optJSONObject("steps"))));
            case "/get_user_coupons":
                return ok(coupons(consumer));
            case "transactions/vcurrency_purchase":
                return redeem(consumer, inner.optString("couponset"));
            case "wallet/sharing_info":
                JSONObject sharing = mSharings.optJSONObject(inner.optString("sharing_id"));
                if (sharing == null) {
                    return status(4);
                }
                return ok(new JSONObject().put("status", sharing.optString("status"))
                        .put("modal_text", sharing.optString("modal_text")));
            case "wallet/sharing_response":
                return respondToSharing(token, consumer, inner.optString("sharing_id"), inner.optBoolean("accept"));
            default:
                return status(2);
        }
    }

    /* Status 4: unknown couponset; 3: not buyable; 5: too few points; else the new coupon. */
    private JSONObject redeem(JSONObject consumer, String couponsetUuid) throws JSONException {
        JSONObject couponset = null;
        for (int i = 0; i < mCouponsets.length() && couponset == null; i++) {
            JSONObject candidate = mCouponsets.optJSONObject(i);
            if (candidate != null && couponsetUuid.equals(candidate.optString("uuid"))) {
                couponset = candidate;
            }
        }
        if (couponset == null) {
            return status(4);
        }
        if (!couponset.optBoolean("buyable")) {
            return status(3);
        }
        int points = couponset.optInt("points");
        if (consumer.optInt("points") < points) {
            return status(5);
        }
        consumer.put("points", consumer.optInt("points") - points);
        JSONObject coupon = new JSONObject()
                .put("coupon", String.format("%08X", mRandom.nextInt()))
                .put("couponset_uuid", couponsetUuid)
                .put("status", 1)
                .put("discount", couponset.optString("discount"))
                .put("name", couponset.optString("name"));
        coupons(consumer).put(coupon);
        return ok(coupon);
    }

    /* Only a pending sharing can be answered; accepting moves its coupon from the sender to the caller. */
    private JSONObject respondToSharing(String token, JSONObject consumer, String sharingId, boolean accept)
            throws JSONException {
        JSONObject sharing = mSharings.optJSONObject(sharingId);
        if (sharing == null || !"pending".equals(sharing.optString("status"))) {
            return status(4);
        }
        if (accept) {
            JSONObject coupon = sharing.optJSONObject("coupon");
            JSONObject owner = mConsumers.optJSONObject(sharing.optString("owner"));
            if (owner != null && coupon != null) {
                JSONArray ownerCoupons = coupons(owner);
                for (int i = ownerCoupons.length() - 1; i >= 0; i--) {
                    JSONObject c = ownerCoupons.optJSONObject(i);
                    if (c != null && c.optString("coupon").equals(coupon.optString("coupon"))) {
                        ownerCoupons.remove(i);
                    }
                }
            }
            if (coupon != null) {
                coupons(consumer).put(coupon);
            }
            sharing.put("status", "accept");
        } else {
            sharing.put("status", "reject");
        }
        return ok(new JSONObject().put("status", sharing.optString("status")));
    }

    private static JSONArray coupons(JSONObject consumer) throws JSONException {
        if (consumer.optJSONArray("coupons") == null) {
            consumer.put("coupons", new JSONArray());
        }
        return consumer.optJSONArray("coupons");
    }

    private static JSONObject orEmpty(JSONObject object) {
        return object != null ? object : new JSONObject();
    }

    private static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("status", 1).put("result", result);
    }

    private static JSONObject status(int status) {
        return new JSONObject(Map.of("status", status));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
