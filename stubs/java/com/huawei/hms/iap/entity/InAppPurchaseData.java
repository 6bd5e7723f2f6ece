/*
 * Stand-in for HMS IAP's com.huawei.hms.iap.entity.InAppPurchaseData: the purchase JSON, read.
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String purchaseToken;
    private final String productId;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        purchaseToken = data.getString("purchaseToken");
        productId = data.getString("productId");
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }
}
