/*
 * Fetches the game's in-app product list for Google Play or Huawei and hands it to a listener as
 * JSON. Each method first calls the server's channelProductId endpoint with the current user's
 * access token, then maps each channel product id to its productCode and asks the store for
 * details of those ids. Each store entry becomes a JSON object tagged with "code" 1 and its
 * matching "productCode", and the entries are gathered under "skus". The result reaches the
 * listener on the Android main thread, where the first entry's currency code is also stored.
 */
package com.talrolix.sdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import com.android.billingclient.api.h;
import com.android.billingclient.api.u;
import com.android.billingclient.api.w;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.data.ChannelProductIdResponse;
import com.talrolix.sdk.google.billing.GooglePlayBillingClient;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.huawei.IHuaWeiIAPClient;
import com.talrolix.sdk.huawei.callback.IQueryProductInfoCallback;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.huawei.hms.iap.entity.ProductInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSkusClient implements IGetSkusClient {
    private static final String TAG = "GetSkusClient";

    /**
     * Created once per GetSkusClient and shared by every getGoogleSkus call: its billing manager
     * runs the query, and onDestroy is called on it after each answer or error.
     */
    private IGooglePlayBillingClient iGooglePlayBillingClient = new GooglePlayBillingClient();


    /**
     * 获取 google play skus
     */
    @Override
    public void getGoogleSkus(final ITalroLixSDK.OnGetSkuListener iGetSkusCallback) {
        // Runs on the io thread picked by subscribeOn below, and execute() blocks until the HTTP
        // reply arrives. An exception thrown here goes to the error consumer, because
        // Observable.create forwards exceptions thrown in subscribe to onError.
        Observable.create(new ObservableOnSubscribe<ChannelProductIdResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ChannelProductIdResponse> emitter) throws Exception {
                emitter.onNext(TalroLixApplication.getApplication().getMissionService().channelProductId(Constant.gameId, Constant.gameChannelId, CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(), null)).execute().body());
            }
        }).flatMap(new Function<ChannelProductIdResponse, ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> apply(final ChannelProductIdResponse response) throws Exception {

                // This inner source emits straight to the observer from two places, the Google
                // callback and a delayed task, and never calls onComplete. The outer consumer
                // therefore sees one item per call, from whichever of the two claims the flag
                // first.
                return new ObservableSource<JSONObject>() {

                    // Shared between the Google callback and the 5 second timeout task: whichever
                    // sets it first answers, and the other then does nothing.
                    public final AtomicBoolean isSuccess = new AtomicBoolean(false);

                    @Override
                    public void subscribe(final Observer<? super JSONObject> observer) {
                        // skuList keeps the server's order and any repeated ids for the query. The
                        // map is keyed by channelProductId, so a repeated id keeps the productCode
                        // of its last entry. Example: entries (a,p1) and (b,p2) give skuList [a,b]
                        // and map {a=p1, b=p2}.
                        final ArrayList<String> skuList = new ArrayList<>();
                        final Map chnPdctIdAndCode = new HashMap();
                        // response.result.list is dereferenced without a null check, so it must be
                        // present. A size of zero takes the else branch.
                        if (response.result.list.size() > 0) {
                            for (int i = 0; i < response.result.list.size(); i++) {
                                skuList.add(response.result.list.get(i).channelProductId);
                                chnPdctIdAndCode.put(response.result.list.get(i).channelProductId, response.result.list.get(i).productCode);
                                CrzyLog.w(TAG, "channelProductId = " + response.result.list.get(i).channelProductId);
                                CrzyLog.w(TAG, "channelProductCode = " + response.result.list.get(i).productCode);
                            }
                        } else {
                            CrzyLog.d(TAG, "channel product code list is null");
                            // An empty list is answered with an empty "skus" array, so the listener
                            // is called and the billing client destroyed.
                            observer.onNext(new JSONObject(Collections.singletonMap("skus", new JSONArray())));
                            return;
                        }

                        // Filled only inside the callback. If a JSONException breaks the loop,
                        // this object is emitted without a "skus" key, and the consumer's
                        // has("skus") check covers that case.
                        final JSONObject jsonObject = new JSONObject();
                        /*
                         * sku详情回调
                         */
                        iGooglePlayBillingClient.getMBillingManager().querySkuDetailsAsync("inapp", skuList, new w() {
                            @Override
                            public void onSkuDetailsResponse(h billingResult, List<u> skuDetailsList) {
                                // Process the result.
                                if (billingResult.a() == 0 && isSuccess.compareAndSet(false, true)) {
                                    try {
                                        JSONArray jsonArray = new JSONArray();
                                        for (int j = 0; j < skuDetailsList.size(); j++) {
                                            u skusList = skuDetailsList.get(j);
                                            // Each entry's c() string is parsed as JSON and then
                                            // extended. getString throws if "productId" is
                                            // missing, which ends the loop through the catch
                                            // below.
                                            JSONObject json = new JSONObject(skusList.c());
                                            json.put("code", 1);
                                            String skusListId = json.getString("productId");
                                            // Example: productId "a" with map {a=p1} gets
                                            // "productCode" "p1". An id missing from the map gets
                                            // null, and org.json's put with a null value leaves
                                            // the key out.
                                            json.put("productCode", chnPdctIdAndCode.get(skusListId));
                                            jsonArray.put(json);
                                            CrzyLog.w(TAG, "sku = " + json);
                                        }
                                        jsonObject.put("skus", jsonArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The flag is set only when the response code is 0 and the
                                    // timeout has not answered; on any other code, the timeout task
                                    // emits {"code":0} after 5 seconds.
                                    observer.onNext(jsonObject);
                                }
                            }
                        });
                        /*
                         *   谷歌返回超时处理
                         */
                        io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
                            public void run() {
                                try {
                                    // Claiming the flag here makes a later successful Google reply
                                    // fail its own compareAndSet, so the listener never receives
                                    // two answers from these two paths.
                                    if (!isSuccess.compareAndSet(false, true)) {
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", 0);
                                    observer.onNext(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 5L, TimeUnit.SECONDS);
                    }
                };
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject skuslist) throws Exception {
                        CrzyLog.d(TAG, " JSONObject " + skuslist);
                        if (iGetSkusCallback != null) {
                            iGetSkusCallback.onCheckCallback(skuslist);
                        }
                        // Only objects with "skus" can carry a currency. For an empty array,
                        // optJSONObject(0) returns null and CHANNEL_CURRENCY_CODE keeps its old
                        // value. Example: a first entry with "price_currency_code" "USD" sets it
                        // to "USD"; a first entry without that key sets it to "".
                        if (skuslist.has("skus")) {
                            JSONArray jsonArray = skuslist.optJSONArray("skus");
                            JSONObject firstSku = jsonArray.optJSONObject(0);
                            if (firstSku != null) {
                                Constant.CHANNEL_CURRENCY_CODE = firstSku.optString("price_currency_code");
                            }
                        }
                        // The billing client is torn down after the one emitted item, which may be
                        // the timeout item; a late Google response is then dropped.
                        if (iGooglePlayBillingClient != null) {
                            iGooglePlayBillingClient.onDestroy();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CrzyLog.d(TAG, "" + throwable.getMessage());
                        if (iGetSkusCallback != null) {
                            iGetSkusCallback.onCheckCallback(null);
                        }
                        if (iGooglePlayBillingClient != null) {
                            iGooglePlayBillingClient.onDestroy();
                        }
                    }
                });
    }


    /**
     * 获取 huawei skus
     *
     */
    @Override
    public void getHuaweiSkus(final IHuaWeiIAPClient iHuaWeiIAPClient, final ITalroLixSDK.OnGetHwSkuListener iGetSkusCallback) {
        // The server step matches the Google path, but the store query goes to the caller's
        // iHuaWeiIAPClient and no timer is started. An answer comes only from onSuccess, onFaild
        // or the empty-list branch.
        Observable.create(new ObservableOnSubscribe<ChannelProductIdResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ChannelProductIdResponse> emitter) throws Exception {
                emitter.onNext(TalroLixApplication.getApplication().getMissionService().channelProductId(Constant.gameId, Constant.gameChannelId, CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(), null)).execute().body());
            }
        }).flatMap(new Function<ChannelProductIdResponse, ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> apply(final ChannelProductIdResponse response) throws Exception {
                return new ObservableSource<JSONObject>() {

                    public boolean isSuccess = false;

                    @Override
                    public void subscribe(final Observer<? super JSONObject> observer) {
                        final ArrayList<String> skuList = new ArrayList<>();
                        // Builds the same channel-id to productCode map as the Google path,
                        // without logging each entry. A repeated id keeps its last productCode.
                        final Map chnPdctIdAndCode = new HashMap();
                        if (response.result.list.size() > 0) {
                            for (int i = 0; i < response.result.list.size(); i++) {
                                skuList.add(response.result.list.get(i).channelProductId);
                                chnPdctIdAndCode.put(response.result.list.get(i).channelProductId, response.result.list.get(i).productCode);
                            }
                        } else {
                            CrzyLog.d(TAG, "channel product code list is null");
                            // An empty server list is answered with an empty "skus" array.
                            observer.onNext(new JSONObject(Collections.singletonMap("skus", new JSONArray())));
                            return;
                        }

                        final JSONObject jsonObject = new JSONObject();
                        /*
                         * sku详情回调
                         */
                        iHuaWeiIAPClient.queryProducts(skuList, new IQueryProductInfoCallback() {
                            @Override
                            public void onSuccess(List<ProductInfo> productInfoList) {
                                CrzyLog.d(TAG, "onSuccess");
                                // Builds each entry from ProductInfo getters, using the key names
                                // found in the Google entries. "skuDetailsToken" is left empty and
                                // "type" is fixed to "inapp", so readers of either store's result
                                // find productId, price_currency_code, code and productCode under
                                // the same keys.
                                JSONArray jsonArray = new JSONArray();
                                for(int j = 0; j<productInfoList.size(); j++){
                                    ProductInfo productInfo = productInfoList.get(j);
                                    String productId = productInfo.getProductId();
                                    String price =productInfo.getPrice();
                                    long price_amount_micros = productInfo.getMicrosPrice();
                                    String description = productInfo.getProductDesc();
                                    String price_currency_code = productInfo.getCurrency();
                                    String title = productInfo.getProductName();

                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("skuDetailsToken","");
                                        json.put("productId", productId);
                                        json.put("type","inapp");
                                        json.put("price",price);
                                        json.put("price_amount_micros", price_amount_micros);
                                        json.put("description",description);
                                        json.put("code", 1);
                                        json.put("productCode", chnPdctIdAndCode.get(productId));
                                        json.put("price_currency_code",price_currency_code);
                                        json.put("title",title);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsonArray.put(json);
                                }

                                try {
                                    jsonObject.put("skus", jsonArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                observer.onNext(jsonObject);
                            }

                            @Override
                            public void onFaild() {
                                CrzyLog.d(TAG, "onFaild");
                                // Routed through onError, so the error consumer passes null to the
                                // listener.
                                observer.onError(new Exception("HUAWEI_RETURN_FAIL"));
                            }
                        });
                    }
                };
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject skuslist) throws Exception {
                        CrzyLog.d(TAG, " hw JSONObject " + skuslist);
                        // Every onNext in the source above passes a newly built object, so this
                        // guard only stops a null from reaching the listener.
                        if(skuslist == null){
                            return;
                        }
                        if (iGetSkusCallback != null) {
                            iGetSkusCallback.onCheckCallback(skuslist);
                        }
                        // Items here come only from onSuccess or the empty-list branch, and both
                        // set "skus", so no has check is needed. An empty array leaves both
                        // currency stores unchanged.
                        JSONArray jsonArray = skuslist.optJSONArray("skus");
                        JSONObject firstSku = jsonArray.optJSONObject(0);
                        if (firstSku != null) {
                            String price_currency_code = firstSku.optString("price_currency_code");
                            // Here the currency is saved through AccountManager as well as in
                            // Constant; the Google path only sets Constant.
                            AccountManager.getInstance().saveCurrencyCode(price_currency_code);
                            Constant.CHANNEL_CURRENCY_CODE = price_currency_code;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // No client is torn down here, since the Huawei client comes from the
                        // caller and is left untouched.
                        if (iGetSkusCallback != null) {
                            iGetSkusCallback.onCheckCallback(null);
                        }
                    }
                });
    }

}
