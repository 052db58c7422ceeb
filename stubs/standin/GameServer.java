// Stand-in for the game's server behind www./uat./dev.game-portal.example: an OkHttp
// MockWebServer on 127.0.0.1:443 with TLS from a private Conscrypt provider, answering the REST
// calls of com.talrolix.sdk.net.IMissionService under /gameflaskapi/api/v1/, the static pictures
// under /staticFile/, and the customer-service websocket /customerserviceapi/ws with its file
// upload (both handed to ChatSocket). Answers come from the request and GameState. Started by the
// tests and the start, not by the app; the JVM must map the host names to 127.0.0.1
// (-Djdk.net.hosts.file) and trust the key pair in -Djavax.net.ssl.trustStore, which is also the
// server's key store.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.conscrypt.Conscrypt;

public class GameServer {

    public static final String API = "/gameflaskapi/api/v1/";
    public static final String WEB_SOCKET_PATH = "/customerserviceapi/ws";

    private static final Logger MOCK_WEB_SERVER_LOGGER = Logger.getLogger(MockWebServer.class.getName());
    private static GameServer running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Set<String> failing = new CopyOnWriteArraySet<>();
    private volatile GameState state = new GameState();
    private MockWebServer server;

    /**
     * Starts the shared server on 127.0.0.1:443 if it is not running, and returns it. Static
     * state belongs to the class loader, so a Robolectric sandbox sees its own copy.
     */
    public static synchronized GameServer start() throws IOException {
        if (running == null) {
            GameServer gameServer = new GameServer();
            gameServer.listen(InetAddress.getByName("127.0.0.1"), 443);
            running = gameServer;
        }
        return running;
    }

    /** The server start() made, or null. */
    public static synchronized GameServer get() {
        return running;
    }

