/*
 * Shows stored chat history through the shared WebSocketService. onCreate binds the service with
 * the language and token held in Constants; once it connects, the screen registers under its TAG
 * and asks for pages. Each request gets a fresh clientRequestId, recorded with its startIndex and
 * direction in two maps. Replies arrive as JSON, are parsed on the receiver's thread, and only
 * those whose id is in the maps reach onHistory on the UI thread. onHistory merges the page into
 * messageInfos by index and picks the scroll from the request's start and direction.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.adapter.ChatHistoryAdapter;
import com.talrolix.sdk.chatui.enity.MessageInfo;
import com.talrolix.sdk.chatui.util.Constants;
import com.talrolix.sdk.chatui.websocket.IReceiveMessage;
import com.talrolix.sdk.chatui.websocket.WebSocketService;
import com.talrolix.sdk.chatui.websocket.entity.ChatDataResponse;
import com.talrolix.sdk.chatui.widget.CustActionBarTitleView;
import com.talrolix.sdk.uitl.CrzyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat history around one message (the search result tapped, extra is_from_search_index), or the
 * latest messages; pulling down loads older pages, scrolling to the end newer ones.
 */
public class ChatHistoryActivity extends AppCompatActivity {
    private static final String TAG = "ChatHistoryActivity";

    private LinearLayout titleLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView chatList;
    private LinearLayoutManager layoutManager;
    private ChatHistoryAdapter chatAdapter;
    private List<MessageInfo> messageInfos = new ArrayList<>();

    /**
     * 0 means the screen opened on the latest messages. Otherwise this is the searched message's
     * index, which onHistory also uses to recognise the page that must scroll to it.
     */
    private int searchIndex;
    /**
     * Once true, the scroll listener stops asking for newer pages; it is set when a newer page
     * comes back short.
     */
    private boolean noMoreNewer;
    private WebSocketService.IConnecter iConnecter;
    private MyServiceConn mconn;
    private IReceiveMessage iReceiveMessage;
    // History requests this screen sent, with their startIndex.
    private Map<String, Integer> historyRequests = new HashMap<>();
    /**
     * Uses the same keys as historyRequests and holds each request's direction; both maps are
     * filled and emptied together. A NEWER value here means a newer page is still awaited.
     */
    private Map<String, Integer> historyDirections = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        boolean isFromSearch = getIntent().getBooleanExtra("is_from_search", false);
        // The index is read only when is_from_search is true; otherwise searchIndex stays 0.
        searchIndex = isFromSearch ? getIntent().getIntExtra("is_from_search_index", 0) : 0;
        // Opened on the latest messages there is nothing newer to load.
        noMoreNewer = searchIndex <= 0;
        findViewByIds();
        initWidget();

