/*
 * Turns exceptions from in-app purchase calls into user feedback. IAP API exceptions are switched
 * on their status code to show a localized toast or to start a login resolution. Any other
 * exception gets a generic toast and an error log. The returned code lets callers react further,
 * and only the already-owned case returns something other than SOLVED.
 */
package com.talrolix.sdk.huawei.common;

import android.app.Activity;
import android.widget.Toast;

import com.talrolix.sdk.R;
import com.talrolix.sdk.uitl.CrzyLog;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.OrderStatusCode;

/**
 * 异常判断处理方法类, 此类是工具类
 */
public class ExceptionHandle {

    // 0 代表异常处理成功
    public static final int SOLVED = 0;

    /**
     * 管理返回的异常, 并作出相应的处理
     */
    public static int handle(Activity activity, Exception e) {
         // Toasts are shown directly here rather than posted to the UI thread, so callers should
         // invoke this from a thread with a Looper, normally the main thread.
         if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;

            CrzyLog.i("ContentValues", "returnCode: " + apiException.getStatusCode());

            int returnCode = apiException.getStatusCode();

            switch (returnCode) {
                case OrderStatusCode. ORDER_VR_UNINSTALL_ERROR:
                    Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_order_uninstall_error), Toast.LENGTH_SHORT).show();
                    break;

                case OrderStatusCode.ORDER_STATE_PARAM_ERROR:
                    Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_order_state_param_error), Toast.LENGTH_SHORT).show();
                    break;

                case OrderStatusCode.ORDER_STATE_NET_ERROR:
                    Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_order_state_net_error), Toast.LENGTH_SHORT).show();
                    break;

                // Only this case returns a distinct code, so a caller that gets
                // ORDER_PRODUCT_OWNED instead of 0 can tell the item is already owned.
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_product_already_owed_error), Toast.LENGTH_SHORT).show();
                    return OrderStatusCode.ORDER_PRODUCT_OWNED;

                 case OrderStatusCode.ORDER_PRODUCT_CONSUMED:
                     Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_product_consumed_error), Toast.LENGTH_SHORT).show();
                     break;

                 case OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED:
                     Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_order_area_not_support_error), Toast.LENGTH_SHORT).show();
                     break;

                 case OrderStatusCode.ORDER_PRODUCT_NOT_OWNED:
                     Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_product_not_owned_error), Toast.LENGTH_SHORT).show();
                     break;

                 case OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT:
                     Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_user_not_agree_agreement_error), Toast.LENGTH_SHORT).show();
                     break;

                 // No toast is shown here. The status carries a resolution that asks the user to
                 // sign in, and it is launched under REQ_CODE_LOGIN so its outcome can be told
                 // apart from purchase results sent under REQ_CODE_BUY.
                 case OrderStatusCode.ORDER_HWID_NOT_LOGIN:
                     IapRequestHelper.startResolutionForResult(activity, apiException.getStatus(), Constants.REQ_CODE_LOGIN);
                     break;

                case OrderStatusCode.ORDER_STATE_CANCEL:
                    Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_order_canceled), Toast.LENGTH_SHORT).show();
                    break;

                // Unlisted codes show nothing and still count as solved.
                default:
                    break;


            }
        } else {
             Toast.makeText(activity, activity.getResources().getString(R.string.hw_iap_external_error), Toast.LENGTH_SHORT).show();
             CrzyLog.e("ContentValues", e.getMessage());
         }

        // Reached in every case except the already-owned one, including unknown codes and non-IAP
        // exceptions.
        return ExceptionHandle.SOLVED;
    }
}
