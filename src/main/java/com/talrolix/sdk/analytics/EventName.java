package com.talrolix.sdk.analytics;

/**
 * Event names are shared constants. Equality is by key (FieldName), so the backends' name maps
 * match an equal custom event too; their == checks match only these instances.
 */
public class EventName extends FieldName {
    /**
     * Public so callers can define custom events; one with a constant's key equals that constant,
     * and all pass to backends under their key string.
     */
    public EventName(String key) {
        super(key);
    }
    // 事件

    //APP_OPEN────APP打开。
    public static final EventName APP_OPEN = new EventName("APP_OPEN");
    //USER_REGISTER────用户注册。
    public static final EventName USER_REGISTER = new EventName("USER_REGISTER");
    //USER_LOGIN────用户登录。
    public static final EventName USER_LOGIN = new EventName("USER_LOGIN");
    //USER_LOGOUT────用户登出。
    public static final EventName USER_LOGOUT = new EventName("USER_LOGOUT");
    //LEVEL_CHANGE────等级改变。
    public static final EventName LEVEL_CHANGE = new EventName("LEVEL_CHANGE");
    //VIP_CHANGE────VIP等级变更变动。
    public static final EventName VIP_CHANGE = new EventName("VIP_CHANGE");
    //TUTORIAL_CHANGE─新手引导───新手引导变动。
    public static final EventName TUTORIAL_CHANGE = new EventName("TUTORIAL_CHANGE");
    //RESOURCE_CHANGE────资源变动。
    public static final EventName RESOURCE_CHANGE = new EventName("RESOURCE_CHANGE");
    //ORDER_INITIATE────下单。
    public static final EventName ORDER_INITIATE = new EventName("ORDER_INITIATE");
    //ORDER_COMPLETE────充值订单完成。
    public static final EventName ORDER_COMPLETE = new EventName("ORDER_COMPLETE");
    //STORE_BUY─────────商店购买。
    public static final EventName STORE_BUY = new EventName("STORE_BUY");
    //SIGN_IN──────────签到。
    public static final EventName SIGN_IN = new EventName("SIGN_IN");
    //HERO_RECRUIT──────英雄招募。
    public static final EventName HERO_RECRUIT = new EventName("HERO_RECRUIT");
    //HERO_CONVERSION───英雄转化。
    public static final EventName HERO_CONVERSION = new EventName("HERO_CONVERSION");
    //HERO_STAR_UP──────英雄星级提升。
    public static final EventName HERO_STAR_UP = new EventName("HERO_STAR_UP");
    //HERO_LEVEL_UP─────英雄等级提升。
    public static final EventName HERO_LEVEL_UP = new EventName("HERO_LEVEL_UP");
    //HERO_EQUIPMENT_WEAR─英雄的装备变动。
    public static final EventName HERO_EQUIPMENT_WEAR = new EventName("HERO_EQUIPMENT_WEAR");
    // GAME_START────────游戏开始。
    public static final EventName GAME_START = new EventName("GAME_START");
    //GAME_END──────────游戏结束。
    public static final EventName GAME_END = new EventName("GAME_END");
    //MISSION_COMPLETE────任务完成。
    public static final EventName MISSION_COMPLETE = new EventName("MISSION_COMPLETE");
    //MAIL_WATCH──────────邮件查看。
    public static final EventName MAIL_WATCH = new EventName("MAIL_WATCH");
    //MAIL_REWARD_GET─────领取邮件奖励。
    public static final EventName MAIL_REWARD_GET = new EventName("MAIL_REWARD_GET");
    //GUILD_APPLY─────────公会申请。
    public static final EventName GUILD_APPLY = new EventName("GUILD_APPLY");
    //GUILD_JOIN──────────公会加入。
    public static final EventName GUILD_JOIN = new EventName("GUILD_JOIN");
    //GUILD_EXIT──────────公会退出。
    public static final EventName GUILD_EXIT = new EventName("GUILD_EXIT");
    //GUILD_CREATE────────公会创建。
    public static final EventName GUILD_CREATE = new EventName("GUILD_CREATE");
}
