/*
 * Defines the shared parameter keys used in the Map<EventParameter, Object> passed to the
 * analytics logEvent methods. Each constant is built from a string that spells its own field name,
 * and the name prefix ties it to the EventName it goes with, such as ORDER_COMPLETE_ID with
 * ORDER_COMPLETE. Nothing here links a parameter to an event or checks its value: the proxy
 * accepts any keys with any event and any Object value, turning values into text only for its
 * debug log. Backends decide the key they send; AppsFlyerAnalytics renames four order keys and
 * passes the rest under their toString() text.
 */
package com.talrolix.sdk.analytics;

/**
 * Adds no state or behaviour beyond FieldName; what tells one parameter from another is the key
 * string handed to the constructor. The value rules noted beside some constants, such as the 0/1
 * flags and the sign-in type codes, are conventions for callers only, because map values are
 * untyped Objects and no code here validates them. Pairs such as MAIL_REWARD_GET_RESOURCE_LIST and
 * MAIL_REWARD_GET_RESOURCE_AMOUNT_LIST line up only if the caller builds both lists in the same
 * order.
 */
public class EventParameter extends FieldName {
    /**
     * Public so a game can define its own parameters. A new key needs no registration, reaches the
     * proxy like any constant, and is forwarded by AppsFlyerAnalytics under its toString() text,
     * since its rename table holds only four order keys. Reusing a constant's key string creates a
     * second object with that key; whether it matches the constant in a map lookup depends on
     * FieldName's equals and hashCode.
     */
    public EventParameter(String key) {
        super(key);
    }

