/*
 * Polls the server for event messages and turns them into lobby red-dot flags and bubble messages.
 * startMessageLoop waits 10 seconds, then fetches every 3 seconds off the main thread, using the
 * logged-in user's access token. Results are handled on the main thread: type 1 entries go to
 * setRedSpotNotice and type 2 entries go to showNormalMsg. Any exception in either stage,
 * including a logged-out user, a non-200 status or a bad body, reaches the error handler, which
 * ends the loop. The loop then stays stopped until startMessageLoop is called again. The static
 * isRunning flag keeps a second loop from starting while one is active.
 */
package com.talrolix.sdk.talrolix.acemsg;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.acemsg.data.AceMsgData;
import com.talrolix.sdk.exception.MyException;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class AceMsg implements IaceMsg {

    private static final String TAG = "AceMsg";
    /**
     * Set when a loop starts and cleared by destroy or by the error handler; while it is true,
     * startMessageLoop returns without creating another subscription.
     */
    private static boolean isRunning = false;
    /**
     * Handle of the current poll, replaced on each successful start, so destroy and the error
     * handler can cancel it.
     */
    private Disposable disposable;

    /**
     * The holder class is initialised on the first call, which builds the single instance; the
     * private constructor stops any other instance from being made.
     */
    public static final AceMsg getInstance() {
        return AceMsgInner.aceMsg;
    }

    public static class AceMsgInner {
        private static final AceMsg aceMsg = new AceMsg();

        private AceMsgInner() {

        }
    }

    private AceMsg() {

    }

    @Override
    public void startMessageLoop() {
        CrzyLog.d(TAG, "startMessageLoop");
        if (isRunning) {
            CrzyLog.d(TAG, "running");
            return;
        }

        isRunning = true;
        CrzyLog.d(TAG, "start 2 run");
        // interval(10, 3, SECONDS) ticks first after 10 seconds and then every 3 seconds;
        // execute() blocks on the Rx worker thread, and observeOn hands each body to the main
        // thread so the proxy UI calls run there.
        disposable = Observable.interval(10, 3, TimeUnit.SECONDS).map(new Function<Long, AceMsgData>() {
            @Override
            public AceMsgData apply(Long aLong) throws Exception {
                User user = AccountManager.getInstance().getUser();
                //没登录直接抛异常
                if (TextUtils.isEmpty(user.getAccessToken())) {
                    throw new MyException("local account is logout");
                }
                //请求数据
                Response<AceMsgData> response = TalroLixApplication.getApplication()
                        .getMissionService()
                        .listEventMessage(Constant.gameChannelId, CrzyUtils.createHeader(user.getAccessToken(), null)).execute();
                // Only status 200 is accepted; any other code throws, which stops the whole loop
                // rather than skipping one tick.
                if (response.code() == 200) {
                    return response.body();
                } else {
                    throw new MyException("listEventMessage response code = " + response.code());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AceMsgData>() {
            @Override
            public void accept(AceMsgData aceMsgData) throws Exception {
                //如果没有数据抛异常
                if (aceMsgData == null) {
                    throw new MyException("http response body null");
                }
                //如果状态码不是1抛异常
                if (aceMsgData.code != 1) {
                    throw new MyException("http response code != 1");
                }
                //如果result字段为空抛异常
                if (aceMsgData.result == null) {
                    throw new MyException("http response body result null");
                }

                AceMsgData.AceMsgDataResult result = aceMsgData.result;
                List<AceMsgData.AceMsgDataSubResult> list = result.list;
                //定义点击大厅我的按钮后红点显示情况
                boolean isAll = false;
                // A null list makes size() throw here, and that exception also reaches the error
                // handler and stops polling.
                for (int i = 0; i < list.size(); i++) {
                    AceMsgData.AceMsgDataSubResult subResult = list.get(i);
                    // Entries with an eventType other than 1 or 2 are ignored.
                    int eventType = subResult.eventType;

                    if (eventType == 1) {
                        //http response result list each element data 有红点类型的数据
                        ArrayList<Boolean> showArray = new ArrayList<>();
                        AceMsgData.AceMsgDataEventData eventData = subResult.eventData;
                        // With no event data, all five flags are sent as false and the loop goes on
                        // to the next entry, so later bubbles are still shown.
                        if (eventData == null) {
                            //没有数据项的时候 默认全部隐藏需要显示的项都隐藏
                            showArray.add(false);
                            showArray.add(false);
                            showArray.add(false);
                            showArray.add(false);
                            showArray.add(false);
                            new TalroLixSDKInnerProxy().setRedSpotNotice(isAll, showArray);
                            continue;
                        }
                        //存储大厅按钮红点显示的逻辑
                        if (eventData.userInfoRedDotCount > 0) {
                            showArray.add(true);
                            isAll = true;
                        } else {
                            showArray.add(false);
                        }
                        // The second flag merges two counters; for example userInfo 0, achievement
                        // 2, mission 0, game 0, account 1 and customerService 0 gives [false,
                        // true, false, true, false, false] with isAll true.
                        if ((eventData.achievementInfoRedDotCount > 0) || (eventData.missionInfoRedDotCount > 0)) {
                            showArray.add(true);
                            isAll = true;
                        } else {
                            showArray.add(false);
                        }
                        if (eventData.gameInfoRedDotCount > 0) {
                            showArray.add(true);
                            isAll = true;
                        } else {
                            showArray.add(false);
                        }
                        if (eventData.accountInfoRedDotCount > 0) {
                            showArray.add(true);
                            isAll = true;
                        } else {
                            showArray.add(false);
                        }
                        if (eventData.customerServiceRedDotCount > 0) {
                            showArray.add(true);
                            isAll = true;
                        } else {
                            showArray.add(false);
                        }
                        // The sixth entry is always false on this path.
                        showArray.add(false);
                        new TalroLixSDKInnerProxy().setRedSpotNotice(isAll, showArray);

                    } else if (eventType == 2) {
                        //获取气泡消息
                        String title = "--";
                        AceMsgData.AceMsgDataEventData eventData = subResult.eventData;
                        try {
                            title = eventData.i18NList.get(Constant.language).title;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new TalroLixSDKInnerProxy().showNormalMsg(title);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Disposing here and clearing isRunning lets a later startMessageLoop call start a
                // fresh loop after an error.
                if (disposable != null) {
                    disposable.dispose();
                }
                isRunning = false;
            }
        });
    }

    @Override
    public void destroy() {
        CrzyLog.d(TAG, "destroy");
        // Calling this before any start only resets the flag, since disposable is still null.
        if (disposable != null) {
            disposable.dispose();
        }
        isRunning = false;
    }

}
