/*
 * Runs the live customer-service chat. onCreate copies the launch extras into fields and the
 * shared Constants, builds the list and binds WebSocketService. Replies arrive as JSON, are
 * parsed, and go to onChatData on the UI thread, which dispatches on commandType. The first
 * successful login adds the greeting, loads the latest page and sends any picture passed in
 * image_file_path; later logins fetch only the messages newer than the last one shown. Sent,
 * received and history messages all pass through merge, which keeps messageInfos unique by index
 * and in index order; the static helpers are shared with ChatHistoryActivity.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.adapter.ChatAdapter;
import com.talrolix.sdk.chatui.enity.MessageEvent;
import com.talrolix.sdk.chatui.enity.MessageInfo;
import com.talrolix.sdk.chatui.util.Constants;
import com.talrolix.sdk.chatui.websocket.IConnect;
import com.talrolix.sdk.chatui.websocket.IReceiveMessage;
import com.talrolix.sdk.chatui.websocket.WebSocketService;
import com.talrolix.sdk.chatui.websocket.entity.ChatDataResponse;
import com.talrolix.sdk.chatui.websocket.inf.IUploadFIleCallback;
import com.talrolix.sdk.chatui.widget.CustActionBarTitleView;
import com.talrolix.sdk.uitl.CrzyLog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Customer-service chat screen: binds WebSocketService, which logs in with the extras' token once
 * the socket is open, then shows the history and new messages, sends text and pictures (the
 * extras' image_file_path is sent after the first login), marks customer-service messages read
 * and opens the history search.
 */
public class IMNewActivity extends AppCompatActivity {
    private static final String TAG = "IMNewActivity";

    /**
     * The codes are used when sending and again in newMessageInfo when reading replies; any other
     * code leaves fileType null, which ChatMessageHolder shows as text.
     */
    static final int MESSAGE_TYPE_TEXT = 1; // 信息类型 文本
    static final int MESSAGE_TYPE_IMG = 2; // 信息类型 图片
    static final int MESSAGE_TYPE_VIDEO = 3; // 信息类型 视频

    private static final int REQUEST_PICK_IMAGE = 103;
    // The request code the SDK's storage permission guide asks with (MessageEvent type 2).
    private static final int REQUEST_STORAGE_PERMISSION = 169;

    private LinearLayout titleLayout;
    private CustActionBarTitleView actionBarTitleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView chatList;
    private EditText editText;
    private ChatAdapter chatAdapter;
    private List<MessageInfo> messageInfos = new ArrayList<>();

    private int languageType;
    private String accessToke;
    private long userId;
    /**
     * Sent once after the first login, then set to null, so a later login doesn't send it again.
     */
    private String imageFilePath;
    private WebSocketService.IConnecter iConnecter;
    private MyServiceConn mconn;
    private IReceiveMessage iReceiveMessage;

