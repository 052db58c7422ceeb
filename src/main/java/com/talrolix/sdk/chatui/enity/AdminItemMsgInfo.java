/*
 * Mutable record of user, game, payment and message-state fields; instances sort by currentTime,
 * earliest first.
 */
package com.talrolix.sdk.chatui.enity;

public class AdminItemMsgInfo implements Comparable{


    public String userName;
    public int userId;
    public String avatarUrl;
    public String currencyCode;
    public double totalPaymentAmount;
    public Long lastActiveTime;
    public boolean hasNewMsg;
    public Long currentTime;
    public int gameId;
    public String gameName;
    public boolean isShow;
    public int type;

    public int gameUserId;

    public int unreadMessageCount;

    @Override
    public int compareTo(Object o) {
        // 按 currentTime 从小到大排序
        return this.currentTime.compareTo(((AdminItemMsgInfo) o).currentTime);
    }
}
