// Stand-in for the game server's data (the state behind /gameflaskapi/api/v1/): device uuids,
// accounts by access token (guest flag, referral, rewards, red dots, bubbles), missions and their
// progress, in-app promos, game messages, channel products and received logs; purchases and apps
// it can't check are refused. Every answer is computed from the request and this state; tests
// change the state through the public members and read back what the app sent.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameState {

    /**
     * A signed-in account, known by its access token. Tests set the public fields.
     */
    public static class Account {
        public final String token;
        public final String referralCode;
        public String userName;
        public boolean guest;
        public int accountScore;
        public String countryCode = "";
        public String email = "";
        public String phone = "";
        /** Set once when this account enters someone's invitation code. */
        public String leaderReferralCode;
        /** How many accounts entered this account's invitation code. */
        public int referralCount;
        public double rewardBalance;
        public int rateAskedCount;
        /** Red dot counts sent with every event poll (event type 1); null sends none. */
        public RedDots redDots;
        final List<Bubble> bubbles = new ArrayList<>();
        final Map<String, Integer> progress = new LinkedHashMap<>();
        final List<String> claimed = new ArrayList<>();
        final List<String> doneOnce = new ArrayList<>();

        Account(String token, String referralCode, String userName) {
            this.token = token;
            this.referralCode = referralCode;
            this.userName = userName;
        }

        /** Progress count of one mission option, as the server counted it. */
        public synchronized int progress(int missionId, int missionOptionId) {
            Integer count = progress.get(missionId + "#" + missionOptionId);
            return count == null ? 0 : count;
        }

        public synchronized boolean isClaimed(int missionId, int missionOptionId) {
            return claimed.contains(missionId + "#" + missionOptionId);
        }
    }

    public static class RedDots {
        public int userInfo;
        public int gameInfo;
        public int achievementInfo;
        public int customerService;
        public int missionInfo;
        public int accountInfo;
        // The event is sent without its data.
        public boolean noData;
    }

    static class Bubble {
        final String eventId;
        final String[] titles;
        final String[] contents;
        final int gameChannel;
        final long time;

        Bubble(String eventId, String[] titles, String[] contents, int gameChannel, long time) {
            this.eventId = eventId;
            this.titles = titles;
            this.contents = contents;
            this.gameChannel = gameChannel;
            this.time = time;
        }
    }

    /**
     * One mission option. Texts are indexed by language type (0 traditional, 1 simplified, 2
     * English). Type 5 options are listed only for promo configs the app reports as not installed;
     * their option id is the promo config id.
     */
    public static class Mission {
        public int missionId;
        public int missionOptionId;
        public int missionType;
        public int targetNumber = 1;
        public double reward;
        public String currencyCode = "GOLD";
        public int gameId;
        public String[] titles = new String[]{"", "", ""};
        public String[] descriptions = new String[]{"", "", ""};
        public String content = "";
        public String url = "";
        public String followUrl = "";
        public String targetVersion = "";
        public String downloadPackageId = "";
        public String downloadUrl = "";
        public String packageId = "";
        public String merchantRemark = "";

        public Mission(int missionId, int missionOptionId, int missionType, int targetNumber, double reward, String title, String description) {
            this.missionId = missionId;
            this.missionOptionId = missionOptionId;
            this.missionType = missionType;
            this.targetNumber = targetNumber;
            this.reward = reward;
            this.titles = new String[]{title, title, title};
            this.descriptions = new String[]{description, description, description};
        }
    }

    /** An app promoted by a type 5 mission. */
    public static class Promo {
        public int missionInAppPromoConfigId;
        public int missionId;
        public String appName;
        public String packageId;
        public int gameChannelId;
        public String gameChannelName = "";
        public String[] titles;
        public String[] descriptions;

        public Promo(int missionInAppPromoConfigId, int missionId, String appName, String packageId, String title, String description) {
            this.missionInAppPromoConfigId = missionInAppPromoConfigId;
            this.missionId = missionId;
            this.appName = appName;
            this.packageId = packageId;
            this.titles = new String[]{title, title, title};
            this.descriptions = new String[]{description, description, description};
        }
    }

    /** A popup message (CubeMsg). gameLocation: "1" hall, "2" game end, "1,2" both. */
    public static class GameMessage {
        public int index;
        public int messageType;
        public int recommendGameId;
        /** 0 means every channel. */
        public int gameChannel;
        public String[] titles;
        public String[] contents;
        public String url = "";
        public String condition = "";
        public String gameLocation;
        public int firstDelayTime;
        public int coolingTime;
        public Button left;
        public Button right;

        public GameMessage(int index, int messageType, String gameLocation, String title, String content, int firstDelayTime, int coolingTime) {
            this.index = index;
            this.messageType = messageType;
            this.gameLocation = gameLocation;
            this.titles = new String[]{title, title, title};
            this.contents = new String[]{content, content, content};
            this.firstDelayTime = firstDelayTime;
            this.coolingTime = coolingTime;
        }
    }

    public static class Button {
        public int buttonType;
        public String[] texts;
        public int buttonAction;

        public Button(int buttonType, String text, int buttonAction) {
            this.buttonType = buttonType;
            this.texts = new String[]{text, text, text};
            this.buttonAction = buttonAction;
        }
    }

    /** A log the app uploaded: kind "app" (ReportLog) or "frontEnd" (ReportFrontEndLog). */
    public static class ReceivedLog {
        public final String kind;
        public final String appName;
        public final String content;
        public final String deviceUuid;

        ReceivedLog(String kind, String appName, String content, String deviceUuid) {
            this.kind = kind;
            this.appName = appName;
            this.content = content;
            this.deviceUuid = deviceUuid;
        }
    }

    public static class Rating {
        public final String token;
        public final int missionId;
        public final float rating;
        public final String version;
        public final String feedback;

        Rating(String token, int missionId, float rating, String version, String feedback) {
            this.token = token;
            this.missionId = missionId;
            this.rating = rating;
            this.version = version;
            this.feedback = feedback;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<String> revokedTokens = new ArrayList<>();
    private final List<Mission> missions = new ArrayList<>();
    private final List<Promo> promos = new ArrayList<>();
    private final List<GameMessage> gameMessages = new ArrayList<>();
    private final Map<String, String> defaultProducts = new LinkedHashMap<>();
    private final List<ReceivedLog> logs = new ArrayList<>();
    private final List<Rating> ratings = new ArrayList<>();
    private final Map<Integer, Integer> likes = new LinkedHashMap<>();
    private final Map<Integer, Integer> shares = new LinkedHashMap<>();
    private final Map<Integer, Integer> downloads = new LinkedHashMap<>();
    private final Map<String, byte[]> staticFiles = new LinkedHashMap<>();
    private int counter = 1000;

    /**
     * The server's starting data: one mission of each type (the comment mission first), a
     * referral mission with five steps, one promoted app, two popup messages, three products and
     * the pictures the missions and the share page point at.
     */
    public GameState() {
        Mission comment = new Mission(101, 1011, 1, 1, 10, "Rate the game", "Rate the game and leave a comment to earn 10 gold");
        missions.add(comment);
        Mission follow = new Mission(102, 1021, 2, 1, 5, "Follow the community", "Follow the game's community page");
        follow.followUrl = "https://www.game-portal.example/community/follow";
        missions.add(follow);
        Mission update = new Mission(103, 1031, 3, 1, 8, "Update the game", "Update to the newest version");
        update.targetVersion = "2.0.0";
        update.downloadPackageId = "com.talrolix.unity.app";
        missions.add(update);
        int[] referralTargets = {1, 3, 5, 10, 20};
        for (int i = 0; i < referralTargets.length; i++) {
            Mission referral = new Mission(104, 1041 + i, 4, referralTargets[i], 20 * (i + 1), "Invite friends", "Invite " + referralTargets[i] + " friends with your code");
            referral.content = "Share your invitation code; each friend who enters it counts";
            missions.add(referral);
        }
        Mission download = new Mission(105, 501, 5, 1, 6, "Try another game", "Download Promo Puzzle");
        download.downloadPackageId = "com.example.promo.puzzle";
        download.packageId = "com.example.promo.puzzle";
        missions.add(download);
        missions.add(new Mission(106, 1061, 6, 3, 3, "Share the game", "Share the game picture 3 times"));
        promos.add(new Promo(501, 105, "Promo Puzzle", "com.example.promo.puzzle", "Promo Puzzle", "A puzzle game from the same studio"));

        GameMessage security = new GameMessage(1, 1, "1", "Secure your account", "Bind a phone or e-mail to keep your progress", 0, 30);
        security.left = new Button(2, "Later", 0);
        security.right = new Button(1, "Bind", 4);
        gameMessages.add(security);
        GameMessage missionMsg = new GameMessage(2, 3, "2", "Missions waiting", "Finish missions to earn gold", 0, 60);
        missionMsg.right = new Button(1, "Go", 2);
        gameMessages.add(missionMsg);

        defaultProducts.put("1", "gem_60");
        defaultProducts.put("2", "gem_300");
        defaultProducts.put("3", "gem_980");

        for (int type = 1; type <= 6; type++) {
            staticFiles.put("/staticFile/mission/icon" + type + ".png", Png.solid(48, 48, MISSION_COLOURS[type - 1]));
        }
        staticFiles.put("/staticFile/game/preview00ace17969864259bc293a4eaf63d747.png", Png.solid(320, 180, 0x3366CC));
    }

    private static final int[] MISSION_COLOURS = {0xE53935, 0x1E88E5, 0x43A047, 0xFDD835, 0x8E24AA, 0xFB8C00};

    // ---- what tests set and read ----

    /** The account for this token, made on first use (not a guest). */
    public synchronized Account account(String token) {
        Account account = accounts.get(token);
        if (account == null) {
            int n = ++counter;
            account = new Account(token, referralCodeFor(n), "user" + n);
            accounts.put(token, account);
        }
        return account;
    }

    /** After this, requests with the token get 401 with code -2 (session expired). */
    public synchronized void revokeToken(String token) {
        revokedTokens.add(token);
    }

    public synchronized boolean isRevoked(String token) {
        return revokedTokens.contains(token);
    }

    public synchronized List<Mission> missions() {
        return missions;
    }

    /** The channel's products (product code to store id) the product list gives. */
    public synchronized Map<String, String> products() {
        return defaultProducts;
    }

    public synchronized List<GameMessage> gameMessages() {
        return gameMessages;
    }

    /** Queues a bubble message (event type 2) for the account; each poll hands it out once. */
    public synchronized void postBubble(String token, int gameChannel, String title, String content) {
        account(token).bubbles.add(new Bubble(nextId("E"), new String[]{title, title, title}, new String[]{content, content, content}, gameChannel, System.currentTimeMillis()));
    }

    public synchronized List<ReceivedLog> logs() {
        return new ArrayList<>(logs);
    }

    /** Number of received log entries of a kind ("app" or "frontEnd"). */
    public synchronized int logCount(String kind) {
        int count = 0;
        for (ReceivedLog log : logs) {
            if (log.kind.equals(kind)) {
                count++;
            }
        }
        return count;
    }

    public synchronized List<Rating> ratings() {
        return new ArrayList<>(ratings);
    }

    public synchronized int likeCount(int missionId) {
        Integer count = likes.get(missionId);
        return count == null ? 0 : count;
    }

    public synchronized int shareCount(int missionId) {
        Integer count = shares.get(missionId);
        return count == null ? 0 : count;
    }

    public synchronized int downloadCount(int missionId) {
        Integer count = downloads.get(missionId);
        return count == null ? 0 : count;
    }

    public synchronized byte[] staticFile(String path) {
        return staticFiles.get(path);
    }

    // ---- answers, one per endpoint ----

    synchronized Map<String, Object> deviceUuid() {
        String uuid = UUID.randomUUID().toString();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("uuid", uuid);
        return ok(result);
    }

    synchronized Map<String, Object> reportLog(String kind, JsonObject body, String deviceUuid) {
        JsonArray list = body.has("LogList") && body.get("LogList").isJsonArray() ? body.getAsJsonArray("LogList") : null;
        if (list == null) {
            return fail("LogList is missing");
        }
        String appName = body.has("AppName") && !body.get("AppName").isJsonNull() ? body.get("AppName").getAsString() : null;
        for (JsonElement entry : list) {
            logs.add(new ReceivedLog(kind, appName, entry.toString(), deviceUuid));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("received", list.size());
        return ok(result);
    }

    synchronized Map<String, Object> checkGuest(Account account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userName", account.userName);
        info.put("email", account.email);
        info.put("phone", account.phone);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("isGuest", account.guest);
        result.put("accountInfo", info);
        result.put("accountScore", account.accountScore);
        result.put("countryCode", account.countryCode);
        result.put("email", account.email);
        result.put("phone", account.phone);
        return ok(result);
    }

    synchronized Map<String, Object> rateAsked(Account account, JsonObject body) {
        account.rateAskedCount++;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("gameId", intOf(body, "gameId"));
        result.put("rateAskedCount", account.rateAskedCount);
        return ok(result);
    }

    synchronized Map<String, Object> pushToken(JsonObject body, String deviceUuid) {
        String token = stringOf(body, "token");
        if (token.isEmpty()) {
            return fail("token is missing");
        }
        return ok(null);
    }

    synchronized Map<String, Object> channelProductIds(int gameId, int gameChannelId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> product : defaultProducts.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("productCode", product.getKey());
            item.put("channelProductId", product.getValue());
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        return ok(result);
    }

    // No store can be asked here whether a purchase was paid, so none is verified
    synchronized Map<String, Object> verifyPurchase(String store, String orderNo, String purchaseToken) {
        return fail("purchase not verified");
    }

    synchronized Map<String, Object> verifyAppInfo(JsonObject body) {
        return fail("app not registered: " + intOf(body, "gameId") + "|" + stringOf(body, "packageId"));
    }

    synchronized Map<String, Object> eventMessages(Account account, int gameChannel) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (account.redDots != null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userInfoRedDotCount", account.redDots.userInfo);
            data.put("gameInfoRedDotCount", account.redDots.gameInfo);
            data.put("achievementInfoRedDotCount", account.redDots.achievementInfo);
            data.put("customerServiceRedDotCount", account.redDots.customerService);
            data.put("missionInfoRedDotCount", account.redDots.missionInfo);
            data.put("accountInfoRedDotCount", account.redDots.accountInfo);
            list.add(event(nextId("E"), 1, System.currentTimeMillis(), account.redDots.noData ? null : data));
        }
        List<Bubble> sent = new ArrayList<>();
        for (Bubble bubble : account.bubbles) {
            if (bubble.gameChannel != 0 && bubble.gameChannel != gameChannel) {
                continue;
            }
            List<Map<String, Object>> i18n = new ArrayList<>();
            for (int lang = 0; lang < 3; lang++) {
                Map<String, Object> text = new LinkedHashMap<>();
                text.put("languageType", lang);
                text.put("title", bubble.titles[lang]);
                text.put("content", bubble.contents[lang]);
                i18n.add(text);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("i18NList", i18n);
            list.add(event(bubble.eventId, 2, bubble.time, data));
            sent.add(bubble);
        }
        account.bubbles.removeAll(sent);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        return ok(result);
    }

    synchronized Map<String, Object> gameMessages(int gameChannel, int languageType) {
        List<GameMessage> chosen = new ArrayList<>();
        for (GameMessage message : gameMessages) {
            if (message.gameChannel == 0 || message.gameChannel == gameChannel) {
                chosen.add(message);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (GameMessage message : chosen) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("index", message.index);
            item.put("recommendGameId", message.recommendGameId);
            item.put("messageType", message.messageType);
            item.put("title", pick(message.titles, languageType));
            item.put("url", message.url);
            item.put("content", pick(message.contents, languageType));
            item.put("condition", message.condition);
            if (message.left != null) {
                item.put("leftInfo", button(message.left, languageType));
            }
            if (message.right != null) {
                item.put("rightInfo", button(message.right, languageType));
            }
            item.put("firstDelayTime", message.firstDelayTime);
            item.put("coolingTime", message.coolingTime);
            item.put("gameLocation", message.gameLocation);
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("totalCount", list.size());
        result.put("list", list);
        return ok(result);
    }

    synchronized Map<String, Object> promoConfigs(int gameChannelId, int languageType) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Promo promo : promos) {
            if (promo.gameChannelId != 0 && promo.gameChannelId != gameChannelId) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("appName", promo.appName);
            item.put("title", pick(promo.titles, languageType));
            item.put("packageId", promo.packageId);
            item.put("gameChannelId", promo.gameChannelId);
            item.put("description", pick(promo.descriptions, languageType));
            item.put("missionInAppPromoConfigId", promo.missionInAppPromoConfigId);
            item.put("missionId", promo.missionId);
            item.put("gameChannelName", promo.gameChannelName);
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("totalCount", list.size());
        result.put("pageCount", 1);
        result.put("list", list);
        return ok(result);
    }

    /**
     * The account's missions with their progress. Type 5 options only for the promo config ids
     * the app sent (apps not installed), type 3 only while the app's version is older than the
     * target or the account already has progress on it; then one page of pageSize.
     */
    synchronized Map<String, Object> missionList(Account account, int pageIndex, int pageSize, int languageType, int gameId, int gameChannelId,
                                                 String currentVersion, List<Integer> promoConfigIds, String origin) {
        List<Mission> visible = new ArrayList<>();
        for (Mission mission : missions) {
            if (mission.gameId != 0 && mission.gameId != gameId) {
                continue;
            }
            if (mission.missionType == 5 && !promoConfigIds.contains(mission.missionOptionId)) {
                continue;
            }
            if (mission.missionType == 3 && !isOlder(currentVersion, mission.targetVersion)
                    && account.progress(mission.missionId, mission.missionOptionId) == 0) {
                continue;
            }
            visible.add(mission);
        }
        int from = Math.max(0, (Math.max(pageIndex, 1) - 1) * pageSize);
        int to = Math.min(visible.size(), from + Math.max(pageSize, 0));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add(missionItem(account, visible.get(i), languageType, gameId, origin));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("totalCount", visible.size());
        result.put("list", list);
        result.put("userReferral", userReferral(account, languageType, gameId, gameChannelId, origin));
        return ok(result);
    }

    synchronized Map<String, Object> missionDetail(int missionId, int languageType) {
        Mission mission = find(missionId, 0);
        if (mission == null) {
            return fail("mission not found");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("missionId", mission.missionId);
        result.put("missionType", mission.missionType);
        result.put("missionTypeDescription", TYPE_NAMES[mission.missionType - 1]);
        result.put("reward", mission.reward);
        result.put("title", pick(mission.titles, languageType));
        result.put("gameId", mission.gameId);
        result.put("gameName", "");
        result.put("gameChannelId", 0);
        result.put("gameChannelName", "");
        result.put("description", pick(mission.descriptions, languageType));
        result.put("content", mission.content);
        result.put("merchantRemark", mission.merchantRemark);
        return ok(result);
    }

    private static final String[] TYPE_NAMES = {"comment", "follow", "update", "referral", "download", "share"};

    synchronized Map<String, Object> addRate(Account account, JsonObject body) {
        Mission mission = find(intOf(body, "missionId"), 0);
        if (mission == null || mission.missionType != 1) {
            return fail("no rating mission " + intOf(body, "missionId"));
        }
        float rating = body.has("rating") ? body.get("rating").getAsFloat() : 0;
        if (rating < 1 || rating > 5) {
            return fail("rating must be 1 to 5");
        }
        if (!doOnce(account, "rate", mission)) {
            return fail("already rated");
        }
        ratings.add(new Rating(account.token, mission.missionId, rating, stringOf(body, "version"), stringOf(body, "feedback")));
        addProgress(account, mission, 1);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("downloadPackageId", mission.downloadPackageId);
        result.put("downloadUrl", mission.downloadUrl);
        return ok(result);
    }

    synchronized Map<String, Object> likeFollow(Account account, JsonObject body) {
        Mission mission = find(intOf(body, "missionId"), intOf(body, "missionOptionId"));
        if (mission == null || mission.missionType != 2) {
            return fail("no follow mission " + intOf(body, "missionId"));
        }
        if (!doOnce(account, "follow", mission)) {
            return fail("already followed");
        }
        likes.put(mission.missionId, likeCount(mission.missionId) + 1);
        addProgress(account, mission, 1);
        return ok(String.valueOf(likeCount(mission.missionId)));
    }

    synchronized Map<String, Object> updateVersion(Account account, JsonObject body) {
        Mission mission = find(intOf(body, "missionId"), intOf(body, "missionOptionId"));
        if (mission == null || mission.missionType != 3) {
            return fail("no update mission " + intOf(body, "missionId"));
        }
        if (!doOnce(account, "update", mission)) {
            return fail("update already counted");
        }
        addProgress(account, mission, 1);
        return ok("updated");
    }

    synchronized Map<String, Object> downloadPromo(Account account, JsonObject body) {
        Mission mission = find(intOf(body, "missionId"), intOf(body, "missionOptionId"));
        if (mission == null || mission.missionType != 5) {
            return fail("no download mission " + intOf(body, "missionId"));
        }
        if (!doOnce(account, "download", mission)) {
            return fail("download already counted");
        }
        downloads.put(mission.missionId, downloadCount(mission.missionId) + 1);
        addProgress(account, mission, 1);
        return ok("downloaded");
    }

    synchronized Map<String, Object> addShare(Account account, JsonObject body, String origin) {
        Mission mission = find(intOf(body, "missionId"), 0);
        if (mission == null || mission.missionType != 6) {
            return fail("no share mission " + intOf(body, "missionId"));
        }
        shares.put(mission.missionId, shareCount(mission.missionId) + 1);
        addProgress(account, mission, 1);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("url", origin + "/share/" + mission.missionId + "?code=" + account.referralCode + "&channel=" + intOf(body, "shareChannel"));
        return ok(result);
    }

    synchronized Map<String, Object> receivedReward(Account account, JsonObject body) {
        Mission mission = find(intOf(body, "missionId"), intOf(body, "missionOptionId"));
        if (mission == null) {
            return fail("mission not found");
        }
        if (status(account, mission) != 1) {
            return fail(status(account, mission) == 2 ? "reward already received" : "mission not completed");
        }
        synchronized (account) {
            account.claimed.add(key(mission));
        }
        account.rewardBalance += mission.reward;
        return ok(String.valueOf(account.rewardBalance));
    }

    synchronized Map<String, Object> addReferral(Account account, JsonObject body) {
        String code = stringOf(body, "leaderReferralCode").trim();
        if (code.isEmpty()) {
            return fail("invitation code is empty");
        }
        Account leader = null;
        for (Account other : accounts.values()) {
            if (other.referralCode.equalsIgnoreCase(code)) {
                leader = other;
            }
        }
        if (leader == null) {
            return fail("invitation code not found");
        }
        if (leader == account) {
            return fail("own invitation code");
        }
        if (account.leaderReferralCode != null) {
            return fail("invitation code already entered");
        }
        account.leaderReferralCode = leader.referralCode;
        leader.referralCount++;
        return ok(leader.referralCode);
    }

    // ---- helpers ----

    private Map<String, Object> missionItem(Account account, Mission mission, int languageType, int gameId, String origin) {
        int status = status(account, mission);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("missionId", mission.missionId);
        item.put("missionType", mission.missionType);
        item.put("title", pick(mission.titles, languageType));
        item.put("description", pick(mission.descriptions, languageType));
        item.put("icon", origin + "/staticFile/mission/icon" + mission.missionType + ".png");
        item.put("content", mission.content);
        item.put("reward", mission.reward);
        item.put("targetNumber", mission.targetNumber);
        item.put("completedCount", Math.min(completed(account, mission), mission.targetNumber));
        item.put("url", mission.url);
        item.put("followUrl", mission.followUrl);
        item.put("missionOptionId", mission.missionOptionId);
        item.put("targetVersion", mission.targetVersion);
        item.put("gameId", mission.gameId != 0 ? mission.gameId : gameId);
        item.put("downloadPackageId", mission.downloadPackageId);
        item.put("downloadUrl", mission.downloadUrl);
        item.put("packageId", mission.packageId);
        item.put("missionStatusDescription", STATUS_NAMES[status]);
        item.put("missionStatus", status);
        item.put("merchantRemark", mission.merchantRemark);
        item.put("currencyCode", mission.currencyCode);
        return item;
    }

    private static final String[] STATUS_NAMES = {"open", "reward ready", "done"};

    private Map<String, Object> userReferral(Account account, int languageType, int gameId, int gameChannelId, String origin) {
        Mission first = null;
        StringBuilder targets = new StringBuilder();
        for (Mission mission : missions) {
            if (mission.missionType == 4) {
                if (first == null) {
                    first = mission;
                }
                if (targets.length() > 0) {
                    targets.append(",");
                }
                targets.append(mission.targetNumber);
            }
        }
        Map<String, Object> referral = new LinkedHashMap<>();
        referral.put("leaderReferralCode", account.leaderReferralCode);
        referral.put("referralCount", account.referralCount);
        referral.put("missionId", first == null ? 0 : first.missionId);
        referral.put("userReferralCode", account.referralCode);
        referral.put("gameUserId", 0);
        // 0 shows the referral page, 1 shows the "closed" tips instead
        referral.put("switchStatus", first == null ? 1 : 0);
        referral.put("missionTargetNumber", targets.toString());
        referral.put("missionType", 4);
        referral.put("gameId", gameId);
        referral.put("gameChannelId", gameChannelId);
        referral.put("title", first == null ? "" : pick(first.titles, languageType));
        referral.put("content", first == null ? "" : first.content);
        referral.put("leaderReferralUserId", 0);
        referral.put("icon", origin + "/staticFile/mission/icon4.png");
        return referral;
    }

    private Mission find(int missionId, int missionOptionId) {
        for (Mission mission : missions) {
            if (mission.missionId == missionId && (missionOptionId == 0 || mission.missionOptionId == missionOptionId)) {
                return mission;
            }
        }
        return null;
    }

    private static String key(Mission mission) {
        return mission.missionId + "#" + mission.missionOptionId;
    }

    private int completed(Account account, Mission mission) {
        if (mission.missionType == 4) {
            return account.referralCount;
        }
        return account.progress(mission.missionId, mission.missionOptionId);
    }

    /** 0 open, 1 reward to claim, 2 reward claimed. */
    private int status(Account account, Mission mission) {
        if (account.isClaimed(mission.missionId, mission.missionOptionId)) {
            return 2;
        }
        return completed(account, mission) >= mission.targetNumber ? 1 : 0;
    }

    private void addProgress(Account account, Mission mission, int step) {
        synchronized (account) {
            account.progress.put(key(mission), account.progress(mission.missionId, mission.missionOptionId) + step);
        }
    }

    /** False when the account already did this action on this mission option. */
    private boolean doOnce(Account account, String action, Mission mission) {
        synchronized (account) {
            String done = action + ":" + key(mission);
            if (account.doneOnce.contains(done)) {
                return false;
            }
            account.doneOnce.add(done);
            return true;
        }
    }

    /** True when version a is lower than version b, comparing dot-separated numbers. */
    private static boolean isOlder(String a, String b) {
        if (b == null || b.isEmpty()) {
            return false;
        }
        if (a == null || a.isEmpty()) {
            return true;
        }
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l < r;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Map<String, Object> event(String eventId, int eventType, long time, Map<String, Object> data) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("eventId", eventId);
        event.put("eventType", eventType);
        event.put("eventTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time)));
        event.put("eventData", data);
        return event;
    }

    private static Map<String, Object> button(Button button, int languageType) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("buttonType", button.buttonType);
        item.put("buttonContent", pick(button.texts, languageType));
        item.put("buttonAction", button.buttonAction);
        return item;
    }

    private static String pick(String[] texts, int languageType) {
        if (languageType < 0 || languageType >= texts.length) {
            return texts[texts.length - 1];
        }
        return texts[languageType];
    }

    private String nextId(String prefix) {
        return prefix + (++counter);
    }

    private static String referralCodeFor(int n) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        long value = n * 2654435761L;
        for (int i = 0; i < 6; i++) {
            code.append(letters.charAt((int) ((value >>> (i * 5)) & 31)));
        }
        return code.toString() + n;
    }

    static Map<String, Object> ok(Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 1);
        reply.put("message", "success");
        if (result != null) {
            reply.put("result", result);
        }
        return reply;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("message", message);
        reply.put("errorMessage", message);
        return reply;
    }

    static int intOf(JsonObject body, String name) {
        try {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String stringOf(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}
