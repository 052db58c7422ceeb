// Stand-in for the game server's customer-service chat: the WebSocket at /customerserviceapi/ws
// (one ChatSocket per connection) and its file upload over HTTP (serve: POST
// /customerserviceapi/upload, GET /customerserviceapi/file/<id>). It answers the commands
// ChatRequestClient sends (1 login, 2 history, 3 file ticket, 4 message, 6 search, 7 online users,
// 9 read, 11 heartbeat) from the conversations it keeps, and a customer-service agent answers each
// user message. The state is static, so a reconnect with the same token sees the earlier messages.
// Made by GameServer, its accounts (GameState) give the user's name and refuse revoked tokens.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ChatSocket extends WebSocketListener {

    private static final int ROLE_SERVICE = 1;
    private static final int ROLE_USER = 2;
    private static final int TYPE_TEXT = 1;
    // The agent who answers.
    private static final long SERVICE_USER_ID = 1;
    private static final String SERVICE_NAME = "Alex";
    private static final int HEARTBEAT_SECOND = 10;
    private static final int TICKET_EXPIRE_SECOND = 600;
    // History paging, as the client's Constants.HISTORY_DIRECTION_*.
    private static final int DIRECTION_NEWER = 1;

    private static final Object LOCK = new Object();
    // Conversations by the access token the login gave.
    private static final Map<String, Conversation> CONVERSATIONS = new LinkedHashMap<>();
    private static final List<ChatSocket> SESSIONS = new ArrayList<>();
    // Upload tickets by clientRequestId, and the uploaded files by FileRecordId.
    private static final Map<String, JsonObject> TICKETS = new HashMap<>();
    private static final Map<Integer, StoredFile> FILES = new HashMap<>();
    private static int lastFileId = 0;

    private final GameServer server;
    private WebSocket webSocket;
    private Conversation conversation;

    public ChatSocket(GameServer server) {
        this.server = server;
    }

    private static class Conversation {
        // The user's id, as the client names it in its history and search requests.
        long userId;
        String userName;
        long lastActiveTime;
        final List<JsonObject> messages = new ArrayList<>();
    }

    private static class StoredFile {
        final byte[] bytes;
        final String contentType;
        String url;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
        synchronized (LOCK) {
            this.webSocket = webSocket;
            SESSIONS.add(this);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            JsonObject reply = reply(0, null);
            fail(reply, 400, "not a JSON object");
            webSocket.send(reply.toString());
            return;
        }
        synchronized (LOCK) {
            handle(request);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        synchronized (LOCK) {
            SESSIONS.remove(this);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
        synchronized (LOCK) {
            SESSIONS.remove(this);
        }
    }

    private void handle(JsonObject request) {
        int command = optInt(request, "commandType", 0);
        JsonObject reply = reply(command, optString(request, "clientRequestId"));
        if (command == 1) {
            login(request, reply);
            return;
        }
        if (command == 11) {
            send(reply);
            return;
        }
        if (conversation == null) {
            fail(reply, 401, "not logged in");
            send(reply);
            return;
        }
        conversation.lastActiveTime = System.currentTimeMillis();
        switch (command) {
            case 2:
                history(request, reply);
                break;
            case 3:
                fileTicket(request, reply);
                break;
            case 4:
                message(request, reply);
                break;
            case 6:
                search(request, reply);
                break;
            case 7:
                onlineUsers(request, reply);
                break;
            case 9:
                markRead(request, reply);
                break;
            default:
                fail(reply, 400, "unknown commandType " + command);
                send(reply);
        }
    }

    private void login(JsonObject request, JsonObject reply) {
        String token = optString(request, "accessToken");
        if (token == null || token.isEmpty()) {
            fail(reply, 401, "accessToken missing");
            send(reply);
            return;
        }
        if (server != null && server.state().isRevoked(token)) {
            fail(reply, 401, "session expired");
            send(reply);
            return;
        }
        conversation = CONVERSATIONS.get(token);
        if (conversation == null) {
            conversation = new Conversation();
            CONVERSATIONS.put(token, conversation);
        }
        if (server != null) {
            conversation.userName = server.state().account(token).userName;
        }
        conversation.lastActiveTime = System.currentTimeMillis();
        JsonObject result = new JsonObject();
        result.addProperty("HelloMessage", "Hello, this is " + SERVICE_NAME + " from customer service. How can we help you?");
        result.addProperty("HeartbeatIntervalSecond", HEARTBEAT_SECOND);
        result.addProperty("CustomerServiceName", SERVICE_NAME);
        result.addProperty("UserId", conversation.userId);
        reply.add("Result", result);
        send(reply);
        // The server beats first: the client sends its own heartbeats only after it saw a beat.
        send(reply(11, null));
    }

    private void history(JsonObject request, JsonObject reply) {
        learnUserId(request);
        int start = optInt(request, "startIndex", 0);
        int count = optInt(request, "count", 10);
        List<JsonObject> messages = conversation.messages;
        List<JsonObject> page = new ArrayList<>();
        if (optInt(request, "direction", 0) == DIRECTION_NEWER) {
            for (int i = 0; i < messages.size() && page.size() < count; i++) {
                if (messages.get(i).get("Index").getAsInt() > start) {
                    page.add(messages.get(i));
                }
            }
        } else {
            // Older: the last count messages before start, or the latest ones when start is 0.
            for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
                if (start <= 0 || messages.get(i).get("Index").getAsInt() < start) {
                    page.add(0, messages.get(i));
                }
            }
        }
        reply.add("Result", listResult(page));
        send(reply);
    }

    private void fileTicket(JsonObject request, JsonObject reply) {
        String clientRequestId = optString(request, "clientRequestId");
        if (clientRequestId == null) {
            fail(reply, 400, "clientRequestId missing");
            send(reply);
            return;
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("FileRecordId", ++lastFileId);
        ticket.addProperty("Token", UUID.randomUUID().toString());
        ticket.addProperty("ExpireSecond", TICKET_EXPIRE_SECOND);
        TICKETS.put(clientRequestId, ticket);
        reply.addProperty("MessageType", optInt(request, "messageType", 0));
        reply.add("Result", ticket.deepCopy());
        send(reply);
    }

    private void message(JsonObject request, JsonObject reply) {
        int type = optInt(request, "messageType", TYPE_TEXT);
        String text = null;
        String fileUrl = null;
        if (type == TYPE_TEXT) {
            text = optString(request, "messageText");
            if (text == null || text.trim().isEmpty()) {
                fail(reply, 400, "empty message");
                send(reply);
                return;
            }
        } else {
            int fileId = optInt(request, "messageFileId", 0);
            StoredFile file = FILES.get(fileId);
            if (file == null) {
                fail(reply, 404, "file " + fileId + " not uploaded");
                send(reply);
                return;
            }
            fileUrl = file.url;
            reply.addProperty("MessageFileId", fileId);
        }
        JsonObject stored = add(conversation, ROLE_USER, type, text, fileUrl, optString(request, "extraInfo"));
        reply.addProperty("MessageType", type);
        reply.add("Result", stored.deepCopy());
        send(reply);

        // The agent's answer goes to every open connection of this conversation.
        String answer = type == TYPE_TEXT
                ? "We got your message \"" + text + "\" and will look into it."
                : "We got your picture and will look into it.";
        JsonObject push = reply(5, null);
        push.add("Result", add(conversation, ROLE_SERVICE, TYPE_TEXT, answer, null, null).deepCopy());
        for (ChatSocket session : SESSIONS) {
            if (session.conversation == conversation) {
                session.send(push);
            }
        }
    }

    private void search(JsonObject request, JsonObject reply) {
        learnUserId(request);
        String text = optString(request, "searchText");
        int pageIndex = Math.max(1, optInt(request, "pageIndex", 1));
        int pageSize = optInt(request, "pageSize", 10);
        List<JsonObject> found = new ArrayList<>();
        if (text != null && !text.isEmpty()) {
            String key = text.toLowerCase(Locale.ROOT);
            for (JsonObject message : conversation.messages) {
                String messageText = optString(message, "MessageText");
                if (messageText != null && messageText.toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(message);
                }
            }
        }
        int from = Math.min(found.size(), (pageIndex - 1) * pageSize);
        int to = Math.min(found.size(), from + pageSize);
        reply.add("Result", listResult(found.subList(from, to)));
        send(reply);
    }

    private void onlineUsers(JsonObject request, JsonObject reply) {
        int pageIndex = Math.max(1, optInt(request, "pageIndex", 1));
        int pageSize = optInt(request, "pageSize", 10);
        List<JsonObject> users = new ArrayList<>();
        List<Conversation> seen = new ArrayList<>();
        for (ChatSocket session : SESSIONS) {
            Conversation c = session.conversation;
            if (c == null || seen.contains(c)) {
                continue;
            }
            seen.add(c);
            JsonObject user = new JsonObject();
            user.addProperty("UserId", c.userId);
            user.addProperty("UserName", c.userName);
            user.addProperty("LastActiveTime", c.lastActiveTime);
            int unread = 0;
            for (JsonObject message : c.messages) {
                if (message.get("Role").getAsInt() == ROLE_USER && message.get("Status").getAsInt() == 0) {
                    unread++;
                }
            }
            user.addProperty("UnreadMessageCount", unread);
            if (!c.messages.isEmpty()) {
                JsonObject last = c.messages.get(c.messages.size() - 1);
                user.add("MessageText", last.get("MessageText"));
                user.add("Type", last.get("Type"));
                user.addProperty("LastMessageTime", Long.parseLong(last.get("DateTime").getAsString()));
            }
            users.add(user);
        }
        int from = Math.min(users.size(), (pageIndex - 1) * pageSize);
        int to = Math.min(users.size(), from + pageSize);
        reply.add("Result", listResult(users.subList(from, to)));
        send(reply);
    }

    private void markRead(JsonObject request, JsonObject reply) {
        long sender = optLong(request, "senderUserId", 0);
        int status = optInt(request, "messageStatus", 1);
        int upTo = optInt(request, "messageIndex", 0);
        int marked = 0;
        for (JsonObject message : conversation.messages) {
            // messageIndex 0 marks all of the sender's messages.
            if (message.get("SenderUserId").getAsLong() == sender && (upTo == 0 || message.get("Index").getAsInt() <= upTo)) {
                message.addProperty("Status", status);
                marked++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("SenderUserId", sender);
        result.addProperty("Status", status);
        result.addProperty("Index", marked);
        reply.add("Result", result);
        send(reply);
    }

    /**
     * The chat's HTTP side: the upload with a ticket from commandType 3, and the uploaded files.
     */
    public static MockResponse serve(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        synchronized (LOCK) {
            if (path.endsWith("/customerserviceapi/upload") && "POST".equals(request.getMethod())) {
                return upload(request, url);
            }
            if (path.startsWith("/customerserviceapi/file/") && "GET".equals(request.getMethod())) {
                StoredFile file = null;
                try {
                    file = FILES.get(Integer.parseInt(path.substring("/customerserviceapi/file/".length())));
                } catch (NumberFormatException e) {
                    // not a file id
                }
                if (file == null || file.url == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", file.contentType).setBody(new Buffer().write(file.bytes));
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse upload(RecordedRequest request, HttpUrl url) {
        JsonObject ticket = TICKETS.get(url.queryParameter("clientRequestId"));
        String token = request.getHeader("token");
        if (ticket == null || token == null || !token.equals(ticket.get("Token").getAsString())) {
            JsonObject body = reply(0, null);
            fail(body, 403, "no upload ticket for this clientRequestId and token");
            return new MockResponse().setResponseCode(403).setHeader("Content-Type", "application/json").setBody(body.toString());
        }
        TICKETS.remove(url.queryParameter("clientRequestId"));
        int fileId = ticket.get("FileRecordId").getAsInt();
        String contentType = request.getHeader("Content-Type");
        StoredFile file = new StoredFile(request.getBody().readByteArray(), contentType != null ? contentType : "application/octet-stream");
        String host = request.getHeader("Host");
        file.url = url.scheme() + "://" + (host != null ? host : url.host() + ":" + url.port()) + "/customerserviceapi/file/" + fileId;
        FILES.put(fileId, file);
        JsonObject result = new JsonObject();
        result.addProperty("Url", file.url);
        result.addProperty("FileRecordId", fileId);
        JsonObject body = reply(0, null);
        body.add("Result", result);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static JsonObject add(Conversation c, int role, int type, String text, String fileUrl, String extraInfo) {
        JsonObject message = new JsonObject();
        message.addProperty("Index", c.messages.size() + 1);
        message.addProperty("Type", type);
        message.addProperty("MessageText", text);
        message.addProperty("MessageFileUrl", fileUrl);
        message.addProperty("ExtraInfo", extraInfo);
        message.addProperty("DateTime", String.valueOf(System.currentTimeMillis()));
        message.addProperty("Role", role);
        message.addProperty("UserId", c.userId);
        message.addProperty("Status", 0);
        if (role == ROLE_SERVICE) {
            message.addProperty("SenderUserId", SERVICE_USER_ID);
            message.addProperty("SenderUserName", SERVICE_NAME);
            message.addProperty("ReceiverUserId", c.userId);
        } else {
            message.addProperty("SenderUserId", c.userId);
            message.addProperty("SenderUserName", c.userName);
            message.addProperty("ReceiverUserId", SERVICE_USER_ID);
            message.addProperty("ReceiverUserName", SERVICE_NAME);
        }
        c.messages.add(message);
        return message;
    }

    // The client names its user id in history and search requests; earlier messages take it too.
    private void learnUserId(JsonObject request) {
        long userId = optLong(request, "userId", 0);
        if (userId == 0 || conversation.userId == userId) {
            return;
        }
        conversation.userId = userId;
        for (JsonObject message : conversation.messages) {
            message.addProperty("UserId", userId);
            message.addProperty(message.get("Role").getAsInt() == ROLE_SERVICE ? "ReceiverUserId" : "SenderUserId", userId);
        }
    }

    private static JsonObject listResult(List<JsonObject> items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("List", list);
        return result;
    }

    private static JsonObject reply(int command, String clientRequestId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("CommandType", command);
        reply.addProperty("ClientRequestId", clientRequestId);
        reply.addProperty("Code", 0);
        reply.addProperty("Message", "ok");
        return reply;
    }

    private static void fail(JsonObject reply, int code, String message) {
        reply.addProperty("Code", code);
        reply.addProperty("Message", message);
    }

    private void send(JsonObject message) {
        if (webSocket != null) {
            webSocket.send(message.toString());
        }
    }

    private static String optString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int optInt(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        try {
            return value == null || value.isJsonNull() ? fallback : value.getAsInt();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static long optLong(JsonObject object, String key, long fallback) {
        JsonElement value = object.get(key);
        try {
            return value == null || value.isJsonNull() ? fallback : value.getAsLong();
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
