// Stand-in for the Alipay mobile pay SDK (AliPay.pay) with the pay service behind it. It never
// takes money: every order is answered unpaid (6001, cancelled; 4001 for an empty order). Only a
// test may set paidForTests, and then the order is answered paid (9000) with the order text, the
// success flag and a sign over them, in Alipay's result format, after the pay service has sent the
// merchant's notify_url its notice of the paid trade (out_trade_no, trade_status=TRADE_SUCCESS), signed
// with the key the pay service shares with the merchant (the stand-in server's pay.json notifyKey).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class AliPay {

    /** Set only by tests. */
    public static volatile boolean paidForTests = false;

    /** The key the pay service signs its notices to the merchant with. */
    private static final String NOTIFY_KEY = "merchant-notify-key-2pm";

    /**
     * The activity and handler are ignored and nothing is shown, whereas the SDK opens its pay
     * screen from the activity.
     */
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
        notifyPaid(orderInfo);
        String content = orderInfo + "&success=\"true\"";
        // The sign is a SHA-1 hex digest of the content although sign_type says RSA, while
        // Alipay's real result carries an RSA signature.
        return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + digest(content) + "\"}";
    }

    /** The pay service's notice to the merchant's notify_url that the trade out_trade_no is paid. */
    private static void notifyPaid(String orderInfo) {
        String url = field(orderInfo, "notify_url");
        if (url == null)
            return;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                String notice = "out_trade_no=" + URLEncoder.encode(String.valueOf(field(orderInfo, "out_trade_no")), "UTF-8")
                        + "&trade_status=TRADE_SUCCESS";
                String sign = String.format("%032x", new BigInteger(1,
                        MessageDigest.getInstance("MD5").digest((notice + NOTIFY_KEY).getBytes("UTF-8"))));
                out.write((notice + "&sign=" + sign).getBytes("UTF-8"));
            }
            // The notice goes once and the reply is not checked, while Alipay resends it until the
            // merchant answers success.
            http.getResponseCode();
            http.disconnect();
        } catch (Exception e) {
            // the merchant's server missed the notice; the pay result still goes back to the app
        }
    }

    /** The value of name="value" in the order string, or null. */
    private static String field(String orderInfo, String name) {
        int start = orderInfo.indexOf(name + "=\"");
        if (start < 0)
            return null;
        start += name.length() + 2;
        int end = orderInfo.indexOf('"', start);
        return end < 0 ? null : orderInfo.substring(start, end);
    }

    private static String digest(String s) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
