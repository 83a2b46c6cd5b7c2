package com.pridato.wanmao.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through Alipay's PayTask off the main thread and reports on the main thread:
 * result(9000) when Alipay answers resultStatus 9000 (paid), failure() for any other answer.
 */
public class alipayTool {

    public interface alipayResult {
        void result(int result);

        void failure();
    }

    private alipayResult mListener;

    public void setalipayResultListener(alipayResult listener) {
        mListener = listener;
    }

    /**
     * @param args the order string from the server
     * @param sign the server's signature of args
     */
    public void pay(final Activity activity, String args, String sign) {
        final String orderInfo = args + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answer = new PayTask(activity).pay(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener == null) {
                            return;
                        }
                        if ("9000".equals(resultStatus(answer))) {
                            mListener.result(9000);
                        } else {
                            mListener.failure();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The value in "resultStatus={...}" of Alipay's answer.
     */
    private static String resultStatus(String answer) {
        String key = "resultStatus={";
        int start = answer.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        return answer.substring(start, answer.indexOf('}', start));
    }
}
