// Stands in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served by any registry). There is
// no billing service here: every payment answers "cancelled by the user" unless a test itself has
// called setPaidForTest(true). No app code may call that setter.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Pays a signed order through Alipay. payV2 blocks; call it off the main thread.
 */
public class PayTask {

    private static volatile boolean sPaid;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * For tests only: whether later payments succeed.
     */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * Pays the order ("key=value&..." with URL-encoded values and the sign). Answers resultStatus
     * "6001" (cancelled) with an empty result, or, when set paid, "9000" with the trade response
     * for the order's out_trade_no and total_amount as result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Unlike the real PayTask, which opens Alipay's payment screen on the activity, this stub
        // never uses the activity or showLoading.
        Map<String, String> answer = new HashMap<>();
        if (!sPaid) {
            answer.put("resultStatus", "6001");
            answer.put("memo", "用户中途取消");
            answer.put("result", "");
            return answer;
        }
        try {
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success");
            for (String param : orderInfo.split("&")) {
                if (param.startsWith("biz_content=")) {
                    JSONObject bizContent = new JSONObject(URLDecoder.decode(param.substring(12), "UTF-8"));
                    response.put("out_trade_no", bizContent.optString("out_trade_no"))
                            .put("total_amount", bizContent.optString("total_amount"));
                }
            }
            answer.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException("not an order string: " + orderInfo, e);
        }
        answer.put("resultStatus", "9000");
        answer.put("memo", "");
        return answer;
    }
}
