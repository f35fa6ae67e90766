// Stand-in for the Alipay mobile pay SDK (AliPay.pay) with the pay service behind it. It never
// takes money: every order is answered unpaid (6001, cancelled; 4001 for an empty order). Only a
// test may set paidForTests, and then the order is answered paid (9000) with the order text, the
// success flag and a sign over them, in Alipay's result format.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.math.BigInteger;
import java.security.MessageDigest;

public class AliPay {

    /** Set only by tests. */
    public static volatile boolean paidForTests = false;

    public AliPay(Activity activity, Handler handler) {
    }

    /** Blocks like the SDK's pay(), so call it off the main thread. */
    public String pay(String orderInfo) {
        if (orderInfo == null || orderInfo.length() == 0) {
            return "resultStatus={4001};memo={订单信息错误};result={}";
        }
        if (!paidForTests) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        String content = orderInfo + "&success=\"true\"";
        return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + digest(content) + "\"}";
    }

    private static String digest(String s) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
