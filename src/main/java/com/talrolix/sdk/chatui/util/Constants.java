package com.talrolix.sdk.chatui.util;

/**
 * Values the chat screens and WebSocketService share. The IM screen sets them from its extras,
 * and the login reply sets the customer-service ones.
 */
public class Constants {
    public static int languageType;
    public static String accessToke;
    public static long userId;
    // Sent as customerServiceMachineCode when set.
    public static String APP_DEVICE_ID;
    // The chat socket's URL.
    public static String URL;
    public static String USER_AVATAR_URL;
    public static String CS_AVATAR_URL;
    public static String CUSTOM_SERVICE_NAME;

    // Paging direction of a history request: the messages before startIndex (the latest ones when
    // startIndex is 0), or the ones after it.
    public static final int HISTORY_DIRECTION_OLDER = 0;
    public static final int HISTORY_DIRECTION_NEWER = 1;
}
