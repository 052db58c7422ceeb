package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.d;
import com.android.billingclient.api.p;
import com.huawei.hms.iap.IapStandIn;
import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixSDKClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.GameServer;

/** Pay (and Quit), GetSKUS and the game's getGoogleSkus, through the pay page and the store stand-ins. */
public class PayTest extends AppTest {

    /**
     * Unity must be sent signInToken (sign-9), not accessToken (tok-9).
     */
    static final String LOGIN = "{\"code\":1,\"result\":{\"loginType\":\"normal\",\"account\":\"payer9\",\"userInfo\":{\"userName\":\"payer9\",\"userId\":9,"
            + "\"accessToken\":\"tok-9\",\"refreshToken\":\"r9\",\"signInToken\":\"sign-9\",\"gameUserIds\":[90],\"avatar\":\"\",\"defaultGameUserId\":90}}}";
    /**
     * Becomes productCode=1 and gameOrderNo=A9 in the pay page's address.
     */
    static final String PAY = "{\"type\":\"Pay\",\"itemId\":\"1\",\"order\":\"A9\"}";
    /**
     * Buys gem_60 under the same order number A9 that Pay opened.
     */
    static final String BUY = "{\"channelProductId\":\"gem_60\",\"orderNo\":\"A9\"}";

    private final List<String> seen = new ArrayList<>();

    /**
     * Runs after every test, so a purchase set up in one test cannot reach the next.
     */
    @After
    public void forgetPurchases() {
        d.clearPurchases();
        IapStandIn.reset();
    }

    /** Logs in the way the app does: Login, the inspect page finds no session, the login page succeeds. */
    private void login() throws Exception {
        host.unity("{\"type\":\"Login\"}");
        host.page("userInfoInspect", "{\"isPass\":false}");
        assertTrue(host.page("loginSuccess", LOGIN).contains("unity <- {\"type\":\"Login\",\"accessToken\":\"sign-9\",\"accessAvatar\":\"\"}"));
        host.page("closeDialog", "{}");
    }

    /** Keeps what came back, for the check that nothing reached Unity. */
    private String keep(List<String> out) {
        seen.addAll(out);
        return out.toString();
    }

    @Test
    public void payOpensThePayPageWhereAGooglePurchaseIsCancelledOrRefused() throws Exception {
        login();
        // In this build gameChannelId and gameId are both 1; the currency is empty until the store
        // has answered getGoogleSkus.
        assertTrue(keep(host.unity(PAY)).contains("url_extra_key=/pay_wv?productCode=1&gameChannelId=1&gameOrderNo=A9&gameId=1&channelCurrencyCode="));
        String price = keep(host.page("getProductPriceInfo", "{\"gameChannelProductId\":\"gem_60\"}"));
        assertTrue(price, price.startsWith("[page got: {\"code\":1,") && price.contains("\"productId\":\"gem_60\""));
        // the stand-in store answers unpaid: the flow ends cancelled and the page is told so
        assertEquals("[page got: {\"code\":2,\"result\":{}}]", keep(host.page("googleInAppPay", BUY)));
        // a purchase the store does report fails the signature check (base_64_public_key is empty)
        d.queuePurchase(new p("{\"productId\":\"gem_60\",\"purchaseToken\":\"pt-9\",\"orderId\":\"GPA.9\"}", "c2lnbmF0dXJl"));
        // A failed purchase answers code 0, where a cancelled one answers code 2.
        assertEquals("[page got: {\"code\":0,\"result\":{}}]", keep(host.page("googleInAppPay", BUY)));
        keep(host.page("googleInAppPayFailed", "{}"));
        assertTrue(keep(host.page("showChargeFailDialog", "{}")).contains("[Payment failed"));
        // Neither cancel nor failure reaches Unity.
        assertFalse(seen.toString(), seen.toString().contains("unity <- "));
    }

    @Test
    public void payNeedsALoginAndOpensOnePayPageAtATime() throws Exception {
        // Before a login, Pay opens nothing and answers nothing.
        assertEquals("[]", host.unity(PAY).toString());
        login();
        assertTrue(keep(host.unity("{\"type\":\"Pay\",\"itemId\":\"2\",\"order\":\"Q1\"}")).contains("/pay_wv?productCode=2&gameChannelId=1&gameOrderNo=Q1&"));
        // While a pay page is open, a second Pay is ignored; once web_close shuts it, Pay opens a
        // new one.
        assertEquals("[]", keep(host.unity(PAY)));
        keep(host.click("web_close"));
        assertTrue(keep(host.unity(PAY)).contains("/pay_wv?productCode=1&"));
    }

    @Test
    public void quitClosesTheGameWithoutAPayment() throws Exception {
        login();
        List<String> out = host.unity("{\"type\":\"Quit\",\"itemId\":\"2\",\"order\":\"Q1\"}");
        // Quit finishes the Unity activity and never opens the pay page.
        assertTrue(out.toString(), host.unity.isFinishing() && !out.toString().contains("pay_wv"));
    }