    public static synchronized void shutdown() throws IOException {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** Listens on the given address and port with TLS. */
    public void listen(InetAddress address, int port) throws IOException {
        MOCK_WEB_SERVER_LOGGER.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return GameServer.this.dispatch(request);
            }
        });
        server.useHttps(sslSocketFactory(), false);
        server.start(address, port);
    }

    public void close() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    public GameState state() {
        return state;
    }

    /** Forgets all requests and starts again from the server's starting data. */
    public void reset() {
        requests.clear();
        failing.clear();
        state = new GameState();
    }

    /** Requests received for a path (without the query), e.g. API + "AppLog/ReportLog". */
    public List<RecordedRequest> requests(String path) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** From now on requests for that path (without the query) get a 500, as a failing server answers. */
    public void fail(String path) {
        failing.add(path);
    }

    public int requestCount(String path) {
        return requests(path).size();
    }

    MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (failing.contains(path)) {
            return json(500, GameState.fail("server error"));
        }
        if (path.equals(WEB_SOCKET_PATH)) {
            return new MockResponse().withWebSocketUpgrade(new ChatSocket(this));
        }
        if (path.endsWith("/customerserviceapi/upload") || path.startsWith("/customerserviceapi/file/")) {
            return ChatSocket.serve(request);
        }
        if (path.startsWith("/customerserviceapi/")) {
            return ChatSocket.serve(request);
        }
        if (path.startsWith("/staticFile/")) {
            byte[] bytes = state.staticFile(path);
            if (bytes == null || !request.getMethod().equals("GET")) {
                return json(404, GameState.fail("no such file"));
            }
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes));
        }
        if (!path.startsWith(API)) {
            return json(404, GameState.fail("no such page"));
        }
        String endpoint = request.getMethod() + " " + path.substring(API.length());
        JsonObject body;
        try {
            body = body(request);
        } catch (RuntimeException e) {
            return json(400, GameState.fail("body is not JSON"));
        }
        String deviceUuid = request.getHeader("device-uuid");
        switch (endpoint) {
            case "GET Tool/GetDeviceUuid":
                return json(200, state.deviceUuid());
            case "POST AppLog/ReportLog":
                return json(200, state.reportLog("app", body, deviceUuid));
            case "POST AppLog/ReportFrontEndLog":
                return json(200, state.reportLog("frontEnd", body, deviceUuid));
            case "POST Account/ReportFirebaseToken":
                return json(200, state.pushToken(body, deviceUuid));
            case "POST tool/verifyAppInfo":
                return json(200, state.verifyAppInfo(body));
            default:
                break;
        }
        String token = bearer(request);
        if (token == null) {
            return json(401, error(-1, "not signed in"));
        }
        if (state.isRevoked(token)) {
            // The app's interceptor logs out and asks for a new login on a 401 carrying -2.
            return json(401, error(-2, "session expired"));
        }
        GameState.Account account = state.account(token);
        switch (endpoint) {
            case "GET account/management":
                return json(200, state.checkGuest(account));
            case "POST Account/RateAsked":
                return json(200, state.rateAsked(account, body));
            case "GET payment/channelProductId":
                return json(200, state.channelProductIds(intParam(url, "gameId"), intParam(url, "gameChannelId")));
            case "POST payment/VerifyGooglePlayIAP":
                return json(200, state.verifyPurchase("google", GameState.stringOf(body, "orderNo"), GameState.stringOf(body, "jwtToken")));
            case "POST payment/verifyHuaWeiIap":
                return json(200, state.verifyPurchase("huawei", GameState.stringOf(body, "orderNo"), GameState.stringOf(body, "purchaseToken")));
            case "GET EventMessage/ListEventMessage":
                return json(200, state.eventMessages(account, intParam(url, "gameChannel")));
            case "GET gameMessage/gameMessageList":
                return json(200, state.gameMessages(intParam(url, "gameChannel"), intParam(url, "languageType")));
            case "GET mission/missions":
                List<Integer> promoConfigIds = new ArrayList<>();
                for (String id : url.queryParameterValues("missionInAppPromoConfigIdList")) {
                    promoConfigIds.add(toInt(id));
                }
                return json(200, state.missionList(account, intParam(url, "pageIndex"), intParam(url, "pageSize"), intParam(url, "languageType"),
                        intParam(url, "gameId"), intParam(url, "gameChannelId"), url.queryParameter("currentVersion"), promoConfigIds, origin(request)));
            case "GET mission":
                return json(200, state.missionDetail(intParam(url, "missionId"), intParam(url, "languageType")));
            case "GET MissionInAppPromo/inAppPromoConfigs":
                return json(200, state.promoConfigs(intParam(url, "gameChannelId"), intParam(url, "languageType")));
            case "POST missionRating":
                return json(200, state.addRate(account, body));
            case "POST missionLikeFollow":
                return json(200, state.likeFollow(account, body));
            case "POST missionUpdateBonus/updateVersion":
                return json(200, state.updateVersion(account, body));
            case "POST MissionInAppPromo/downloadInAppPromo":
                return json(200, state.downloadPromo(account, body));
            case "POST missionShare":
                return json(200, state.addShare(account, body, origin(request)));
            case "POST mission/receivedReward":
                return json(200, state.receivedReward(account, body));
            case "POST missionReferral":
                return json(200, state.addReferral(account, body));
            default:
                return json(404, GameState.fail("no such endpoint: " + endpoint));
        }
    }

    /** The access token of "Authorization: Bearer <token>", or null when there is none. */
    private static String bearer(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String token = authorization.substring("Bearer ".length()).trim();
        // The app sends "Bearer null" while nobody is signed in.
        if (token.isEmpty() || token.equals("null")) {
            return null;
        }
        return token;
    }

    private JsonObject body(RecordedRequest request) {
        String text = request.getBody().clone().readUtf8();
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("not an object");
        }
        return element.getAsJsonObject();
    }

    /** The scheme and host the app called, for links the answers carry. */
    private static String origin(RecordedRequest request) {
        String host = request.getHeader("Host");
        if (host == null) {
            host = request.getHeader(":authority");
        }
        if (host == null) {
            host = request.getRequestUrl().host();
        }
        return "https://" + host;
    }

    private static int intParam(HttpUrl url, String name) {
        return toInt(url.queryParameter(name));
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> reply = GameState.fail(message);
        reply.put("code", code);
        return reply;
    }

    private MockResponse json(int status, Map<String, Object> reply) {
        return new MockResponse()
                .setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(reply));
    }

    /**
     * TLS from the key pair in the trust store file, on a private Conscrypt provider: a JDK TLS
     * server in the same JVM fails its handshakes once Robolectric puts Conscrypt first.
     */
    private static SSLSocketFactory sslSocketFactory() throws IOException {
        String path = System.getProperty("javax.net.ssl.trustStore", "src/test/standin/stand-in.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            context.init(keyManagerFactory.getKeyManagers(), null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS from " + path, e);
        }
    }
}