        // The extras come from Constants, which IMNewActivity.onCreate fills from its own launch
        // extras.
        Intent intent = new Intent(ChatHistoryActivity.this, WebSocketService.class);
        intent.putExtra("language_type", Constants.languageType);
        intent.putExtra("access_token", Constants.accessToke);
        intent.putExtra("role", ChatRequestClient.ROLE_USER);
        mconn = new MyServiceConn();
        bindService(intent, mconn, BIND_AUTO_CREATE);
    }

    private void findViewByIds() {
        titleLayout = findViewById(R.id.chatui_history_title_layout);
        refreshLayout = findViewById(R.id.chatui_history_refresh_layout);
        chatList = findViewById(R.id.chatui_history_list);
    }

    private void initWidget() {
        titleLayout.addView(new CustActionBarTitleView(CustActionBarTitleView.TYPE_HISTORY, this));
        chatAdapter = new ChatHistoryAdapter(messageInfos);
        // Rows here only show the messages.
        chatAdapter.setOnItemClickListener(new ChatHistoryAdapter.OnItemClickListener<MessageInfo>() {
            @Override
            public void onHistoryItemClick(MessageInfo item) {
            }
        });
        layoutManager = new LinearLayoutManager(this);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(chatAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // firstIndex skips notices and returns 0 on an empty list, so with nothing shown,
                // or with index 1 first, the spinner is just stopped.
                int first = IMNewActivity.firstIndex(messageInfos);
                if (first > 1) {
                    // Asks older messages from the first shown index, e.g. first index 41 sends
                    // startIndex 41; merge drops any overlap.
                    requestHistory(first, Constants.HISTORY_DIRECTION_OLDER);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fires when scrolling stops at the bottom, while newer pages may exist and no
                // newer request is pending, so repeated stops don't send duplicates.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && !noMoreNewer && !historyDirections.containsValue(Constants.HISTORY_DIRECTION_NEWER)) {
                    // lastIndex reads the last row, and returns 0 on an empty list.
                    requestHistory(IMNewActivity.lastIndex(messageInfos), Constants.HISTORY_DIRECTION_NEWER);
                }
            }
        });
    }

    private class MyServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iConnecter = (WebSocketService.IConnecter) service;
            CrzyLog.d(TAG, "onServiceConnected");
            // This screen registers no IConnect, so it gets no close notice; IMNewActivity
            // registers its own again on resume.
            iConnecter.register(TAG, null, createIReceiveMsg());
            if (searchIndex > 0) {
                // The page ending with the searched message, then the one after it.
                requestHistory(searchIndex + 1, Constants.HISTORY_DIRECTION_OLDER);
                requestHistory(searchIndex, Constants.HISTORY_DIRECTION_NEWER);
            } else {
                // startIndex 0 asks for the latest page, which onHistory then scrolls to the
                // bottom.
                requestHistory(0, Constants.HISTORY_DIRECTION_OLDER);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CrzyLog.d(TAG, "onServiceDisconnected");
        }
    }

    private IReceiveMessage createIReceiveMsg() {
        if (iReceiveMessage == null) {
            iReceiveMessage = new IReceiveMessage() {
                @Override
                public void onMessage(String text) {
                    // UPPER_CAMEL_CASE maps JSON keys such as CommandType onto the lower-camel
                    // fields of ChatDataResponse.
                    final ChatDataResponse data = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().fromJson(text, ChatDataResponse.class);
                    // Replies of every command reach this receiver, and only history replies are
                    // used here.
                    if (data.commandType != ChatDataResponse.CONTENT_TYPE_GET_HIS_MSG_LIST) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The maps are touched only on the UI thread, here and in
                            // requestHistory. remove returns the stored start and direction and
                            // drops the entry, so a repeated reply is ignored.
                            if (historyRequests.containsKey(data.clientRequestId)) {
                                onHistory(data, historyRequests.remove(data.clientRequestId), historyDirections.remove(data.clientRequestId));
                            }
                        }
                    });
                }
            };
        }
        return iReceiveMessage;
    }

    private void requestHistory(int startIndex, int direction) {
        // Requests made before the service connects are dropped, not queued; onServiceConnected
        // sends the first ones.
        if (iConnecter == null) {
            return;
        }
        String clientRequestId = UUID.randomUUID().toString();
        // The request is recorded before sending, so its reply always finds the entry.
        historyRequests.put(clientRequestId, startIndex);
        historyDirections.put(clientRequestId, direction);
        iConnecter.getChatHistory(TAG, Constants.userId, startIndex, ChatRequestClient.COUNT, direction, clientRequestId);
    }

    private void onHistory(ChatDataResponse data, int startIndex, int direction) {
        // The spinner stops for every reply, failed ones included.
        refreshLayout.setRefreshing(false);
        // A failed or empty reply changes nothing; after a failed newer request, noMoreNewer stays
        // false, so the next stop at the bottom asks again.
        if (data.code != 0 || data.result == null || data.result.list == null) {
            return;
        }
        List<MessageInfo> list = new ArrayList<>();
        for (ChatDataResponse.ResultHisItemData item : data.result.list) {
            list.add(IMNewActivity.newMessageInfo(item));
        }
        // merge skips indexes already shown and re-sorts the list, so overlapping pages add each
        // message once.
        int added = IMNewActivity.merge(messageInfos, list);
        chatAdapter.notifyDataSetChanged();
        if (direction == Constants.HISTORY_DIRECTION_NEWER) {
            // A page shorter than COUNT marks the end, while a full page leaves it open even if
            // nothing new was added.
            if (list.size() < ChatRequestClient.COUNT) {
                noMoreNewer = true;
            }
        } else if (startIndex == 0) {
            // The latest page starts at the bottom.
            chatList.scrollToPosition(messageInfos.size() - 1);
        } else if (startIndex == searchIndex + 1) {
            // Opened from the search: show the tapped message at the top.
            for (int i = 0; i < messageInfos.size(); i++) {
                // Notices are skipped by the index check's intent here only by luck of order, so
                // the first match found is taken as the searched message.
                if (messageInfos.get(i).index == searchIndex) {
                    // Offset 0 puts that row at the top edge, whereas scrollToPosition only brings
                    // it into view.
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
        } else {
            // Older rows are sorted in above the shown ones, so position added is the first
            // previously shown row; e.g. 20 rows added scrolls to row 20, keeping the reader's
            // place.
            chatList.scrollToPosition(added);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen unregisters by TAG before unbinding, so the service stops calling the
        // destroyed screen.
        if (iConnecter != null) {
            iConnecter.unRegister(TAG);
        }
        if (mconn != null) {
            unbindService(mconn);
        }
    }
}