    @Test
    public void getGoogleSkusGivesTheStoreDetailsOfTheServersProducts() throws Exception {
        final List<JSONObject> got = new ArrayList<>();
        TalroLixSDKClient.getInstance().getGoogleSkus(got::add);
        host.settle();
        // Logged out, getGoogleSkus never asks the server for products.
        assertEquals(0, GameServer.get().requestCount(GameServer.API + "payment/channelProductId"));
        login();
        TalroLixSDKClient.getInstance().getGoogleSkus(got::add);
        // At most 50 rounds; the server's answer and the store's come on other threads.
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            host.settle();
        }
        JSONArray skus = got.get(0).getJSONArray("skus");
        // The server lists three products; the second is gem_300 with productCode "2", and code 1
        // marks a found product.
        assertEquals(3, skus.length());
        JSONObject second = skus.getJSONObject(1);
        assertEquals("gem_300", second.getString("productId"));
        assertEquals("2", second.getString("productCode"));
        assertEquals(1, second.getInt("code"));
        // the store's currency goes into the pay page's address
        assertTrue(keep(host.unity(PAY)).contains("channelCurrencyCode=" + second.getString("price_currency_code") + "}"));
    }

    @Test
    public void aStoreAnswerLaterThanTheTimeoutIsDropped() throws Exception {
        login();
        List<JSONObject> got = new ArrayList<>();
        TalroLixSDKClient.getInstance().getGoogleSkus(got::add);
        shadowOf(Looper.getMainLooper()).idle();// the store connects
        // 5.5 s exceeds the 5 second timeout while the main thread is held, so the timeout answers
        // first.
        Thread.sleep(5500);// the main thread is busy: the store's answer waits behind the 5 second timeout
        for (int i = 0; i < 5; i++) {
            host.settle();
        }
        // Only the timeout's {"code":0} is delivered; the store's later answer is dropped rather
        // than sent as a second result.
        assertEquals("[{\"code\":0}]", got.toString());
    }

    @Test
    public void anEmptyProductListAnswersBothStores() throws Exception {
        // No products on the server and channel 4, the Huawei channel: both getGoogleSkus and
        // GetSKUS must still answer, with an empty list.
        GameServer.get().state().products().clear();
        Constant.gameChannelId = 4;
        login();
        List<JSONObject> got = new ArrayList<>();
        TalroLixSDKClient.getInstance().getGoogleSkus(got::add);
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            host.settle();
        }
        assertEquals("[{\"skus\":[]}]", got.toString());
        assertEquals("[unity <- {\"skus\":[],\"type\":\"GetSKUS\"}]", host.unity("{\"type\":\"GetSKUS\"}").toString());
    }

    @Test
    public void getSkusAndPayGoThroughHuaweiIapOnlyOnTheHuaweiChannel() throws Exception {
        login();
        // this build's channel (1) has no Huawei client: GetSKUS never answers (checked first: once made,
        // the SDK keeps its Huawei client)
        assertEquals("[]", keep(host.unity("{\"type\":\"GetSKUS\"}")));
        keep(host.unity("{\"type\":\"Logout\"}"));
        // Channel 4 is the Huawei channel; the login is repeated so the SDK picks the Huawei
        // store.
        Constant.gameChannelId = 4;
        login();
        String skus = keep(host.unity("{\"type\":\"GetSKUS\"}"));
        assertTrue(skus, skus.startsWith("[unity <- {\"skus\":[{") && skus.contains("\"productId\":\"gem_300\"") && skus.contains("\"code\":1,\"productCode\":\"2\"") && skus.endsWith("\"type\":\"GetSKUS\"}]"));
        keep(host.unity(PAY));
        String price = keep(host.page("getProductPriceInfo", "{\"gameChannelProductId\":\"gem_60\"}"));
        assertTrue(price, price.contains("\"productId\":\"gem_60\""));
        // GetSKUS did reach Unity; clearing here limits the closing check to the pay flow.
        seen.clear();
        // the pay screen's result reads as cancelled: the page is told
        assertTrue(keep(host.page("huaweiInAppPay", BUY)).contains("act=com.huawei.hms.iap.PAY"));
        assertEquals("[page got: {\"code\":2,\"result\":{}}, toast: Payment cancelled.]", keep(payScreenReturns()));
        // a paid purchase reaches the page, but its signature check fails (huaweiiap_public_key is empty)
        IapStandIn.setPurchase("{\"productId\":\"gem_60\",\"purchaseToken\":\"hw-9\",\"purchaseState\":0}", "c2lnbmF0dXJl");
        keep(host.page("huaweiInAppPay", BUY));
        String paid = keep(payScreenReturns());
        assertTrue(paid, paid.contains("toast: Purchase signature check failed."));
        keep(host.page("huaweiInAppPayFailed", "{}"));
        assertFalse(seen.toString(), seen.toString().contains("unity <- "));
    }

    /** The Huawei pay screen closes, its result naming the product. */
    private List<String> payScreenReturns() throws Exception {
        Intent result = new Intent().putExtra(IapStandIn.EXTRA_PRODUCT_ID, "gem_60");
        // The result returns through the same action the pay page started.
        shadowOf(host.unity).receiveResult(new Intent(IapStandIn.ACTION_PAY), Activity.RESULT_OK, result);
        return host.settle();
    }
}
