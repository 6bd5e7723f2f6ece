/*
 * Stand-in for HMS IAP's com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq: an order with its
 * price, kept as the fields the order JSON is made of.
 */
package com.huawei.hms.iap.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PurchaseIntentWithPriceReq {
    public final Map<String, String> fields = new LinkedHashMap<>();

    public void setProductId(String productId) {
        fields.put("productId", productId);
    }

    public void setPriceType(int priceType) {
        fields.put("priceType", String.valueOf(priceType));
    }

    public void setCurrency(String currency) {
        fields.put("currency", currency);
    }

    public void setDeveloperPayload(String developerPayload) {
        fields.put("developerPayload", developerPayload);
    }

    public void setSdkChannel(String sdkChannel) {
        fields.put("sdkChannel", sdkChannel);
    }

    public void setProductName(String productName) {
        fields.put("productName", productName);
    }

    public void setAmount(String amount) {
        fields.put("amount", amount);
    }

    public void setServiceCatalog(String serviceCatalog) {
        fields.put("serviceCatalog", serviceCatalog);
    }

    public void setCountry(String country) {
        fields.put("country", country);
    }
}
