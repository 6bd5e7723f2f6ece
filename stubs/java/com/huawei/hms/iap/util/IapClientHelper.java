/*
 * Stand-in for HMS IAP's com.huawei.hms.iap.util.IapClientHelper: the return code that an IAP page
 * puts in its result intent (-1 when it has none).
 */
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? -1 : data.getIntExtra("returnCode", -1);
    }
}
