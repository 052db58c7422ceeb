/*
 * Queues text messages and shows them one at a time as floating tips. An interval timer delivers
 * ticks on the main thread, the first after one second and then every ten. Each tick that finds no
 * tip running takes the head of the shared queue and drops it if empty. Otherwise it builds a
 * floating view showing the message followed by a string resource, and the tip's callback clears
 * the running flag. addNormalMessage appends to the queue, and dispose stops the timer.
 */
package com.talrolix.sdk.view;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talrolix.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TipsViewMsgDispatcher {
    private Context context;
    private Disposable mDisposable;
    /**
     * Static, so all dispatcher instances drain the same queue; a message added before any loop
     * starts waits for the next tick.
     */
    private static List<MsgItem> msgList = new ArrayList<>();
    private boolean isNorMsgAnimRunning = false;

    public TipsViewMsgDispatcher(Context context) {
        this.context = context;

        tipsMsgLoop();
    }

    private void tipsMsgLoop(){
        mDisposable = Observable.interval(1,10, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // A tick during a running tip leaves the queue untouched, so messages show
                        // at least ten seconds apart; e.g. three queued messages need at least
                        // three ticks.
                        if(isNorMsgAnimRunning == true) return;

                        String normalTips = "";
                        if(msgList.size() > 0){
                            normalTips = msgList.get(0).msg;
                            msgList.remove(0);
                        }

                        // A null or empty message is dropped after removal, which uses up that
                        // tick.
                        if(TextUtils.isEmpty(normalTips)) return;

                        isNorMsgAnimRunning = true;

                        // Casts the context to Activity to get its window manager, so the
                        // dispatcher needs an Activity context.
                        IFloatingNotifyView floatingNotifyView = new FloatingTipsViewNew.Builder(context).setWindowManager(((Activity)context).getWindowManager()).build();
                        floatingNotifyView.showNormalMessage(normalTips + " " + context.getResources().getString(R.string.menu_subaction_title_achive_dacheng), new IFloatingNotifyView.ITipShow() {
                            @Override
                            public void tipShowCallback() {
                                isNorMsgAnimRunning = false;
                            }
                        });
                    }
                });
    }

    public void addNormalMessage(String msg){
        MsgItem msgItem = new MsgItem(msg, false);
        msgList.add(msgItem);
    }

    public void dispose(){
        if(mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    public class MsgItem{
        public String msg;
        public boolean isShow;
        public MsgItem(String msg, boolean isShow){
            this.msg = msg;
            this.isShow = isShow;
        }
    }
}
