/*
 * Plain data holders for a chat server reply, with no logic of their own: commandType names the
 * operation, code and message give its status, and result carries the payload. The static codes
 * supply values for commandType, running from 1 to 10 with no constant for 8, plus a negative code
 * for a dropped connection. ResultData is one flat shape holding fields for every kind of reply,
 * and its list holds per-conversation ResultHisItemData entries.
 */
package com.talrolix.sdk.chatui.websocket.entity;

import java.util.List;

public class ChatDataResponse {
    //断网
    public static int CODE_TIMEOUT = -1;
    //登录请求
    public static int CONTENT_TYPE_LOGIN = 1;
    //会话列表
    public static int CONTENT_TYPE_GET_HIS_MSG_LIST = 2;
    //上传文件支持
    public static int CONTENT_TYPE_GET_SEND_FILE = 3;
    //发送文字信息
    public static int CONTENT_TYPE_GET_SEND_MSG = 4;
    //接收信息
    public static int CONTENT_TYPE_GET_NEW_MSG = 5;
    //搜索消息
    public static int CONTENT_TYPE_GET_SEARCH_MSG = 6;
    //搜索客户
    public static int CONTENT_TYPE_GET_CUSTOMER_LIST = 7;
    //更新消息已读/待处理
    public static int CONTENT_TYPE_UPDATE_MSG_STATUS = 9;
    //客户断开重连成功
    public static int CONTENT_TYPE_RECONNECT_SUCCESS_STATUS = 10;
    public String clientRequestId;

    public int commandType;
    /**
     * Non-static inner class, so in Java code each instance needs an enclosing ChatDataResponse to
     * be created.
     */
    public class ResultData{
        public String HelloMessage;
        public int HeartbeatIntervalSecond;
        public String AvatarUrl;
        public String messageFileUrl;
        public String messageFileUrlAlias;
        public String token;
        public int fileRecordId;
        public String uploadUrl;
        public int type;
        public String messageText;
        public String extraInfo;
        public String dateTime;
        public int index;
        public int senderUserId;
        public String url;
        public int receiverUserId;
        public int expireSecond;
        public String receiverUserName;
        public int status;
        public int role;
        public String senderUserName;
        /**
         * Declared long, while the other user ids here are int.
         */
        public long UserId;
        public List<ResultHisItemData> list;
    }

    /**
     * Static nested, unlike ResultData, so it can be created without an outer instance.
     */
    public static class ResultHisItemData{
        //客户id
        public int userId;
        //客户名称
        public String userName;
        //头像
        public String avatarUrl;
        //消息的类型;type:2 文件/image信息 type:1 文字消息信息
        public int type;
        //最新消息的内容
        public String messageText;
        //消息文件地址
        public String messageFileUrl;
        //消息文件地址别名
        public String messageFileUrlAlias;
        public String dateTime;
        public int gameId;
        public String gameName;
        //客户ID
        public int gameUserId;
        public double totalPaymentAmount;
        //相关消息未读的数量
        public int unreadMessageCount;
        public int receiverUserId;
        public int senderUserId;
        public String receiverUserName;
        public String senderUserName;
        public String currencyCode;
        public String extraInfo;
        public long LastMessageTime;
        //用户状态 1:已读 2：待处理
        public int status;
        public int role; //坐席角色 1:客服 2：副管理员 3：管理员
        public long lastActiveTime;
        public int index;
    }

    public int messageType;

    public int messageFileId;
    //请求的code
    public int code;
    public String message;
    public ResultData result;
}
