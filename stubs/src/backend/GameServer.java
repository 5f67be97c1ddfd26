/*
 * Stand-in for the game backend that SdkApi calls, which can't be had here: a small HTTP server on
 * this machine that speaks HttpClient's protocol (the dk/dv headers, the key from CryptoUtil.sign
 * over chn, dk and dv, DesUtil bodies wrapped as {"data": ...}, replies {"c","m","d"}) and serves
 * every route in SdkApi from what it keeps in memory.
 * Start: port=8765 limit=MINUTES version=CODE sha1=KEYSTORE_SHA1 antiAddiction=1 skipAd=0
 * audit=1 conf=stubs/ad-conf.json (the placements sent as conf.loc); every option has a default.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvivio.gsdk.net.CryptoUtil;
import com.valvivio.gsdk.utils.DesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    static final long TOKEN_TTL = 7 * 24 * 3600;

    static class User {
        final String openid;
        final long firstLogin = System.currentTimeMillis() / 1000;
        String token;
        long tokenIssued;
        boolean verified;
        JSONObject ext;
        int assetVersion;
        final Map<String, Long> playStarts = new HashMap<>();

        User(String openid) {
            this.openid = openid;
        }
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final int limitMinutes;
    private final int versionCode;
    private final String keystoreSha1;
    private final int antiAddiction;
    private final int skipAd;
    private final int audit;
    private final JSONObject loc;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final List<JSONObject> results = new CopyOnWriteArrayList<>();
    public final List<JSONObject> applies = new CopyOnWriteArrayList<>();
    public final List<String> actions = new CopyOnWriteArrayList<>();

    public GameServer(Map<String, String> options) throws Exception {
        limitMinutes = Integer.parseInt(options.getOrDefault("limit", "-1"));
        versionCode = Integer.parseInt(options.getOrDefault("version", "1"));
        keystoreSha1 = options.getOrDefault("sha1", "");
        antiAddiction = Integer.parseInt(options.getOrDefault("antiAddiction", "1"));
        skipAd = Integer.parseInt(options.getOrDefault("skipAd", "0"));
        audit = Integer.parseInt(options.getOrDefault("audit", "1"));
        String conf = options.getOrDefault("conf", "stubs/ad-conf.json");
        loc = new JSONObject(new String(Files.readAllBytes(Paths.get(conf)), StandardCharsets.UTF_8));
        int port = Integer.parseInt(options.getOrDefault("port", "0"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            options.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        options.putIfAbsent("port", "8765");
        GameServer server = new GameServer(options);
        System.out.println("GameServer listening on http://127.0.0.1:" + server.port());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/api/timestamp")) {
                send(ex, "text/plain", String.valueOf(System.currentTimeMillis() / 1000));
                return;
            }
            String key = CryptoUtil.sign(ex.getRequestHeaders().getFirst("chn"),
                    ex.getRequestHeaders().getFirst("dk"), ex.getRequestHeaders().getFirst("dv"));
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = new JSONObject(DesUtil.decrypt(new JSONObject(raw).getString("data"), key));
            JSONObject reply = new JSONObject();
            try {
                reply.put("c", 0).put("m", "ok").put("d", route(path, body));
            } catch (Refusal r) {
                reply.put("c", r.code).put("m", r.getMessage());
            }
            send(ex, "application/json", new JSONObject().put("data", DesUtil.encrypt(reply.toString(), key)).toString());
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(400, -1);
            ex.close();
        }
    }

    private void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, JSONObject body) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/api/auth/client/login_v2")) {
            String openid = body.optString("openid", body.optString("android_id", body.optString("imei")));
            boolean register = !users.containsKey(openid);
            User user = users.computeIfAbsent(openid, User::new);
            tokens.remove(user.token);
            user.token = UUID.randomUUID().toString().replace("-", "");
            user.tokenIssued = now;
            tokens.put(user.token, user);
            return userState(user, now).put("token", user.token)
                    .put("session", UUID.randomUUID().toString().replace("-", "")).put("register", register);
        }
        User user = tokens.get(body.optString("token"));
        if (path.equals("/api/auth/check_session/v2")) {
            if (user == null) {
                throw new Refusal(10002, "session expired");
            }
            return userState(user, now).put("ttl", user.tokenIssued + TOKEN_TTL - now);
        }
        if (user == null) {
            throw new Refusal(10001, "unknown token");
        }
        switch (path) {
            case "/api/user/asset/update":
                user.assetVersion = body.optBoolean("use_client_version") ? body.optInt("version") : user.assetVersion + 1;
                if (body.has("ext")) {
                    user.ext = body.getJSONObject("ext");
                }
                return new JSONObject().put("version", user.assetVersion).put("ext", user.ext);
            case "/api/stat/event":
                JSONArray data = body.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    events.add(data.getJSONObject(i).put("event_id", body.optString("event_id")));
                }
                return new JSONObject().put("count", events.size());
            case "/api/update/check_apk_update":
                return new JSONObject().put("version_code", versionCode)
                        .put("need_update", body.optInt("version_code") < versionCode);
            case "/api/client/verify":
                return new JSONObject().put("verified", keystoreSha1.equalsIgnoreCase(body.optString("keystore_sha1")));
            case "/api/effect/report_result":
                results.add(body);
                return new JSONObject().put("count", results.size());
            case "/api/effect/report_apply_result":
                applies.add(body);
                return new JSONObject().put("count", applies.size())
                        .put("server_eid", UUID.randomUUID().toString().replace("-", ""));
            case "/api/anti_addiction/real_name_verify":
                if (!body.optString("real_name").isEmpty() && body.optString("id_num").length() == 18) {
                    user.verified = true;
                }
                return new JSONObject().put("real_name_status", user.verified ? "VERIFIED" : "NOT_VERIFY");
            case "/api/anti_addiction/check_online_time":
                String play = body.optString("play_session");
                String action = body.optString("action");
                actions.add(action);
                if (action.equals("OPEN")) {
                    user.playStarts.put(play, now);
                }
                long started = user.playStarts.getOrDefault(play, now);
                if (action.equals("CLOSE")) {
                    user.playStarts.remove(play);
                }
                long minutes = (now - started) / 60;
                return new JSONObject().put("online_minutes", minutes)
                        .put("should_stop_playing", limitMinutes >= 0 && minutes >= limitMinutes ? 1 : 0);
            default:
                throw new Refusal(404, "no route " + path);
        }
    }

    private JSONObject userState(User user, long now) throws Exception {
        String hashedUid = new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(user.openid.getBytes(StandardCharsets.UTF_8))).toString(16);
        return new JSONObject()
                .put("conf", new JSONObject().put("audit_status", audit).put("loc", loc))
                .put("real_name_status", user.verified ? "VERIFIED" : "NOT_VERIFY")
                .put("anti_addiction_status", antiAddiction)
                .put("hashed_uid", hashedUid)
                .put("user_day_age", (now - user.firstLogin) / 86400)
                .put("skip_ad", skipAd);
    }
}
