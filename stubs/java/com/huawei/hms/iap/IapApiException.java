/*
 * Stand-in for HMS IAP's com.huawei.hms.iap.IapApiException: an IAP failure carrying its Status.
 */
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {
    private final Status status;

    public IapApiException(Status status, String message) {
        super(status.getStatusCode(), message);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
