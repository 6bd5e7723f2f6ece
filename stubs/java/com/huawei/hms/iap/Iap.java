/*
 * Stand-in for HMS In-App Purchases (com.huawei.hms.iap.Iap and its client). It answers unpaid:
 * a purchase intent carries the order signed with the stand-in's own generated key (which no
 * merchant key accepts), the pay page's result is read from its intent (returnCode, default -1),
 * and the owned purchases are those a test puts in ownedPurchaseData/ownedSignatures (none by
 * default).
 */
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import priteRa.TaskCompletionSource;
import priteRa.TaskResult;

public final class Iap {
    public static final List<String> ownedPurchaseData = new ArrayList<>();
    public static final List<String> ownedSignatures = new ArrayList<>();
    private static KeyPair key;

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }

    static synchronized String sign(String data) throws Exception {
        if (key == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    public static class IapClient {
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            return new PurchaseResultInfo(data.getIntExtra("returnCode", -1),
                    data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
        }

        public TaskResult<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            TaskCompletionSource<OwnedPurchasesResult> source = new TaskCompletionSource<>();
            source.setResult(new OwnedPurchasesResult(new ArrayList<>(ownedPurchaseData), new ArrayList<>(ownedSignatures)));
            return source.getTask();
        }

        public TaskResult<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
            TaskCompletionSource<PurchaseIntentResult> source = new TaskCompletionSource<>();
            try {
                JSONObject order = new JSONObject(req.fields);
                order.put("orderId", UUID.randomUUID().toString());
                String paymentData = order.toString();
                Intent payPage = new Intent("com.huawei.hms.iap.pay");
                payPage.setPackage("com.huawei.hwid");
                payPage.putExtra("paymentData", paymentData);
                source.setResult(new PurchaseIntentResult(new Status(0, payPage), paymentData, sign(paymentData)));
            } catch (Exception e) {
                source.setException(new IapApiException(new Status(-1, null), e.toString()));
            }
            return source.getTask();
        }
    }
}
