// Stand-in for Huawei HMS IapClientHelper: reads the return code of a resolution screen's result
// intent (extra "returnCode"); no intent, or no code, reads as cancelled.
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.IapStandIn;
import com.huawei.hms.iap.entity.OrderStatusCode;

public class IapClientHelper {

    public static int parseRespCodeFromIntent(Intent data) {
        if (data == null) {
            return OrderStatusCode.ORDER_STATE_CANCEL;
        }
        return data.getIntExtra(IapStandIn.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL);
    }
}
