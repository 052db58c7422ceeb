/*
 * Records purchase state in the store from SharePreferenceStorage.getSpStorage() under three kinds
 * of key. Each sku id maps to one order number string, PURCHASE_ORDER_NO holds a set of order
 * numbers, and "sku_order_id" holds a set of JSON strings for purchases already started. Set
 * updates read the current set, change it and write the whole set back before committing, and most
 * of them delete the old key first.
 */
package com.talrolix.sdk.account;

import com.talrolix.sdk.storage.SharePreferenceStorage;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfoStorage {

    /**
     * Public, non-final store key; reassigning it changes where every method here reads and writes
     * the order-number set.
     */
    public static String PURCHASE_ORDER_NO = "purchase_order_no";

    public static class PurchaseInfoStorageInternal {
        private static PurchaseInfoStorage purchaseInfoStorage = new PurchaseInfoStorage();

        private PurchaseInfoStorageInternal() {
        }
    }

    /**
     * 记录已开始支付的商品
     * [{"sku_id":"", "order_no":""}]
     */
    public void addPurchaseProcessStatus(String skuId, String buyOrderNo) {
        Set<String> skuIds = getPurchaseProcessStatus();
        if (skuIds == null) {
            skuIds = new HashSet<>();
        }
        // Each record is a JSON object with sku_id and order_no; adding an identical string again
        // leaves the set unchanged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sku_id", skuId);
            jsonObject.put("order_no", buyOrderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        skuIds.add(jsonObject.toString());

        // The old key is deleted before the updated set is saved and committed.
        clearPurchaseProcessStatus();
        SharePreferenceStorage.getSpStorage().saveSet("sku_order_id", skuIds);
        SharePreferenceStorage.getSpStorage().commit();
    }

    /**
     * 清除商品购买ID
     */
    private void clearPurchaseProcessStatus() {
        if (!SharePreferenceStorage.getSpStorage().contain("sku_order_id")) {
            return;
        }
        SharePreferenceStorage.getSpStorage().removeAndCommit("sku_order_id");
    }

    public void clear() {
        SharePreferenceStorage.getSpStorage().removeAndCommit(PURCHASE_ORDER_NO);
    }

    public static PurchaseInfoStorage getInstance() {
        return PurchaseInfoStorageInternal.purchaseInfoStorage;
    }

    public String getPurchaseOrderNo(String skuId) {
        return SharePreferenceStorage.getSpStorage().getString(skuId);
    }

    public Set<String> getPurchaseOrderNos() {
        Set<String> orderNos = SharePreferenceStorage.getSpStorage().getSet(PURCHASE_ORDER_NO);
        if (orderNos == null) {
            orderNos = new HashSet<>();
        }
        return orderNos;
    }

    /**
     * Filters by a text prefix of the user id, so userId 12 keeps "12_9001" and also "123_9001".
     */
    public Set<String> getPurchaseOrderNos(long userId) {
        Set<String> orderNos = getPurchaseOrderNos();

        Set<String> orderNos2 = new HashSet<>();
        for (String item : orderNos) {
            if (item.startsWith(String.valueOf(userId))) {
                orderNos2.add(item);
            }
        }

        return orderNos2;
    }

    // 每项为 {"sku_id":"", "order_no":""} 形式的JSON字符串
    public Set<String> getPurchaseProcessStatus() {
        return SharePreferenceStorage.getSpStorage().getSet("sku_order_id");
    }

    /**
     * Returns the first string the set yields in iteration order, or null for an empty set.
     */
    public String getPurchaseProcessStatus(Set<String> skuIds, String skuId) {
        for (String jsonStr : skuIds) {
            return jsonStr;
        }

        return null;
    }

    public void removePurchaseOrderNo(String skuId) {
        if (!SharePreferenceStorage.getSpStorage().contain(skuId)) {
            return;
        }
        SharePreferenceStorage.getSpStorage().removeAndCommit(skuId);
    }

    /**
     * 移除包含指定内容的支付中记录
     */
    public String removePurchaseProcessStatus(String skuId) {
        // Passing null makes the overload load the stored set.
        return removePurchaseProcessStatus(null, skuId);
    }

    /**
     * Removes the first record whose JSON text contains removeOrderNo as a substring and returns
     * that JSON string; e.g. "55" also matches an order_no of "1552". If nothing matches, the set
     * is rewritten unchanged and the result is the last string examined, or null for an empty set.
     */
    public String removePurchaseProcessStatus(Set<String> skuIds, String removeOrderNo) {
        if (!SharePreferenceStorage.getSpStorage().contain("sku_order_id")) {
            return null;
        }

        String removedSkuId = null;
        if (skuIds == null) {
            skuIds = getPurchaseProcessStatus();
        }

        for (String jsonStr : skuIds) {
            removedSkuId = jsonStr;
            if (removedSkuId.contains(removeOrderNo)) {
                // Breaking right after the removal keeps the for-each iterator from being advanced
                // over a set that was modified during iteration.
                skuIds.remove(jsonStr);
                break;
            }
        }

        clearPurchaseProcessStatus();
        SharePreferenceStorage.getSpStorage().saveSet("sku_order_id", skuIds);
        SharePreferenceStorage.getSpStorage().commit();

        return removedSkuId;
    }

    public void removeSingle(String orderNo) {
        Set<String> orderNos = getPurchaseOrderNos();
        if (orderNos == null) {
            return;
        }

        // Deletes the old key, then saves the set without orderNo and commits.
        SharePreferenceStorage.getSpStorage().remove(PURCHASE_ORDER_NO);
        orderNos.remove(orderNo);
        SharePreferenceStorage.getSpStorage().saveSet(PURCHASE_ORDER_NO, orderNos);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void savePurchaseOrderNo(String skuId, String orderNo) {
        // The sku id itself is the key, so saving again for the same sku id writes to the same
        // key.
        SharePreferenceStorage.getSpStorage().saveString(skuId, orderNo);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void savePurchaseOrderNos(String orderNo) {
        Set<String> orderNos = getPurchaseOrderNos();
        if (orderNos == null) {
            orderNos = new HashSet<>();
        }
        orderNos.add(orderNo);
        SharePreferenceStorage.getSpStorage().saveSet(PURCHASE_ORDER_NO, orderNos);
        SharePreferenceStorage.getSpStorage().commit();
    }
}
