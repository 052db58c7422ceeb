/*
 * Lets the user search past chat messages and open a chosen match in ChatHistoryActivity. onCreate
 * builds the result list and binds WebSocketService, passing the language, token and user role;
 * once the binder arrives, one receiver is registered under TAG. Text typed in the action-bar
 * CustSearchView goes through goSearchx, which hides the keyboard, starts a timeout and, one
 * second later, asks the connector for matches. Search replies become MessageInfo rows on the UI
 * thread, which also clears loading and the progress bar. onDestroy unregisters the receiver and
 * unbinds.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.adapter.ChatHistoryAdapter;
import com.talrolix.sdk.chatui.enity.MessageInfo;
import com.talrolix.sdk.chatui.util.Constants;
import com.talrolix.sdk.chatui.websocket.IReceiveMessage;
import com.talrolix.sdk.chatui.websocket.WebSocketService;
import com.talrolix.sdk.chatui.websocket.entity.ChatDataResponse;
import com.talrolix.sdk.chatui.widget.CustSearchView;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChatHistorySearchActivity extends AppCompatActivity {
    private static final String TAG = "ChatHisSearchActivity";
    private RecyclerView chatList;
    private TextView textNoHistoryData;
    private ChatHistoryAdapter chatAdapter;
    private List<MessageInfo> messageInfos;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * Set when a search request is actually sent and cleared when its reply is handled; goSearchx
     * ignores new searches while it is true.
     */
    private boolean loading = false;
    private InputMethodManager manager;

    /**
     * Codes for the type field of each search result item; any other value leaves the row's file
     * type unset.
     */
    private static final int MESSAGE_TYPE_TEXT = 1; // 信息类型 文本
    private static final int MESSAGE_TYPE_IMG = 2; // 信息类型 图片
    private static final int MESSAGE_TYPE_VIDEO = 3; // 信息类型 视频

    private int languageType;
    private String accessToke;
    private long userId;
    /**
     * Stays null until onServiceConnected runs; while it is null, searchHistoryChatData sends
     * nothing.
     */
    private WebSocketService.IConnecter iConnecter;
    private MyServiceConn mconn;
    /**
     * Built once, so every registration with the service hands over the same receiver instance.
     */
    private IReceiveMessage iReceiveMessage;
    // Runs the search timeout; a new search drops the timeout of the one before.
    private final Handler timeoutHandler = new Handler();

    private static final long GET_HIS_DATA_TIMEOUT = 5 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history_search);
        findViewByIds();
        initWidget();

        // Read before binding so the bind intent can carry the language and token.
        languageType = Constants.languageType;
        accessToke = Constants.accessToke;
        userId = Constants.userId;

        //绑定WebSocketService服务
        Intent intent = new Intent(ChatHistorySearchActivity.this, WebSocketService.class);
        intent.putExtra("language_type", languageType);
        intent.putExtra("access_token", accessToke);
        intent.putExtra("role", ChatRequestClient.ROLE_USER);

        mconn = new MyServiceConn();
        // BIND_AUTO_CREATE starts the service if needed; the connector arrives later through
        // MyServiceConn, not during this call.
        bindService(intent, mconn, BIND_AUTO_CREATE);
    }

    /**
     * Builds the receiver lazily on first use and returns the cached one after that.
     */
    private IReceiveMessage createIReceiveMsg() {
        if (iReceiveMessage == null) {
            iReceiveMessage = new IReceiveMessage() {
                @Override
                public void onMessage(String text) {
                    Log.d(TAG, "onMessage text = " + text);
                    // The UPPER_CAMEL_CASE policy maps Java fields to capitalised JSON keys, so
                    // the field commandType reads the key CommandType.
                    final ChatDataResponse chatDataResponse = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().fromJson(text, ChatDataResponse.class);
                    // Replies of any other command type are ignored by this screen.
                    if (chatDataResponse.commandType == ChatDataResponse.CONTENT_TYPE_GET_SEARCH_MSG) {
                        // The adapter and views are touched here, so the work is moved onto the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                // A missing result or an empty list clears rows from an earlier
                                // search and shows the no-data text instead.
                                if (chatDataResponse.result == null || chatDataResponse.result.list.size() == 0) {
                                    chatAdapter.clear();
                                    textNoHistoryData.setVisibility(View.VISIBLE);
                                    return;
                                }
                                List<ChatDataResponse.ResultHisItemData> list = chatDataResponse.result.list;
                                List<MessageInfo> msgList = new ArrayList<>();
                                for (ChatDataResponse.ResultHisItemData item : list) {
                                    MessageInfo msg = new MessageInfo();
                                    msg.setContent(item.messageText);
                                    // For example, an item with type 2 gets the file type "image".
                                    if (item.type == MESSAGE_TYPE_TEXT) {
                                        msg.setFileType("text");
                                    } else if (item.type == MESSAGE_TYPE_IMG) {
                                        msg.setFileType("image");
                                    } else if (item.type == MESSAGE_TYPE_VIDEO) {
                                        msg.setFileType("video");
                                    }
                                    // Role 1 is drawn as the service side and role 2 as the user,
                                    // the same numbers as ChatRequestClient's ROLE_EMPLOYEE and
                                    // ROLE_USER; any other role leaves the type and avatar unset.
                                    if (item.role == 1) {
                                        msg.setType(MessageInfo.TYPE_SERVICE);
                                        msg.setHeader(Constants.CS_AVATAR_URL);
                                    } else if (item.role == 2) {
                                        msg.setType(MessageInfo.TYPE_USER);
                                        msg.setHeader(Constants.USER_AVATAR_URL);
                                    }
                                    msg.setTime(item.dateTime);
                                    // The index is what a click later passes on to
                                    // ChatHistoryActivity.
                                    msg.setIndex(item.index);
                                    msg.setUserName(item.senderUserName);
                                    msgList.add(msg);
                                }
                                // New matches replace what an earlier search left: the adapter's
                                // addAll empties its list before copying them in.
                                chatAdapter.addAll(msgList);
                            }
                        });
                    }
                }
            };
        }
        return iReceiveMessage;
    }

    /**
     * Receives the bind result and registers this screen's receiver with the service.
     */
    private class MyServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's binder to implement WebSocketService.IConnecter.
            iConnecter = (WebSocketService.IConnecter) service;
            Log.d("WebSocketService", "onServiceConnected iConnecter = " + iConnecter.toString());
            // Registered under TAG so that onDestroy can remove the same entry with
            // unRegister(TAG).
            iConnecter.register(TAG, null, createIReceiveMsg());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("WebSocketService", "onServiceDisconnected");
        }
    }


    private void findViewByIds() {
        chatList = findViewById(R.id.chat_list);
        textNoHistoryData = findViewById(R.id.text_no_history_data);
        progressBar = findViewById(R.id.progressBar);

    }

    /**
     * Must run after findViewByIds, because it configures chatList.
     */
    private void initWidget() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");// 设置标题为空, 不让titlebar显示默认的标题了.
        }

        // The adapter is built on this list.
        messageInfos = new ArrayList<>();//创建信息列表
        chatAdapter = new ChatHistoryAdapter(messageInfos);//创建聊天适配器
        layoutManager = new LinearLayoutManager(this);//创建线性布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(ChatHistorySearchActivity.this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.search_list_divider));
        chatList.addItemDecoration(itemDecoration);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(chatAdapter);
        chatAdapter.setOnItemClickListener(onItemClickListener);
        // May be null; goSearchx checks it before hiding the keyboard.
        manager = (InputMethodManager) (this.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE));

    }

    /**
     * Opens the full history at the clicked message's index, returns result code 2 to the caller
     * and closes the search screen.
     */
    private ChatHistoryAdapter.OnItemClickListener onItemClickListener = new ChatHistoryAdapter.OnItemClickListener<MessageInfo>() {
        @Override
        public void onHistoryItemClick(MessageInfo entity) {
            Intent intent = new Intent(ChatHistorySearchActivity.this, ChatHistoryActivity.class);
            intent.putExtra("is_from_search", true);
            intent.putExtra("is_from_search_index", entity.index);
            startActivity(intent);
            setResult(2, intent);
            finish();
        }
    };


    private void goSearchx(String searchText) {
        if (manager != null) {
            //隐藏软键盘
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // This runs before the empty-text check, so even an empty search hides the old no-data
        // message.
        if (textNoHistoryData != null && textNoHistoryData.getVisibility() == View.VISIBLE) {
            textNoHistoryData.setVisibility(View.GONE);
        }
        // Empty or null text stops here, before any timeout is started.
        if (TextUtils.isEmpty(searchText))
            return;
        if (loading) {
            return;
        }
        // The timeout starts now, but the request goes out about one second later, so the reply
        // really has about four seconds to arrive. An earlier search's timeout is dropped, so it
        // cannot take this search's progress bar for its own.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reply handler hides the bar, so a visible bar means no reply came in time;
                // the screen then shows an error and closes two seconds later.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(ChatHistorySearchActivity.this, "网络错误，请检查网络设置，稍后再试。", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
        }, GET_HIS_DATA_TIMEOUT);
        searchHistoryChatData(searchText);
    }

    /**
     * Sends the request after a one-second delay. If the connector is still null at that point,
     * nothing is sent and loading stays false; the bar is never shown, so the timeout finds it
     * hidden and does nothing.
     */
    private void searchHistoryChatData(final String text) {
        Log.d(TAG, "searchHistoryChatData");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (iConnecter != null) {
                    loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    // Always asks for the first page of results.
                    iConnecter.searchChatHistory(TAG, userId, text, 1);
                }
            }
        }, 1000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_share_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        CustSearchView searchView = (CustSearchView) item.getActionView();
        // Closing the search view finishes the screen, and submitting text runs goSearchx.
        searchView.setiCustSearchView(new CustSearchView.ICustSearchView() {
            @Override
            public void close() {
                finish();
            }

            @Override
            public void goSearch(String text) {
                goSearchx(text);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first, so the service no longer holds this screen's receiver once it is
        // unbound.
        if (iConnecter != null) {
            iConnecter.unRegister(TAG);
        }
        if (mconn != null) {
            unbindService(mconn);
        }
    }

}
