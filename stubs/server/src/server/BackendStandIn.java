// Stand-in for the app's backend (not the real server, which cannot be had): plain Java on the JDK's
// HTTPS server on 127.0.0.1. It answers each call from what it receives (a token for the sign-in,
// its own certificate's public key for pinning, a verdict computed from the device details sent,
// the rules from rules.json beside it) and keeps every call so that a run can read it back.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {

    /** One call the app made: its path, its bearer token and its JSON body. */
    public static final class Call {
        public final String path;
        public final String token;
        public final JsonObject body;

        Call(String path, String token, JsonObject body) {
            this.path = path;
            this.token = token;
            this.body = body;
        }
    }

    public static final String PASSWORD = "changeit";

    /** The calls made before the sign-in: server init and the SSL key check. */
    private static final Set<String> HANDSHAKE = Set.of("callCustRefId", "sslPinning");

    private final HttpsServer server;
    private final JsonObject data;
    private final String publicKey;
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private BackendStandIn(Path keyStore, Path dataFile) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, PASSWORD.toCharArray());
        }
        String alias = store.aliases().nextElement();
        publicKey = Base64.getEncoder().encodeToString(store.getCertificate(alias).getPublicKey().getEncoded());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the backend with the build's key store (target/backend.p12) and stubs/server/rules.json,
     * and points the app at it: the native stand-in's URL getters answer app.backend.url.
     */
    public static BackendStandIn start() throws Exception {
        BackendStandIn backend = new BackendStandIn(
                Path.of(System.getProperty("app.backend.keystore", "target/backend.p12")),
                Path.of(System.getProperty("app.backend.data", "stubs/server/rules.json")));
        System.setProperty("app.backend.url", backend.url());
        return backend;
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The public key of the certificate the backend serves, as the app pins it. */
    public String publicKey() {
        return publicKey;
    }

    /** The calls received on a path, oldest first. */
    public List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) if (call.path.equals(path)) found.add(call);
        return found;
    }

    /** Forgets every token given so far: the next call with one of them is answered 401. */
    public void revokeTokens() {
        tokens.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement parsed = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
        JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        calls.add(new Call(path, token, body));
        System.out.println("[backend stand-in] " + path + " " + text);

        if (path.equals("oauth/token")) {
            answerToken(exchange, body);
        } else if (!HANDSHAKE.contains(path) && (token == null || !tokens.contains(token))) {
            send(exchange, 401, error("invalid_token"));
        } else {
            send(exchange, 200, answer(path, body));
        }
    }

    /** A token for a client that names itself and its secret; 401 otherwise. */
    private void answerToken(HttpExchange exchange, JsonObject body) throws IOException {
        if (isBlank(body, "client_id") || isBlank(body, "password")) {
            send(exchange, 401, error("invalid_client"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", 3600);
        send(exchange, 200, answer);
    }

    private JsonObject answer(String path, JsonObject body) {
        JsonObject answer = new JsonObject();
        switch (path) {
            case "callCustRefId":
            case "sslPinning":
                // The TLS key is also the key that the app wraps its session key with.
                answer.addProperty("sslPubKey", publicKey);
                answer.addProperty("publicKey", publicKey);
                break;
            case "doAffirmation":
                return verdict(body);
            case "attestation":
                answer.addProperty("safetyNetResp", attestationVerdict(body));
                break;
            case "ruleConfig":
                answer.add("ruleConfigDTO", data.getAsJsonArray("rules"));
                break;
            default:
                answer.addProperty("status", "OK");
        }
        answer.addProperty("serverCurrentTimestamp", System.currentTimeMillis());
        return answer;
    }

    /**
     * The device verdict: the root status the device reported, and "Y" for blocklisting when its
     * model or stored device id is listed in the data file.
     */
    private JsonObject verdict(JsonObject body) {
        JsonObject device = body.has("deviceDetails") && body.get("deviceDetails").isJsonObject()
                ? body.getAsJsonObject("deviceDetails") : new JsonObject();
        JsonArray blocked = data.getAsJsonArray("blockedDevices");
        boolean listed = false;
        for (JsonElement entry : blocked) {
            String id = entry.getAsString();
            listed |= id.equals(string(device, "deviceModel")) || id.equals(string(device, "storedDeviceID"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("rootStatus", string(device, "rootStatus"));
        answer.addProperty("isblacklisting", listed ? "Y" : "N");
        answer.addProperty("networkAddress", "127.0.0.1");
        answer.addProperty("serverCurrentTimestamp", System.currentTimeMillis());
        return answer;
    }

    /**
     * The decoded integrity verdict, as JSON text: a token made by the token provider for a nonce
     * meets device integrity; any other token gets no verdict.
     */
    private static String attestationVerdict(JsonObject body) {
        JsonObject verdict = new JsonObject();
        JsonArray recognition = new JsonArray();
        if (body.toString().contains("integrity:")) recognition.add("MEETS_DEVICE_INTEGRITY");
        verdict.add("deviceRecognitionVerdict", recognition);
        verdict.addProperty("timestampMillis", System.currentTimeMillis());
        return verdict.toString();
    }

    private static JsonObject error(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        return answer;
    }

    private static boolean isBlank(JsonObject body, String key) {
        return string(body, key).isEmpty();
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