    /**
     * Set by the first successful login and never cleared; it makes later logins incremental and
     * is one condition of checkConnected.
     */
    private boolean loggedIn = false;
    /**
     * Lets a series of closes add a single notice; each successful login re-arms it.
     */
    private boolean closeNoticeShown = false;
    // The customer-service account, learnt from its messages; the receiver of the user's messages.
    private long csUserId = 0;
    // History requests this screen sent, and whether their page goes to the end of the list.
    private Map<String, Boolean> historyRequests = new HashMap<>();
    // Pictures waiting for their upload ticket, by clientRequestId.
    private Map<String, String> pendingImages = new HashMap<>();
    /**
     * Holds the picture waiting on the storage permission; only one is kept, and a later request
     * replaces it.
     */
    private String permissionPendingPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_new);
        Intent intent = getIntent();
        languageType = intent.getIntExtra("language_type", 0);
        accessToke = intent.getStringExtra("access_token");
        userId = intent.getLongExtra("user_id", 0);
        imageFilePath = intent.getStringExtra("image_file_path");
        // ChatHistoryActivity reads these Constants to bind the service and ask for history, so
        // they are set before any screen can be opened from here.
        Constants.languageType = languageType;
        Constants.accessToke = accessToke;
        Constants.userId = userId;
        Constants.APP_DEVICE_ID = intent.getStringExtra("sdk_client_uuid");
        Constants.USER_AVATAR_URL = intent.getStringExtra("user_avatar_url");
        Constants.URL = intent.getStringExtra("web_socket_url");
        findViewByIds();
        initWidget();

        //绑定WebSocketService服务
        Intent serviceIntent = new Intent(this, WebSocketService.class);
        serviceIntent.putExtra("language_type", languageType);
        serviceIntent.putExtra("access_token", accessToke);
        serviceIntent.putExtra("role", ChatRequestClient.ROLE_USER);
        mconn = new MyServiceConn();
        bindService(serviceIntent, mconn, BIND_AUTO_CREATE);
    }

    private void findViewByIds() {
        titleLayout = findViewById(R.id.chatui_im_title_layout);
        refreshLayout = findViewById(R.id.chatui_im_refresh_layout);
        chatList = findViewById(R.id.chatui_im_chat_list);
        editText = findViewById(R.id.chatui_im_edit_text);
    }

    private void initWidget() {
        actionBarTitleView = new CustActionBarTitleView(CustActionBarTitleView.TYPE_IM, this);
        // Width 0 with weight 1 lets the title, inserted first, take the space the other title-bar
        // views leave.
        titleLayout.addView(actionBarTitleView, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        findViewById(R.id.chatui_im_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(IMNewActivity.this, ChatHistorySearchActivity.class));
            }
        });
        findViewById(R.id.chatui_im_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendText();
            }
        });
        findViewById(R.id.chatui_im_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked item comes back as a Uri in onActivityResult, where it is copied to a
                // file.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            }
        });
        chatAdapter = new ChatAdapter(messageInfos);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.setAdapter(chatAdapter);
        // Pulling down loads the page before the first message shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // As in the history screen: firstIndex skips notices and gives 0 on an empty list,
                // so nothing is requested from index 1 or below.
                int first = firstIndex(messageInfos);
                if (first > 1) {
                    // toEnd is false so the list doesn't jump to the bottom; onHistory keeps the
                    // reader's place instead.
                    requestHistory(first, Constants.HISTORY_DIRECTION_OLDER, false);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private class MyServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iConnecter = (WebSocketService.IConnecter) service;
            CrzyLog.d(TAG, "onServiceConnected");
            // onResume registers the same pair again under the same TAG.
            iConnecter.register(TAG, iConnect, createIReceiveMsg());
            // The service logs in by itself when its socket opens; an open socket means that reply
            // is gone, so log in again for this screen.
            if (iConnecter.isConnected()) {
                iConnecter.login(TAG, ChatRequestClient.ROLE_USER, languageType, accessToke);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CrzyLog.d(TAG, "onServiceDisconnected");
        }
    }

    private IConnect iConnect = new IConnect() {
        @Override
        public void onClose() {
            // Closes reported before the next successful login add only one notice.
            if (!closeNoticeShown) {
                closeNoticeShown = true;
                addNotice(getString(R.string.connection_close_warning_msg));
            }
        }
    };

    private IReceiveMessage createIReceiveMsg() {
        if (iReceiveMessage == null) {
            iReceiveMessage = new IReceiveMessage() {
                @Override
                public void onMessage(String text) {
                    final ChatDataResponse data = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().fromJson(text, ChatDataResponse.class);
                    // UI state and the request maps are touched only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onChatData(data);
                        }
                    });
                }
            };
        }
        return iReceiveMessage;
    }

    private void onChatData(ChatDataResponse data) {
        // Replies can still arrive while the screen finishes, and these are ignored.
        if (isFinishing()) {
            return;
        }
        if (data.commandType == ChatDataResponse.CONTENT_TYPE_LOGIN) {
            onLogin(data);
        } else if (data.commandType == ChatDataResponse.CONTENT_TYPE_GET_HIS_MSG_LIST) {
            // Other screens' history replies come here too.
            if (historyRequests.containsKey(data.clientRequestId)) {
                onHistory(data, historyRequests.remove(data.clientRequestId));
            }
        } else if (data.commandType == ChatDataResponse.CONTENT_TYPE_GET_SEND_FILE) {
            // remove both finds and clears the path, so a second ticket for the same id does
            // nothing, and tickets this screen didn't ask for are ignored.
            String path = pendingImages.remove(data.clientRequestId);
            if (path != null) {
                uploadImage(data, path);
            }
        } else if (data.commandType == ChatDataResponse.CONTENT_TYPE_GET_SEND_MSG) {
            // A refused send shows the server's message; nothing is added to the list.
            if (data.code != 0 || data.result == null) {
                Toast.makeText(this, data.message, Toast.LENGTH_SHORT).show();
                return;
            }
            // A sent message is shown only from this reply, since sendText adds nothing to the
            // list itself.
            addMessages(Collections.singletonList(toMessageInfo(data.result)), true);
        } else if (data.commandType == ChatDataResponse.CONTENT_TYPE_GET_NEW_MSG) {
            if (data.result != null) {
                // New messages are marked read as they arrive while this screen is open.
                addMessages(Collections.singletonList(toMessageInfo(data.result)), true);
                markRead();
            }
        }
    }

    private void onLogin(ChatDataResponse data) {
        if (data.code != 0) {
            Toast.makeText(this, data.message, Toast.LENGTH_SHORT).show();
            return;
        }
        // A successful login re-arms the close notice for the next drop.
        closeNoticeShown = false;
        if (data.result != null) {
            // This is set before any history is requested, because newMessageInfo reads the avatar
            // when it builds each row.
            Constants.CS_AVATAR_URL = data.result.AvatarUrl;
        }
        actionBarTitleView.updateActionBarTitle(Constants.CUSTOM_SERVICE_NAME);
        if (loggedIn) {
            // Logged in again after a reconnect: fetch what came in meanwhile.
            requestHistory(lastIndex(messageInfos), Constants.HISTORY_DIRECTION_NEWER, true);
            return;
        }
        loggedIn = true;
        if (data.result != null && !TextUtils.isEmpty(data.result.HelloMessage)) {
            addNotice(data.result.HelloMessage);
        }
        // startIndex 0 towards older asks for the latest page, which is shown scrolled to the end.
        requestHistory(0, Constants.HISTORY_DIRECTION_OLDER, true);
        if (imageFilePath != null) {
            // This runs after loggedIn is set, because sendImage's checkConnected needs it.
            sendImage(imageFilePath);
            imageFilePath = null;
            // RESULT_OK is set once the picture has been handed to sendImage, whatever later
            // happens to the upload.
            setResult(RESULT_OK);
        }
    }

    private void onHistory(ChatDataResponse data, boolean toEnd) {
        refreshLayout.setRefreshing(false);
        if (data.code != 0 || data.result == null || data.result.list == null) {
            return;
        }
        List<MessageInfo> list = new ArrayList<>();
        for (ChatDataResponse.ResultHisItemData item : data.result.list) {
            list.add(toMessageInfo(item));
        }
        int added = addMessages(list, toEnd);
        // Older pages land above the shown rows; scrolling to position added keeps the first
        // previously shown row in view.
        if (!toEnd) {
            chatList.scrollToPosition(added);
        }
        // Each page, older or newer, also marks customer-service messages read.
        markRead();
    }

    private void requestHistory(int startIndex, int direction, boolean toEnd) {
        if (iConnecter == null) {
            return;
        }
        String clientRequestId = UUID.randomUUID().toString();
        // Only toEnd is stored, since it is all onHistory needs from the request.
        historyRequests.put(clientRequestId, toEnd);
        iConnecter.getChatHistory(TAG, userId, startIndex, ChatRequestClient.COUNT, direction, clientRequestId);
    }

    private void markRead() {
        // csUserId stays 0 until a customer-service message has been seen, and until then nothing
        // is marked read.
        if (iConnecter != null && csUserId != 0) {
            iConnecter.updateMessageStatus(TAG, csUserId);
        }
    }

    private boolean checkConnected() {
        // loggedIn is never cleared, so after a drop only isConnected stops sending until the
        // socket is open again.
        if (iConnecter == null || !iConnecter.isConnected() || !loggedIn) {
            Toast.makeText(this, R.string.chatui_im_not_connected, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendText() {
        String text = editText.getText().toString();
        // Whitespace-only input isn't sent, while text that is sent keeps its own spaces.
        if (TextUtils.isEmpty(text.trim()) || !checkConnected()) {
            return;
        }
        // The box is cleared at once; the message appears only when the server's send reply comes
        // back.
        editText.setText(null);
        // The receiver is csUserId, which is 0 until a customer-service message has arrived.
        iConnecter.sendMessage(TAG, text, MESSAGE_TYPE_TEXT, csUserId, UUID.randomUUID().toString(), 0, null);
    }

    /**
     * Asks for an upload ticket (commandType 3); the reply starts the upload.
     */
    private void sendImage(String path) {
        // Only a file that can't be read while the permission is missing waits; a readable file,
        // such as a copy from copyToCache, goes straight on.
        if (!new File(path).canRead() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The SDK shows its storage permission guide and asks for the permission on this screen.
            permissionPendingPath = path;
            EventBus.getDefault().post(new MessageEvent(2, this));
            return;
        }
        if (!checkConnected()) {
            return;
        }
        String clientRequestId = UUID.randomUUID().toString();
        // The path waits under the request id until onChatData takes it out with the ticket reply.
        pendingImages.put(clientRequestId, path);
        iConnecter.sendFile(TAG, MESSAGE_TYPE_IMG, clientRequestId);
    }

    private void uploadImage(final ChatDataResponse ticket, String path) {
        // A refused ticket ends this picture; its path was already removed from pendingImages.
        if (ticket.code != 0 || ticket.result == null) {
            Toast.makeText(this, R.string.chatui_im_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final String clientRequestId = ticket.clientRequestId;
        // The id and record id are copied into finals for the callback, which uses them after this
        // method returns.
        final int fileRecordId = ticket.result.fileRecordId;
        iConnecter.uploadFile(path, clientRequestId, ticket.result.token, new IUploadFIleCallback() {
            @Override
            public void onSuccess(String imgUrl) {
                CrzyLog.d(TAG, "image uploaded " + imgUrl);
                // The upload callback may run off the UI thread, so the send is posted back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // iConnecter is null after disposeImservice or onDestroy, and then a late
                        // upload sends nothing.
                        if (iConnecter != null) {
                            // A null text with the ticket's clientRequestId and fileRecordId ties
                            // the message to the uploaded file.
                            iConnecter.sendMessage(TAG, null, MESSAGE_TYPE_IMG, csUserId, clientRequestId, fileRecordId, null);
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IMNewActivity.this, R.string.chatui_im_image_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void addNotice(String text) {
        MessageInfo notice = new MessageInfo();
        notice.setType(MessageInfo.TYPE_NOTIFY);
        notice.setContent(text);
        // Unlike a message's time, a notice's time is stored already formatted, since its holder
        // never parses it.
        notice.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Sorts after the messages shown so far.
        notice.setIndex(lastIndex(messageInfos));
        messageInfos.add(notice);
        chatAdapter.notifyDataSetChanged();
        chatList.scrollToPosition(messageInfos.size() - 1);
    }

    /**
     * Adds the messages not shown yet, in index order, and returns how many were added.
     */
    private int addMessages(List<MessageInfo> list, boolean toEnd) {
        int added = merge(messageInfos, list);
        chatAdapter.notifyDataSetChanged();
        // The guard skips scrolling an empty list, which would ask for position -1.
        if (toEnd && messageInfos.size() > 0) {
            chatList.scrollToPosition(messageInfos.size() - 1);
        }
        return added;
    }

    private MessageInfo toMessageInfo(ChatDataResponse.ResultData result) {
        // Learns the customer-service account from any message it sent; a sender id of 0 keeps the
        // old value.
        if (result.role == 1 && result.senderUserId != 0) {
            csUserId = result.senderUserId;
        }
        return newMessageInfo(result.role, result.type, result.messageText, result.messageFileUrl, result.dateTime, result.index, result.senderUserName);
    }

    private MessageInfo toMessageInfo(ChatDataResponse.ResultHisItemData item) {
        if (item.role == 1 && item.senderUserId != 0) {
            csUserId = item.senderUserId;
        }
        return newMessageInfo(item);
    }

    static MessageInfo newMessageInfo(ChatDataResponse.ResultHisItemData item) {
        return newMessageInfo(item.role, item.type, item.messageText, item.messageFileUrl, item.dateTime, item.index, item.senderUserName);
    }

    // role 1 is customer service, 2 the user.
    static MessageInfo newMessageInfo(int role, int type, String text, String fileUrl, String dateTime, int index, String senderUserName) {
        MessageInfo msg = new MessageInfo();
        msg.setContent(text);
        msg.setFileUrl(fileUrl);
        // Any other type code leaves fileType null.
        if (type == MESSAGE_TYPE_TEXT) {
            msg.setFileType("text");
        } else if (type == MESSAGE_TYPE_IMG) {
            msg.setFileType("image");
        } else if (type == MESSAGE_TYPE_VIDEO) {
            msg.setFileType("video");
        }
        // Any role other than 1 is shown as the user.
        if (role == 1) {
            msg.setType(MessageInfo.TYPE_SERVICE);
            // The avatar is read from Constants when the row is built, so rows built earlier keep
            // the earlier value.
            msg.setHeader(Constants.CS_AVATAR_URL);
        } else {
            msg.setType(MessageInfo.TYPE_USER);
            msg.setHeader(Constants.USER_AVATAR_URL);
        }
        msg.setTime(dateTime);
        msg.setIndex(index);
        msg.setUserName(senderUserName);
        return msg;
    }

    /**
     * Adds to list the messages whose index it lacks and keeps it in index order (notices stay
     * after the message they followed); returns how many were added.
     */
    static int merge(List<MessageInfo> list, List<MessageInfo> add) {
        int added = 0;
        for (MessageInfo info : add) {
            boolean known = false;
            for (MessageInfo shown : list) {
                // Notices never count as known, so a message with the same index as a notice is
                // still added.
                if (shown.getType() != MessageInfo.TYPE_NOTIFY && shown.index == info.index) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                // The message is appended here and placed by the sort below.
                list.add(info);
                added++;
            }
        }
        // Collections.sort is stable, so rows with equal indexes keep their order; a notice added
        // after message 120 with index 120 stays after it.
        Collections.sort(list, new Comparator<MessageInfo>() {
            @Override
            public int compare(MessageInfo a, MessageInfo b) {
                return Integer.compare(a.index, b.index);
            }
        });
        return added;
    }

    static int firstIndex(List<MessageInfo> list) {
        for (MessageInfo info : list) {
            if (info.getType() != MessageInfo.TYPE_NOTIFY) {
                // This returns the first message's index and skips notices; it is 0 when no
                // message is shown.
                return info.index;
            }
        }
        return 0;
    }

    static int lastIndex(List<MessageInfo> list) {
        // Unlike firstIndex, this reads the last row even if it is a notice, whose index copies
        // the message before it; an empty list gives 0.
        return list.isEmpty() ? 0 : list.get(list.size() - 1).index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a Uri are ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyToCache(data.getData());
            if (path != null) {
                sendImage(path);
            }
        }
    }

    // The picked picture is copied into the cache, so it is uploaded from a plain file.
    private String copyToCache(Uri uri) {
        // The name carries the current milliseconds, so successive picks get their own copy.
        File file = new File(getCacheDir(), "chat_image_" + System.currentTimeMillis());
        // try-with-resources closes both streams, including on failure.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            // Copies 8 KB at a time until read reports the end with -1.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return file.getPath();
        } catch (IOException e) {
            CrzyLog.e(TAG, "copyToCache", e);
            Toast.makeText(this, R.string.chatui_im_image_failed, Toast.LENGTH_SHORT).show();
            // null tells onActivityResult to send nothing.
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes don't come from the permission guide.
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            return;
        }
        // Closes the SDK's permission guide.
        EventBus.getDefault().post(new MessageEvent(3, this));
        // The path is taken and cleared first, because sendImage may store it again if the file
        // still can't be read.
        String path = permissionPendingPath;
        permissionPendingPath = null;
        // An empty grantResults means the request was interrupted and is treated as a denial.
        if (path != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendImage(path);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The history screens register without an IConnect; take the socket's close notice back.
        if (iConnecter != null) {
            // On the first resume iConnecter is still null, because binding is asynchronous, and
            // onServiceConnected registers instead.
            iConnecter.register(TAG, iConnect, createIReceiveMsg());
        }
    }

    /**
     * Closes the chat: leaves the service, closes its socket and finishes the screen.
     */
    public void disposeImservice() {
        CrzyLog.d(TAG, "disposeImservice");
        if (iConnecter != null) {
            iConnecter.unRegister(TAG);
            iConnecter.disposal();
            // Setting these to null makes onDestroy, which follows finish, skip unregistering and
            // unbinding again.
            iConnecter = null;
        }
        if (mconn != null) {
            unbindService(mconn);
            mconn = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After disposeImservice both fields are already null, so nothing is done twice.
        if (iConnecter != null) {
            iConnecter.unRegister(TAG);
            iConnecter = null;
        }
        if (mconn != null) {
            unbindService(mconn);
            mconn = null;
        }
    }
}
