/*
 * Builds the JSON command messages for the chat server and hands them to a WebSocketManager. Each
 * request method sets a commandType from ChatDataResponse (the heartbeat uses the literal 11),
 * adds its own fields and sometimes the device id, then sends the message, usually with a receiver
 * for the reply. When the manager is null, those methods send nothing; uploadFile and adminLogin
 * pass straight through without that check. A JSONException is printed and the request is dropped.
 * The class keeps no state between calls.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.text.TextUtils;
import android.util.Log;

import com.talrolix.sdk.chatui.util.Constants;
import com.talrolix.sdk.chatui.websocket.IReceiveMessage;
import com.talrolix.sdk.chatui.websocket.WebSocketManager;
import com.talrolix.sdk.chatui.websocket.entity.ChatDataResponse;
import com.talrolix.sdk.chatui.websocket.inf.IUploadFIleCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRequestClient {
    private static final String TAG = "ChatRequestClient";
    /**
     * Sent as deviceType with every login.
     */
    private static final int DEVICE_TYPE = 1;

    /**
     * Role codes sent in the login message: 1 for staff, 2 for a customer.
     */
    public static final int ROLE_EMPLOYEE = 1;
    public static final int ROLE_USER = 2;

    /**
     * Default page size for history requests and for the online-user list.
     */
    public static final int COUNT = 10;

    public ChatRequestClient() {
    }

    // 登录请求
    public void login(WebSocketManager manager, int role, int languageType, String token, IReceiveMessage iReceiveMessage) {
        if (manager == null)
            return;
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("commandType", ChatDataResponse.CONTENT_TYPE_LOGIN);
            msgObj.put("languageType", languageType); // 语言类型
            msgObj.put("deviceType", DEVICE_TYPE); // 设备类型
            msgObj.put("role", role); // 角色 1.员工 2.用户
            msgObj.put("accessToken", token); // 授权Token
            // Each login carries a new random request id.
            msgObj.put("clientRequestId", UUID.randomUUID());
            if(!TextUtils.isEmpty(Constants.APP_DEVICE_ID))
                msgObj.put("customerServiceMachineCode", Constants.APP_DEVICE_ID);
            manager.sendMessage(msgObj.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 发送消息
    public void sendMessage(WebSocketManager manager, String content, int messageType, long sendTo, String clientRequestId, int messageFileId, String extraInfo, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "sendMessage");
        if (manager == null)
            return;
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("commandType", ChatDataResponse.CONTENT_TYPE_GET_SEND_MSG);
            msgObj.put("receiverUserId", sendTo); // 发送给谁
            msgObj.put("messageType", messageType); // 消息类型
            msgObj.put("clientRequestId", clientRequestId); // 客户端请求编号
            if (messageType == 1) {
                msgObj.put("messageText", content);  //发送的文本消息内容
            } else {
                msgObj.put("messageFileId", messageFileId);  //文件消息 文件Id
            }
            msgObj.put("extraInfo", extraInfo);

            if(!TextUtils.isEmpty(Constants.APP_DEVICE_ID))
                msgObj.put("customerServiceMachineCode", Constants.APP_DEVICE_ID);
            manager.sendMessage(msgObj.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 发送文件
    public void sendFile(WebSocketManager manager, int messageType, String clientRequestId, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "sendFile");
        if (manager == null)
            return;
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("commandType", ChatDataResponse.CONTENT_TYPE_GET_SEND_FILE);
            msgObj.put("clientRequestId", clientRequestId);
            msgObj.put("messageType", messageType); // 上传文件消息类型    2.图片  3.视频
            manager.sendMessage(msgObj.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 上传文件
    public void uploadFile(WebSocketManager manager, String path, String clientRequestId, String token, IUploadFIleCallback callback) {
        manager.uploadFile(path, clientRequestId, token, callback);
    }

 // 管理员登录
    public void adminLogin(WebSocketManager manager, String password, String email, IUploadFIleCallback callback) {
        manager.adminLogin(password, email, callback);
    }

    // 获取历史消息
    public void getChatHistory(WebSocketManager manager, long userId, int startIndex, int direction , String clientRequestId, IReceiveMessage iReceiveMessage) {
        getChatHistory(manager, userId, startIndex, COUNT, direction ,clientRequestId, iReceiveMessage);
    }

    // 获取历史消息
    public void getChatHistory(WebSocketManager manager, long userId, int startIndex, int size, int direction , String clientRequestId, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "getChatHistory");
        if (manager == null)
            return;
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("commandType", ChatDataResponse.CONTENT_TYPE_GET_HIS_MSG_LIST);
            msgObj.put("clientRequestId", clientRequestId);
            msgObj.put("userId", userId); // 客户的Id
            msgObj.put("startIndex", startIndex); // 历史消息起始Id
            msgObj.put("count", size); // 查询的历史消息条数
            msgObj.put("direction", direction); // 翻页方向
            manager.sendMessage(msgObj.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取搜索列表
    public void searchChatHistory(WebSocketManager manager, long userId, String searchInfo, int currentPage, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "searchChatHistory");
        if (manager == null)
            return;
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("commandType", ChatDataResponse.CONTENT_TYPE_GET_SEARCH_MSG);
            msgObj.put("clientRequestId", UUID.randomUUID());
            msgObj.put("userId", userId); // 客户的Id
            msgObj.put("searchText", searchInfo); // 搜索内容
            msgObj.put("pageIndex", currentPage); // 页码
            msgObj.put("pageSize", 1000); // 每页条数
            manager.sendMessage(msgObj.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 客户端发送心跳请求
    public void heartBeat(WebSocketManager manager) {
        Log.d(TAG, "heartBeat");
        if (manager == null)
            return;
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("commandType", 11);
            manager.sendMessage(msgObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取所有符合条件的在线用户
    public void getOnLineUsers(WebSocketManager manager, int currentPage, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "getOnLineUsers");
        if (manager == null)
            return;
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("commandType", ChatDataResponse.CONTENT_TYPE_GET_CUSTOMER_LIST);
            msgObj.put("clientRequestId", UUID.randomUUID());
            msgObj.put("pageIndex", currentPage); // 页码
            msgObj.put("pageSize", COUNT); // 每页条数
            manager.sendMessage(msgObj.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 更新消息状态为已读
    public void updateMessageStatus(WebSocketManager manager, long senderUserId, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "UpdateMessageStatus");
        if (manager == null)
            return;
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("commandType", ChatDataResponse.CONTENT_TYPE_UPDATE_MSG_STATUS);
            msgObj.put("clientRequestId", UUID.randomUUID());
            msgObj.put("messageStatus", 1); // 更新消息状态为已读 固定值为1
            msgObj.put("senderUserId", senderUserId); // 发送人Id
            msgObj.put("messageIndex", 0); // 消息Index
            manager.sendMessage(msgObj.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
