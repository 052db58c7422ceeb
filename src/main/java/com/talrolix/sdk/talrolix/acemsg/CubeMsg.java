/*
 * Downloads popup messages, groups them by scene (entering the hall or finishing a game) and
 * caches them as JSON in preference storage. It then picks the next message for a scene under
 * per-type cooling rules. synCubeMsg first clears all state, then fetches asynchronously, so
 * getCubeMsg finds messages only after the success handler has saved them. Last-pick times live in
 * an in-memory map keyed "msgType_sceneKey", and first-show flags are kept through CubeMsgManager.
 * destroy clears both and cancels pending syncs.
 */
package com.talrolix.sdk.talrolix.acemsg;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.CubeMsgManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgButton;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgData;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgDataList;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgDataListRoot;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgResponseData;
import com.talrolix.sdk.exception.MyException;
import com.talrolix.sdk.storage.SharePreferenceCubeMessageStorage;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class CubeMsg implements ICubeMsg {

    private static final String TAG = "CubeMsg";
    public static final String SCENE_ENTER_HALL = "scene_enter_hall";
    public static final String SCENE_FINISHED_ONE_GAME = "scene_finish_one_game";
    public static final String TYPE_SECURITY_INFO = "type_security_info";
    public static final String TYPE_MIME_INFO = "type_my_info";
    public static final String TYPE_UNFINISHED_MISSION = "type_unfinished_mission";
    public static final String TYPE_MISSION_AWARD = "type_mission_award";
    public static final String TYPE_GAME_RECOMMENDATION = "type_game_recommendation";
    public static final long CLICK_REQUEST_DURATION = 10 * Constant.ONE_SEC;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Epoch millis of the last time each "msgType_sceneKey" was picked; it is in memory only and
     * emptied by clear().
     */
    private Map<String, Long> msgClickTimeRecord = new HashMap<>();
    /**
     * Uses the same keys; getCubeMsg marks each picked key true.
     */
    private Map<String, Boolean> msgFirstShowRecord = new HashMap<>();
    /**
     * Gains one handle per synCubeMsg call and is emptied only by destroy.
     */
    private List<Disposable> disposables = new ArrayList<>();

    /**
     * Resets picks, the cached list and the show flags, so after this the first-delay rule applies
     * again to every message type.
     */
    private void clear() {
        //没有点击记录
        if (msgClickTimeRecord != null) {
            msgClickTimeRecord.clear();
        }
        //没有同步的数据
        SharePreferenceCubeMessageStorage.getSpStorage().clear();
        //初始化到同步之前的状态
        CubeMsgManager.getInstance().clear();
    }

    /**
     * Holder idiom: CubeMsgInternal is initialised on the first call and holds the one instance.
     */
    public static ICubeMsg getCubeMsgInstance() {
        return CubeMsgInternal.cubeMsg;
    }

    public static class CubeMsgInternal {
        private static CubeMsg cubeMsg = new CubeMsg();

        private CubeMsgInternal() {

        }
    }

    @Override
    public void destroy() {
        CrzyLog.e(TAG, "destroy");
        // clear() runs before the disposals; a sync still in flight is then cancelled, so its
        // success handler does not write a new cache.
        clear();
        if (disposables.size() > 0) {
            for (int i = 0; i < disposables.size(); i++) {
                disposables.get(i).dispose();
            }
            disposables.clear();
        }
    }

    @Override
    public CubeMsgData getCubeMsg(String key) throws MyException {
        String cubeMsgDataListStr = SharePreferenceCubeMessageStorage.getSpStorage().getString("cube_msg_data_list");

        if (TextUtils.isEmpty(cubeMsgDataListStr)) {
            throw new MyException("本地缓存暂无消息", 0);
        }

        Gson gson = new Gson();
        // Gson throws if the stored text is not valid JSON for CubeMsgDataListRoot.
        CubeMsgDataListRoot cubeMsgDataListRoot = gson.fromJson(cubeMsgDataListStr, CubeMsgDataListRoot.class);

        boolean isSceneOk = false;
        CubeMsgDataList cubeMsgDataList = null;
        // Null scene lists are skipped and the first list whose key equals the scene wins.
        for (CubeMsgDataList sceneList : cubeMsgDataListRoot.cubeMsgDataListRoot) {
            if (sceneList == null) {
                continue;
            }
            if (sceneList.key.equals(key)) {
                isSceneOk = true;
                cubeMsgDataList = sceneList;
                break;
            }
        }
        //没有符合场景的消息直接抛异常
        if (!isSceneOk) {
            throw new MyException("本地没有符合场景的消息", 0);
        }

        //对符合该场景的消息进行优先级的排列
        List<CubeMsgData> sceneMsgDatas = cubeMsgDataList.cubeMsgDatas;
        // Sorts in place by CubeMsgData's own ordering on this freshly parsed copy; the first
        // message in that order that passes its cooling check is picked.
        Collections.sort(sceneMsgDatas);

        boolean isGoodMsg = false;
        long last_click_time;
        CubeMsgData goodMsg = null;
        for (CubeMsgData cubeMsgData : sceneMsgDatas) {
            int msgType = cubeMsgData.msgType;
            // For example msgType 3 in the hall scene gives "3_scene_enter_hall".
            String mapKey = msgType + "_" + key;
            // With no record, last_click_time is 0, so duration equals the current epoch millis
            // and passes any cooling time.
            if (msgClickTimeRecord.isEmpty() || !msgClickTimeRecord.containsKey(mapKey)) {
                //本地没有点击该类型消息的记录
                last_click_time = 0;
            } else {
                last_click_time = msgClickTimeRecord.get(mapKey);
            }
            CrzyLog.d(TAG, "lastClickTime = " + last_click_time);

            long duration = System.currentTimeMillis() - last_click_time;
            int coolingTime;
            // Before a type is first shown, a nonzero firstDelayTime is measured from
            // Constant.last_login_time. With firstDelayTime 60 and a login 45 s ago, 45000 < 60000
            // skips it; after that it uses coolingTime from the last pick.
            if (cubeMsgData.firstDelayTime == 0 || CubeMsgManager.getInstance().getMsgIsAlreadyShow(mapKey)) {
                coolingTime = cubeMsgData.coolingTime;
            } else {
                coolingTime = cubeMsgData.firstDelayTime;
                duration = System.currentTimeMillis() - Constant.last_login_time;
            }

            // The times are in seconds, and 1000L makes the product a long to match the
            // millisecond duration; with coolingTime 300 the same type is eligible again 300000 ms
            // after its last pick.
            if (duration >= (coolingTime * 1000L)) {
                //符合冷却时间
                goodMsg = cubeMsgData;
                isGoodMsg = true;
                break;
            }
        }

        // Also reached when the scene list exists but is empty.
        if (!isGoodMsg) {
            throw new MyException("请求太频繁了", -1);
        }
        //延时数据都已经显示过，置标记位为true
        if (!CubeMsgManager.getInstance().getMsgIsAlreadyShow(goodMsg.msgType + "_" + key)) {
            CubeMsgManager.getInstance().saveMsgIsAlreadyShow(goodMsg.msgType + "_" + key, true);
        }
        msgFirstShowRecord.put(goodMsg.msgType + "_" + key, true);
        //设置点击回调
        List<CubeMsgButton> cubeMsgButtonList = goodMsg.buttons;
        // Listeners are attached after each load because they are not part of the cached JSON;
        // action 1 uses the launcher listener with an id given at click time, and unknown actions
        // get no listener.
        for (CubeMsgButton cubeMsgButton : cubeMsgButtonList) {
            switch (cubeMsgButton.actionType) {
                case 1:
                    cubeMsgButton.buttonLauncherClickListener = (context, haNativeAppId) -> CrzyUtils.launchAppDetail(context, haNativeAppId);
                    break;
                case 2:
                    cubeMsgButton.buttonClickListener = () -> new TalroLixSDKInnerProxy().taskCenter();
                    break;
                case 3:
                    cubeMsgButton.buttonClickListener = () -> new TalroLixSDKInnerProxy().achievement();
                    break;
                case 4:
                    cubeMsgButton.buttonClickListener = () -> new TalroLixSDKInnerProxy().accountSetting();
                    break;
                case 5:
                    cubeMsgButton.buttonClickListener = () -> new TalroLixSDKInnerProxy().userInfo();
                    break;
                case 6: {
                    // A lambda can capture only an effectively final local, and goodMsg is
                    // reassigned above, so it is copied first.
                    CubeMsgData finalGoodMsg = goodMsg;
                    cubeMsgButton.buttonClickListener = () -> new TalroLixSDKInnerProxy().gameDetail(finalGoodMsg.gameId);
                    break;
                }
                default:
                    cubeMsgButton.buttonClickListener = null;
                    break;
            }
        }
        //更新点击时间
        // Picking a message counts as a click, which starts its cooling window right away.
        msgClickTimeRecord.put(goodMsg.msgType + "_" + key, System.currentTimeMillis());

        return goodMsg;
    }

    @Override
    public void synCubeMsg() throws MyException {
        //提前清空老数据
        clear();
        User user = AccountManager.getInstance().getUser();
        //没登录直接抛异常
        if (user == null || TextUtils.isEmpty(user.getAccessToken())) {
            throw new MyException("请登录");
        }

        // Observable.create runs the blocking execute() on an io thread; parsing and saving run on
        // the main thread; failures are only logged.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<CubeMsgResponseData>() {
            @Override
            public void subscribe(ObservableEmitter<CubeMsgResponseData> emitter) throws Exception {
                //请求数据
                Response<CubeMsgResponseData> response = TalroLixApplication.getApplication()
                        .getMissionService().gameMessageList(Constant.gameChannelId, Constant.language, CrzyUtils.createHeader(user.getAccessToken(), null)).execute();
                if (response.code() == 200) {
                    emitter.onNext(response.body());
                    emitter.onComplete();
                } else {
                    // A non-200 status goes to the error handler and nothing is saved.
                    throw new MyException("gameMessageList response code = " + response.code());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CubeMsgResponseData>() {
            @Override
            public void accept(CubeMsgResponseData responseData) throws Exception {
                //如果没有数据抛异常
                if (responseData == null) {
                    throw new MyException("http response body null");
                }
                //如果状态码不是1抛异常
                if (responseData.code != 1) {
                    throw new MyException("http response code != 1");
                }
                //如果result字段为空抛异常
                if (responseData.result == null) {
                    throw new MyException("http response body result null");
                }
                //对拿到的数据分区间
                CubeMsgResponseData.Result result = responseData.result;
                // Clears again right before writing, so the saved JSON replaces whatever the
                // storage held.
                SharePreferenceCubeMessageStorage.getSpStorage().clear();
                ArrayList<CubeMsgData> hallMsgDatas = new ArrayList<>();
                ArrayList<CubeMsgData> gameEndMsgDatas = new ArrayList<>();
                List<CubeMsgResponseData.CubeMsgDataSubResult> list = result.list;
                CubeMsgData cubeMsgData;
                for (int i = 0; i < list.size(); i++) {
                    cubeMsgData = new CubeMsgData();
                    CubeMsgResponseData.CubeMsgDataSubResult subResult = list.get(i);
                    cubeMsgData.index = subResult.index;
                    cubeMsgData.title = subResult.title;
                    cubeMsgData.message = subResult.content;
                    cubeMsgData.msgType = subResult.messageType;
                    cubeMsgData.coolingTime = subResult.coolingTime;
                    cubeMsgData.firstDelayTime = subResult.firstDelayTime;
                    cubeMsgData.gameId = subResult.recommendGameId;
                    cubeMsgData.url = subResult.url;
                    cubeMsgData.buttons = new ArrayList<>();

                    CubeMsgResponseData.ButtonInfo leftInfo = subResult.leftInfo;
                    CubeMsgResponseData.ButtonInfo rightInfo = subResult.rightInfo;
                    // The left button is added before the right one, and isRight records which
                    // side each came from.
                    if (leftInfo != null) {
                        CubeMsgButton cubeMsgButton1 = new CubeMsgButton();
                        cubeMsgButton1.buttonText = leftInfo.buttonContent;
                        cubeMsgButton1.buttonType = leftInfo.buttonType;
                        cubeMsgButton1.isRight = false;
                        cubeMsgButton1.actionType = leftInfo.buttonAction;
                        cubeMsgData.buttons.add(cubeMsgButton1);
                    }
                    if (rightInfo != null) {
                        CubeMsgButton cubeMsgButton2 = new CubeMsgButton();
                        cubeMsgButton2.buttonText = rightInfo.buttonContent;
                        cubeMsgButton2.buttonType = rightInfo.buttonType;
                        cubeMsgButton2.isRight = true;
                        cubeMsgButton2.actionType = rightInfo.buttonAction;
                        cubeMsgData.buttons.add(cubeMsgButton2);
                    }

                    String location = subResult.gameLocation; // 1大厅   2游戏
                    // gameLocation is comma-separated: "1" puts the message in the hall list and
                    // "2" in the game-end list, so "1,2" adds the same object to both. A null
                    // value throws here, the handler only logs it, and the cache stays empty.
                    String[] locationArray = location.split("\\,");
                    if (locationArray == null) {
                        return;
                    }
                    for (int ii = 0; ii < locationArray.length; ii++) {
                        if (!TextUtils.isEmpty(locationArray[ii])) {
                            if (locationArray[ii].equals("1")) {
                                //大厅数据
                                hallMsgDatas.add(cubeMsgData);
                            } else if (locationArray[ii].equals("2")) {
                                //游戏结束数据
                                gameEndMsgDatas.add(cubeMsgData);
                            }
                        }
                    }
                }
                CubeMsgDataList hallMsgList = new CubeMsgDataList();
                hallMsgList.key = SCENE_ENTER_HALL;
                hallMsgList.cubeMsgDatas = hallMsgDatas;

                CubeMsgDataList gameEndMsgList = new CubeMsgDataList();
                gameEndMsgList.key = SCENE_FINISHED_ONE_GAME;
                gameEndMsgList.cubeMsgDatas = gameEndMsgDatas;

                // The root always holds two lists, one per scene key, possibly empty, and their
                // keys match the ones getCubeMsg searches.
                CubeMsgDataListRoot cubeMsgDataListRoot = new CubeMsgDataListRoot();
                cubeMsgDataListRoot.cubeMsgDataListRoot.add(hallMsgList);
                cubeMsgDataListRoot.cubeMsgDataListRoot.add(gameEndMsgList);

                Gson gson = new Gson();
                String json = gson.toJson(cubeMsgDataListRoot);
                //存入本地缓存
                SharePreferenceCubeMessageStorage.getSpStorage().saveString("cube_msg_data_list", json);
                SharePreferenceCubeMessageStorage.getSpStorage().apply();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                //只记录异常
                CrzyLog.d(TAG, "accept throwable = " + throwable.getMessage());

            }
        });
        // Kept so destroy can cancel a request whose result has not arrived.
        disposables.add(disposable);
    }
}
