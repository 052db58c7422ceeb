package com.talrolix.sdk.chatui.enity;

/**
 * One row of a chat list. type is TYPE_SERVICE, TYPE_USER or TYPE_NOTIFY; a message's time is
 * epoch milliseconds as text, a notice's time is already formatted.
 */
public class MessageInfo {
    /**
     * ChatAdapter picks the notice holder only for TYPE_NOTIFY. ChatMessageHolder puts only
     * TYPE_USER on the right, so any other value shows as customer service.
     */
    public static final int TYPE_SERVICE = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_NOTIFY = 3;

    private int type;
    private String content;
    // "text", "image" or "video"
    private String fileType;
    private String fileUrl;
    private String time;
    // Avatar URL
    private String header;
    private String userName;
    // The message's place in the conversation, as the server numbers it.
    public int index;

    /**
     * Fields start empty and type starts at 0, which matches none of the TYPE_ constants until
     * setType is called.
     */
    public MessageInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * merge and the history screens read index directly. A notice copies the last row's index so
     * it sorts right after it.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
