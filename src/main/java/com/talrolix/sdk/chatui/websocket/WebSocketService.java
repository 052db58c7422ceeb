/*
 * Keeps one chat WebSocket connection alive and passes every incoming message to the listeners
 * that clients register. A client binds with an Intent that carries the language, the token and
 * the role. It then uses the returned binder to register a listener for each account and to
 * forward chat requests; each request goes to ChatRequestClient together with the shared
 * WebSocketManager and one cached message callback. That callback records login and heartbeat
 * replies before it forwards the raw text. A connectivity receiver connects or reconnects when the
 * network comes up, and two schedulers check and send heartbeats.
 */
package com.talrolix.sdk.chatui.websocket;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.ui.activity.ChatRequestClient;
import com.talrolix.sdk.chatui.util.Constants;
import com.talrolix.sdk.chatui.websocket.entity.ChatDataResponse;
import com.talrolix.sdk.chatui.websocket.inf.IUploadFIleCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketService extends Service {

    private static final String TAG = "WebSocketService";
    /**
     * Comes from WebSocketManager.getInstance() in onCreate. dispose sets it to null, after which
     * isConnected returns false and reconnect returns at once.
     */
    private WebSocketManager webSocketManager;
    private ChatRequestClient chatRequestClient;
    private NetBroadcastReceiver receiver;
    /**
     * Listeners keyed by account. Registering the same account again replaces its earlier
     * listener.
     */
    private Map<String, IReceiveMessage> iReceiveMessageMap = new HashMap<>();
    /**
     * Only the most recently registered IConnect is kept, and it alone is told about closes.
     */
    private IConnect mIConnect;
    /**
     * Taken from the bind Intent and used when the network listener calls startConnect.
     */
    private int role;
    /**
     * Built once by createIReceiveMessage and then handed to every request.
     */
    private IReceiveMessage iReceiveMessage;
    private int languageType = 0;
    private String accessToke = "";
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledExecutorService scheduledExecutorServiceSend;
    /**
     * Millisecond time of the last login or heartbeat reply. Zero closes the gate for both
     * scheduled tasks.
     */
    private long heartBeatReceiveTime = 0;
    /**
     * In seconds. Login replaces it with the server value, but both schedules were already fixed
     * in onCreate, so only the timeout threshold follows that change.
     */
    private int heartBeatInterval = 10;
    /**
     * False until the first login reply. After that, a network-up event calls reconnectX, and each
     * later login also emits a reconnect-success message.
     */
    private boolean isReConnect = false;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("WebSocketService", "onBind");
        // getStringExtra gives null when the token extra is absent. These values are used later by
        // startConnect.
        this.languageType = intent.getIntExtra("language_type", 0);
        this.accessToke = intent.getStringExtra("access_token");
        role = intent.getIntExtra("role", 0);
        return new MyBinder();
    }

    /**
     * Binder handed to bound clients. The account arguments are used only by register and
     * unRegister; the request methods ignore them.
     */
    private class MyBinder extends Binder implements IConnecter {

        @Override
        public void register(String account, IConnect connect, IReceiveMessage receive) {
            if (iReceiveMessageMap != null) {
                iReceiveMessageMap.put(account, receive);
            }
            mIConnect = connect;
        }

        @Override
        public void unRegister(String account) {
            if (iReceiveMessageMap != null) {
                iReceiveMessageMap.remove(account);
            }
        }

        @Override
        public boolean isConnected() {
            if (webSocketManager == null) {
                return false;
            }
            return webSocketManager.isConnect();
        }

        @Override
        public void reconnect() {
            if (webSocketManager == null) {
                return;
            }
            webSocketManager.reconnectX();
        }

        @Override
        public void login(String Account, int role, int language_type, String key) {
            // The role, language and key are passed straight through, and the reply goes to the
            // shared callback, not to any per-call listener.
            chatRequestClient.login(webSocketManager, role, language_type, key, createIReceiveMessage());
        }

        @Override
        public void sendFile(String account, int messageType, String clientRequestId) {
            chatRequestClient.sendFile(webSocketManager, messageType, clientRequestId, createIReceiveMessage());
        }


        /**
         * 发送消息
         *
         * @param Account
         * @param content
         * @param messageType
         * @param sendTo
         * @param clientRequestId
         * @param messageFileId
         * @param extraInfo
         */
        @Override
        public void sendMessage(String Account, String content, int messageType, long sendTo, String clientRequestId, int messageFileId, String extraInfo) {
            chatRequestClient.sendMessage(webSocketManager, content, messageType, sendTo, clientRequestId, messageFileId, extraInfo, createIReceiveMessage());
        }

        /**
         * 获取聊天历史
         *
         * @param account
         * @param userId
         * @param startIndex
         * @param count
         * @param direction
         * @param clientRequestId
         */
        @Override
        public void getChatHistory(String account, long userId, int startIndex, int count, int direction, String clientRequestId) {
            // A negative count picks the overload that sends the default page size.
            if (count < 0) {
                chatRequestClient.getChatHistory(webSocketManager, userId, startIndex, direction, clientRequestId, createIReceiveMessage());
            } else {
                chatRequestClient.getChatHistory(webSocketManager, userId, startIndex, count, direction, clientRequestId, createIReceiveMessage());
            }

        }


        @Override
        public void searchChatHistory(String account, long id, String content, int limit) {
            // The limit argument is not forwarded; the constant 1 is passed in its place.
            chatRequestClient.searchChatHistory(webSocketManager, id, content, 1, createIReceiveMessage());
        }

        @Override
        public void uploadFile(String path, String clientRequestId, String token, IUploadFIleCallback callback) {
            // The upload result goes to the given callback, not to the shared message callback.
            chatRequestClient.uploadFile(webSocketManager, path, clientRequestId, token, callback);
        }


        /**
         * 获取在线用户列表
         *
         * @param Account
         * @param currentPage
         */
        @Override
        public void getOnLineUsers(String Account, int currentPage) {
            chatRequestClient.getOnLineUsers(webSocketManager, currentPage, createIReceiveMessage());

        }

        @Override
        public void updateMessageStatus(String account, long id) {
            chatRequestClient.updateMessageStatus(webSocketManager, id, createIReceiveMessage());

        }

        /*
         * 销毁
         */
        @Override
        public void disposal() {
            Log.d("WebSocketService", "disposal");
            // Same teardown as onDestroy, but the service and its network receiver stay in place.
            dispose();
        }


    }

    /**
     * Does nothing while connected or after dispose. On each successful connect it logs in with
     * the role, language and token taken at bind time. onClose zeroes the heartbeat time, which
     * closes both task gates, and posts message 0 so the close is reported on the handler's
     * thread.
     */
    private void startConnect(final int role) {
        Log.i(TAG, "startConnect");
        if (webSocketManager != null && webSocketManager.isConnect() == false) {
            webSocketManager.init(Constants.URL, new IWebscoketConnect() {
                @Override
                public void onConnectSuccess(boolean isReconnect) {
                    Log.d("WebSocketService", "onConnectSuccess isReconnect = " + isReconnect);
                    chatRequestClient.login(webSocketManager, role, languageType, accessToke, createIReceiveMessage());
                }

                @Override
                public void onClose() {
                    heartBeatReceiveTime = 0;
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }

    /**
     * Uses the looper of the thread that constructed the service. When no IConnect is registered,
     * it shows a toast instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mIConnect != null) {
                mIConnect.onClose();
            } else {
                Toast.makeText(WebSocketService.this, getResources().getString(R.string.connection_close_warning_msg), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("WebSocketService", "onCreate");
        chatRequestClient = new ChatRequestClient();
        webSocketManager = WebSocketManager.getInstance();
        receiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
        receiver.setNetConnectedListener(new NetBroadcastReceiver.NetConnectedListener() {
            @Override
            public void netConnect(boolean isConnected) {
                if (isConnected) {
                    Log.d("WebSocketService", "net Connect isReConnect " + isReConnect);
                    // Before the first login, any existing socket is closed and a fresh init runs.
                    // After a login, reconnectX is used instead.
                    if (!isReConnect) {
                        if (webSocketManager != null) {
                            webSocketManager.close();
                        }
                        startConnect(role);
                    } else if (webSocketManager != null) {
                        webSocketManager.reconnectX();
                    }
                } else {
                    Log.d("WebSocketService", "net not Connect");
                }
            }
        });
        // Two executors, so checking and sending run independently. With the default interval of
        // 10, both first run after 20 s and then every 10 s.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorServiceSend = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // heartBeatReceiveTime stays 0 until the login reply or the first heartbeat reply,
                // and onClose resets it to 0, so this task does nothing before a login or after a
                // close until a later login or reply.
                if (heartBeatReceiveTime <= 0) {
                    Log.d("WebSocketService", "连接已彻底关闭，停止重连");
                    return;
                }
                if (!webSocketManager.isConnect()) {
                    Log.d("WebSocketService", "连接已关闭");
                    webSocketManager.reconnect();
                    return;
                }
                // Example: with an interval of 10, the threshold is 10 × 1000 × 2 = 20000 ms, so a
                // reply older than 20 s triggers a reconnect.
                if ((System.currentTimeMillis() - heartBeatReceiveTime) > heartBeatInterval * 1000L * 2L) {
                    Log.d("WebSocketService", "心跳响应超时 ,准备重连");
                    webSocketManager.reconnect();
                } else {
                    Log.d("WebSocketService", "心跳响应正常");
                }

            }
        }, heartBeatInterval * 2, heartBeatInterval, TimeUnit.SECONDS);
        scheduledExecutorServiceSend.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Same gate as the check task: heartbeats are sent only after a login or a reply
                // has been seen since the last close.
                if (heartBeatReceiveTime <= 0) {
                    Log.d("WebSocketService", "连接已彻底关闭，停止发送心跳");
                    return;
                }
                if (!webSocketManager.isConnect()) {
                    Log.d("WebSocketService", "连接已关闭，停止发送心跳");
                    webSocketManager.reconnect();
                    return;
                }
                Log.d("WebSocketService", "发送心跳 heartBeatInterval = " + heartBeatInterval);
                chatRequestClient.heartBeat(webSocketManager);
            }
        }, heartBeatInterval * 2, heartBeatInterval, TimeUnit.SECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("WebSocketService", "onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        Log.d("WebSocketService", "onDestroy");
        super.onDestroy();
        dispose();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Closes the socket before clearing the field. The isShutdown checks mean a second call skips
     * executors that are already stopped.
     */
    private void dispose() {
        Log.d("WebSocketService", "dispose");
        if (webSocketManager != null) {
            webSocketManager.close();
            webSocketManager = null;
        }
        if (scheduledExecutorService != null && scheduledExecutorService.isShutdown() == false) {
            scheduledExecutorService.shutdownNow();
        }
        if (scheduledExecutorServiceSend != null && scheduledExecutorServiceSend.isShutdown() == false) {
            scheduledExecutorServiceSend.shutdownNow();
        }
    }

    /**
     * Every request shares this one instance, so every reply, whichever request caused it, passes
     * through the same login and heartbeat handling.
     */
    private IReceiveMessage createIReceiveMessage() {
        if (iReceiveMessage != null) {
            return iReceiveMessage;
        }
        iReceiveMessage = new IReceiveMessage() {
            @Override
            public void onMessage(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.optInt("CommandType") == ChatDataResponse.CONTENT_TYPE_LOGIN) {//登录成功
                        Log.d("WebSocketService", "登录成功 isReConnect " + isReConnect);
                        JSONObject jsonResult = jsonObject.optJSONObject("Result");
                        // With no Result object the interval becomes 10. A Result without the key
                        // gives 0 from optInt, and the timeout threshold becomes 0 ms.
                        heartBeatInterval = jsonResult != null ? jsonResult.optInt("HeartbeatIntervalSecond") : 10;
                        // Stored in a static field on Constants, where other code can read it.
                        Constants.CUSTOM_SERVICE_NAME = jsonResult != null ? jsonResult.optString("CustomerServiceName") : "";
                        // A login opens the heartbeat gate, so heartbeats start without waiting for
                        // a reply that only a sent heartbeat would bring.
                        heartBeatReceiveTime = System.currentTimeMillis();
                        if (isReConnect) {
                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                jsonObject1.put("CommandType", ChatDataResponse.CONTENT_TYPE_RECONNECT_SUCCESS_STATUS);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The synthetic message passes through this same callback and reaches
                            // the listeners before the login message itself, which is forwarded
                            // only after the try block.
                            createIReceiveMessage().onMessage(jsonObject1.toString());
                        }
                        // Set once, on the first login, and never cleared.
                        if (isReConnect == false) {
                            isReConnect = true;
                        }
                    } else if (jsonObject.optInt("CommandType") == 11) {//心跳回应
                        heartBeatReceiveTime = System.currentTimeMillis();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every message, login and heartbeat replies included, goes to each registered
                // listener in HashMap iteration order, which is not defined.
                Iterator<IReceiveMessage> iterator = iReceiveMessageMap.values().iterator();
                while (iterator.hasNext()) {
                    IReceiveMessage iReceiveMessage = iterator.next();
                    iReceiveMessage.onMessage(message);
                }
            }
        };
        return iReceiveMessage;
    }

    /**
     * Contract of the binder that onBind returns. register must come before requests if a client
     * wants their replies.
     */
    public interface IConnecter {
        void register(String userId, IConnect iConnect, IReceiveMessage iReceiveMessage);

        void unRegister(String userId);

        boolean isConnected();

        void reconnect();

        void login(String Account, int role, int language_type, String key);

        void sendFile(String account, int messageType, String clientRequestId);

        void sendMessage(String Account, String content, int messageType, long sendTo, String clientRequestId, int messageFileId, String extraInfo);

        void getChatHistory(String account, long userId, int startIndex, int count, int direction, String clientRequestId);

        void searchChatHistory(String account, long id, String keyword, int limit);

        void uploadFile(String path, String clientRequestId, String token, IUploadFIleCallback callback);

        void getOnLineUsers(String Account, int currentPage);

        void updateMessageStatus(String Account, long id);

        void disposal();
    }

}