    //USER_REGISTER_TYPE───注册类型。
    public static final EventParameter USER_REGISTER_TYPE = new EventParameter("USER_REGISTER_TYPE");
    //USER_LOGIN_NAME──────登录用户名
    public static final EventParameter USER_LOGIN_NAME = new EventParameter("USER_LOGIN_NAME");
    //LEVEL_CHANGE_LEVEL──等级变化之后的等级
    public static final EventParameter LEVEL_CHANGE_LEVEL = new EventParameter("LEVEL_CHANGE_LEVEL");
    //VIP_CHANGE_VIP_LEVEL────变更后VIP等级
    public static final EventParameter VIP_CHANGE_VIP_LEVEL = new EventParameter("VIP_CHANGE_VIP_LEVEL");
    //TUTORIAL_CHANGE_LEVEL──新手引导进度
    public static final EventParameter TUTORIAL_CHANGE_LEVEL = new EventParameter("TUTORIAL_CHANGE_LEVEL");
    //RESOURCE_CHANGE_ID─────资源ID。
    public static final EventParameter RESOURCE_CHANGE_ID = new EventParameter("RESOURCE_CHANGE_ID");
    //RESOURCE_CHANGE_NAME────资源名称。
    public static final EventParameter RESOURCE_CHANGE_NAME = new EventParameter("RESOURCE_CHANGE_NAME");
    //RESOURCE_CHANGE_COUNT───资源数目。
    public static final EventParameter RESOURCE_CHANGE_COUNT = new EventParameter("RESOURCE_CHANGE_COUNT");
    //RESOURCE_CHANGE_BEFORE_COUNT──变动数目前的资源数目。
    public static final EventParameter RESOURCE_CHANGE_BEFORE_COUNT = new EventParameter("RESOURCE_CHANGE_BEFORE_COUNT");
    //RESOURCE_CHANGE_AFTER_COUNT──变动数目后的资源数目。
    public static final EventParameter RESOURCE_CHANGE_AFTER_COUNT = new EventParameter("RESOURCE_CHANGE_AFTER_COUNT");
    //RESOURCE_CHANGE_REASON───变动原因。
    public static final EventParameter RESOURCE_CHANGE_REASON = new EventParameter("RESOURCE_CHANGE_REASON");
    //ORDER_COMPLETE_ID───订单ID。
    public static final EventParameter ORDER_COMPLETE_ID = new EventParameter("ORDER_COMPLETE_ID");
    //ORDER_COMPLETE_AMOUNT──订单金额。
    public static final EventParameter ORDER_COMPLETE_AMOUNT = new EventParameter("ORDER_COMPLETE_AMOUNT");
    //ORDER_COMPLETE_CURRENCY──订单货币类型。
    public static final EventParameter ORDER_COMPLETE_CURRENCY = new EventParameter("ORDER_COMPLETE_CURRENCY");
    //ORDER_COMPLETE_CHANNEL──订单购买渠道。
    public static final EventParameter ORDER_COMPLETE_CHANNEL = new EventParameter("ORDER_COMPLETE_CHANNEL");
    //ORDER_COMPLETE_NAME───订单类型名称
    public static final EventParameter ORDER_COMPLETE_NAME = new EventParameter("ORDER_COMPLETE_NAME");
    //ORDER_COMPLETE_SKU_ORDER_ID───订单商品ID。
    public static final EventParameter ORDER_COMPLETE_SKU_ORDER_ID = new EventParameter("ORDER_COMPLETE_SKU_ORDER_ID");
    //ORDER_COMPLETE_SKU_ID───订单购买物ID
    public static final EventParameter ORDER_COMPLETE_SKU_ID = new EventParameter("ORDER_COMPLETE_SKU_ID");
    //STORE_BUY_ITEM_ID──────物品ID
    public static final EventParameter STORE_BUY_ITEM_ID = new EventParameter("STORE_BUY_ITEM_ID");
    //STORE_BUY_ITEM_NAME────物品名称
    public static final EventParameter STORE_BUY_ITEM_NAME = new EventParameter("STORE_BUY_ITEM_NAME");
    //STORE_BUY_PRICE────购买物品价格。
    public static final EventParameter STORE_BUY_PRICE = new EventParameter("STORE_BUY_PRICE");
    //STORE_BUY_RESOURCE_ID──使用资源的ID
    public static final EventParameter STORE_BUY_RESOURCE_ID = new EventParameter("STORE_BUY_RESOURCE_ID");
    //SIGN_IN_DAY───────签到天数（大于0小于30）。
    public static final EventParameter SIGN_IN_DAY = new EventParameter("SIGN_IN_DAY");
    //SIGN_IN_TOTAL────累计签到天数。
    public static final EventParameter SIGN_IN_TOTAL = new EventParameter("SIGN_IN_TOTAL");
    //SIGN_IN_TYPE─────签到类型（1=每月签到，2=积累签到）。
    public static final EventParameter SIGN_IN_TYPE = new EventParameter("SIGN_IN_TYPE");
    //SIGN_IN_DATE_BACK───是否补签（0=否，1=是）。
    public static final EventParameter SIGN_IN_DATE_BACK = new EventParameter("SIGN_IN_DATE_BACK");
    //HERO_RECRUIT_TYPE───英雄招募类型。
    public static final EventParameter HERO_RECRUIT_TYPE = new EventParameter("HERO_RECRUIT_TYPE");
    //HERO_RECRUIT_CARD_ID───英雄招募ID。
    public static final EventParameter HERO_RECRUIT_CARD_ID = new EventParameter("HERO_RECRUIT_CARD_ID");
    //HERO_RECRUIT_RESOURCE_ID─使用的资源ID。
    public static final EventParameter HERO_RECRUIT_RESOURCE_ID = new EventParameter("HERO_RECRUIT_RESOURCE_ID");
    //HERO_RECRUIT_PRICE──招募价格。
    public static final EventParameter HERO_RECRUIT_PRICE = new EventParameter("HERO_RECRUIT_PRICE");
    //HERO_CONVERSION_BEFORE──转化前英雄数目（根据英雄ID分类）。
    public static final EventParameter HERO_CONVERSION_BEFORE = new EventParameter("HERO_CONVERSION_BEFORE");
    //HERO_CONVERSION_AFTER───转化后英雄数目（根据英雄ID分类）。
    public static final EventParameter HERO_CONVERSION_AFTER = new EventParameter("HERO_CONVERSION_AFTER");
    //HERO_STAR_UP_HERO_ID────提升星级的英雄ID。
    public static final EventParameter HERO_STAR_UP_HERO_ID = new EventParameter("HERO_STAR_UP_HERO_ID");
    //HERO_STAR_UP_HERO_NAME──提升星级的英雄名字。
    public static final EventParameter HERO_STAR_UP_HERO_NAME = new EventParameter("HERO_STAR_UP_HERO_NAME");
    //HERO_STAR_UP_LEVEL─────提升后的星级。
    public static final EventParameter HERO_STAR_UP_LEVEL = new EventParameter("HERO_STAR_UP_LEVEL");
    //HERO_STAR_UP_HERO_POINT─提升星级英雄的战力。
    public static final EventParameter HERO_STAR_UP_HERO_POINT = new EventParameter("HERO_STAR_UP_HERO_POINT");
    //HERO_LEVEL_UP_HERO_ID───提升等级的英雄ID。
    public static final EventParameter HERO_LEVEL_UP_HERO_ID = new EventParameter("HERO_LEVEL_UP_HERO_ID");
    //HERO_LEVEL_UP_HERO_NAME───提升等级的英雄名字。
    public static final EventParameter HERO_LEVEL_UP_HERO_NAME = new EventParameter("HERO_LEVEL_UP_HERO_NAME");
    //HERO_LEVEL_UP_LEVEL───等级。
    public static final EventParameter HERO_LEVEL_UP_LEVEL = new EventParameter("HERO_LEVEL_UP_LEVEL");
    //HERO_LEVEL_UP_HERO_POINT───提升等级后英雄的战力。
    public static final EventParameter HERO_LEVEL_UP_HERO_POINT = new EventParameter("HERO_LEVEL_UP_HERO_POINT");
    //HERO_EQUIPMENT_WEAR_HERO_ID─装备的英雄ID。
    public static final EventParameter HERO_EQUIPMENT_WEAR_HERO_ID = new EventParameter("HERO_EQUIPMENT_WEAR_HERO_ID");
    //HERO_EQUIPMENT_WEAR_HERO_NAME───装备的英雄名字。
    public static final EventParameter HERO_EQUIPMENT_WEAR_HERO_NAME = new EventParameter("HERO_EQUIPMENT_WEAR_HERO_NAME");
    //HERO_EQUIPMENT_WEAR_HERO_EQUIPMENT_LIST────卸下的英雄装备列表。
    public static final EventParameter HERO_EQUIPMENT_WEAR_HERO_EQUIPMENT_LIST = new EventParameter("HERO_EQUIPMENT_WEAR_HERO_EQUIPMENT_LIST");
    //HERO_EQUIPMENT_WEAR_HERO_EQUIPMENT_STAR_LIST──穿戴的英雄装备星级列表。
    public static final EventParameter HERO_EQUIPMENT_WEAR_HERO_EQUIPMENT_STAR_LIST = new EventParameter("HERO_EQUIPMENT_WEAR_HERO_EQUIPMENT_STAR_LIST");
    //GAME_START_MATCH_TIME───匹配时间。
    public static final EventParameter GAME_START_MATCH_TIME = new EventParameter("GAME_START_MATCH_TIME");
    //GAME_START_TYPE───游戏类型。
    public static final EventParameter GAME_START_TYPE = new EventParameter("GAME_START_TYPE");
    //GAME_START_PLAYER_NAME─玩家名称。
    public static final EventParameter GAME_START_PLAYER_NAME = new EventParameter("GAME_START_PLAYER_NAME");
    //GAME_START_PLAYER_LEVEL─角色等级。
    public static final EventParameter GAME_START_PLAYER_LEVEL = new EventParameter("GAME_START_PLAYER_LEVEL");
    //GAME_START_TRIGGER───触发开始游戏的资源ID（如果不需要资源则不填）。
    public static final EventParameter GAME_START_TRIGGER = new EventParameter("GAME_START_TRIGGER");
    //GAME_START_RESOURCE_AMOUNT──触发游戏资源的数量。
    public static final EventParameter GAME_START_RESOURCE_AMOUNT = new EventParameter("GAME_START_RESOURCE_AMOUNT");
    //GAME_END_MATCH_TIME───匹配时间。
    public static final EventParameter GAME_END_MATCH_TIME = new EventParameter("GAME_END_MATCH_TIME");
    //GAME_END_TYPE─────游戏类别。
    public static final EventParameter GAME_END_TYPE = new EventParameter("GAME_END_TYPE");
    //GAME_END_PLAYER_NAME───玩家名称。
    public static final EventParameter GAME_END_PLAYER_NAME = new EventParameter("GAME_END_PLAYER_NAME");
    //GAME_END_PLAYER_LEVEL───角色等级。
    public static final EventParameter GAME_END_PLAYER_LEVEL = new EventParameter("GAME_END_PLAYER_LEVEL");
    //GAME_END_TRIGGER─游戏开始消耗的资源ID（如果不需要资源则不填）。
    public static final EventParameter GAME_END_TRIGGER = new EventParameter("GAME_END_TRIGGER");
    //GAME_END_RESOURCE_AMOUNT─触发游戏的资源数量（如果不需要资源ID则不需要）。
    public static final EventParameter GAME_END_RESOURCE_AMOUNT = new EventParameter("GAME_END_RESOURCE_AMOUNT");
    //GAME_END_IS_WIN────游戏是否胜利（0=否，1=是）。
    public static final EventParameter GAME_END_IS_WIN = new EventParameter("GAME_END_IS_WIN");
    //GAME_END_DURATION───游戏时长。
    public static final EventParameter GAME_END_DURATION = new EventParameter("GAME_END_DURATION");
    //GAME_END_RESOURCE_CHANGE──游戏获得的资源列表信息。
    public static final EventParameter GAME_END_RESOURCE_CHANGE = new EventParameter("GAME_END_RESOURCE_CHANGE");
    //MISSION_COMPLETE_ID───任务ID。
    public static final EventParameter MISSION_COMPLETE_ID = new EventParameter("MISSION_COMPLETE_ID");
    //MISSION_COMPLETE_TYPE──任务类型（日常/成就/主线）。
    public static final EventParameter MISSION_COMPLETE_TYPE = new EventParameter("MISSION_COMPLETE_TYPE");
    //MISSION_COMPLETE_NAME───任务名称。
    public static final EventParameter MISSION_COMPLETE_NAME = new EventParameter("MISSION_COMPLETE_NAME");
    //MAIL_WATCH_ID─────邮件Id。
    public static final EventParameter MAIL_WATCH_ID = new EventParameter("MAIL_WATCH_ID");
    //MAIL_WATCH_TITLE────标题。
    public static final EventParameter MAIL_WATCH_TITLE = new EventParameter("MAIL_WATCH_TITLE");
    //MAIL_REWARD_GET_MAIL_ID─邮件Id。
    public static final EventParameter MAIL_REWARD_GET_MAIL_ID = new EventParameter("MAIL_REWARD_GET_MAIL_ID");
    //MAIL_REWARD_GET_MAIL_TITLE──标题。
    public static final EventParameter MAIL_REWARD_GET_MAIL_TITLE = new EventParameter("MAIL_REWARD_GET_MAIL_TITLE");
    //MAIL_REWARD_GET_RESOURCE_LIST────物品id列表。
    public static final EventParameter MAIL_REWARD_GET_RESOURCE_LIST = new EventParameter("MAIL_REWARD_GET_RESOURCE_LIST");
    //MAIL_REWARD_GET_RESOURCE_AMOUNT_LIST──物品数目列表。
    public static final EventParameter MAIL_REWARD_GET_RESOURCE_AMOUNT_LIST = new EventParameter("MAIL_REWARD_GET_RESOURCE_AMOUNT_LIST");
    //GUILD_APPLY_GUILD_ID──公会ID。
    public static final EventParameter GUILD_APPLY_GUILD_ID = new EventParameter("GUILD_APPLY_GUILD_ID");
    //GUILD_APPLY_GUILD_NAME───公会名称。
    public static final EventParameter GUILD_APPLY_GUILD_NAME = new EventParameter("GUILD_APPLY_GUILD_NAME");
    //GUILD_APPLY_GUILD_LEVEL───公会等级
    public static final EventParameter GUILD_APPLY_GUILD_LEVEL = new EventParameter("GUILD_APPLY_GUILD_LEVEL");
    //GUILD_APPLY_GUILD_POPULATION──公会人数。
    public static final EventParameter GUILD_APPLY_GUILD_POPULATION = new EventParameter("GUILD_APPLY_GUILD_POPULATION");
    //GUILD_JOIN_GUILD_ID──公会ID。
    public static final EventParameter GUILD_JOIN_GUILD_ID = new EventParameter("GUILD_JOIN_GUILD_ID");
    //GUILD_JOIN_GUILD_NAME──公会名字。
    public static final EventParameter GUILD_JOIN_GUILD_NAME = new EventParameter("GUILD_JOIN_GUILD_NAME");
    //GUILD_JOIN_GUILD_LEVEL──公会等级。
    public static final EventParameter GUILD_JOIN_GUILD_LEVEL = new EventParameter("GUILD_JOIN_GUILD_LEVEL");
    //GUILD_JOIN_GUILD_POPULATION──公会人数。
    public static final EventParameter GUILD_JOIN_GUILD_POPULATION = new EventParameter("GUILD_JOIN_GUILD_POPULATION");
    //GUILD_EXIT_GUILD_ID───公会ID。
    public static final EventParameter GUILD_EXIT_GUILD_ID = new EventParameter("GUILD_EXIT_GUILD_ID");
    //GUILD_EXIT_GUILD_NAME───公会名字。
    public static final EventParameter GUILD_EXIT_GUILD_NAME = new EventParameter("GUILD_EXIT_GUILD_NAME");
    //GUILD_EXIT_GUILD_LEVEL───公会等级。
    public static final EventParameter GUILD_EXIT_GUILD_LEVEL = new EventParameter("GUILD_EXIT_GUILD_LEVEL");
    //GUILD_EXIT_GUILD_POPULATION──公会人数。
    public static final EventParameter GUILD_EXIT_GUILD_POPULATION = new EventParameter("GUILD_EXIT_GUILD_POPULATION");
    //GUILD_CREATE_GUILD_ID──公会ID。
    public static final EventParameter GUILD_CREATE_GUILD_ID = new EventParameter("GUILD_CREATE_GUILD_ID");
    //GUILD_CREATE_GUILD_NAME───公会名称。
    public static final EventParameter GUILD_CREATE_GUILD_NAME = new EventParameter("GUILD_CREATE_GUILD_NAME");

}
