/*
 * Stand-in for HMS IAP's com.huawei.hms.iap.entity.OwnedPurchasesReq: the owned-purchases query.
 */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    public int priceType;
    public String continuationToken;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
