/*
 * Starts an Alipay client payment and hands its result string back through a Handler.
 */
package com.quaviro.tools.alixpay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.sdk.AliPay;

/**
 * 支付宝客户端支付：在子线程里调用支付，结果字符串以 what=1 发给调用方的 handler。
 */
public class YytAlixPayHelper
{
    public static final int RQF_PAY = 1;

    private Activity mActivity;

    public YytAlixPayHelper(Activity activity)
    {
        mActivity = activity;
    }

    public void alixPay(final String orderInfo, final Handler handler)
    {
        // The pay call runs on a new thread, so the caller's thread is not held while it waits.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                String result = new AliPay(mActivity, handler).pay(orderInfo);
                // Posts the result as msg.obj with what RQF_PAY; the handler's own thread receives
                // it.
                handler.sendMessage(handler.obtainMessage(RQF_PAY, result));
            }
        }).start();
    }
}
