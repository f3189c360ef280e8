/*
 * Plain stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which isn't served and is a billing service.
 * Only the members the app calls, written from its calls: payV2 never pays and answers unpaid
 * (resultStatus 4000, 订单支付失败). Only a test's own call of answerPaidForTest makes it answer paid (9000);
 * no start, setting or app path sets it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean sAnswerPaidForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: make payV2 answer paid (true) or unpaid again (false). */
    public static void answerPaidForTest(boolean paid) {
        sAnswerPaidForTest = paid;
    }

    /** Pays the signed order string; answers resultStatus and result as the SDK does. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (sAnswerPaidForTest) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
        } else {
            result.put("resultStatus", "4000");
            result.put("result", "");
        }
        return result;
    }
}
