// Stand-in for the Alipay SDK's PayTask, which no registry serves. There is no payment service
// behind it: every payment answers unpaid (resultStatus 4000, payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers in Alipay's "resultStatus={..};memo={..};result={..}" form.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={no payment service (stand-in)};result={}";
    }
}
