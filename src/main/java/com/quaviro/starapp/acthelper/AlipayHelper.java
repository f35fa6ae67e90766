/*
 * Forwards payment and membership requests to TaskHelper: the sale list, order creation, Alipay
 * trade info, phone auth code, order queue status and member info. Each request passes the
 * activity's listener, so results go straight there and this class's own onTaskFinish is empty. It
 * also runs an auth-code countdown on a background thread, posting the seconds left to a
 * caller-supplied Handler.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quaviro.starapp.entity.PayOrderItem;
import com.quaviro.starapp.task.ITaskListener;

public class AlipayHelper implements ITaskListener
{
    private Context mContext;
    private ITaskListener mActListener;
    public static final int ORDER_VIEW_UN = 0;// 未排队
    public static final int ORDER_VIEW_SUCCESS = 1;// 排队成功
    public static final int ORDER_VIEW_FAILED = 2;// 排队失败
    public static final int GET_CODE_WHAT = 100;// 发送验证码的handler标识
    private Handler mHandler;// 计时handler
    private int time = 0;// 计时器

    /**
     * Leaves mContext and mActListener null.
     */
    public AlipayHelper()
    {
    }

    public AlipayHelper(Context context, ITaskListener listener)
    {
        mActListener = listener;
        mContext = context;
    }

    public void loadSaleList()
    {
        TaskHelper.loadSalelist(mContext, mActListener);
    }

    public void createOrder(long saleType)
    {
        TaskHelper.createOrder(mContext, mActListener, saleType);
    }

    public void getOrderInfo(PayOrderItem payOrder)
    {
        TaskHelper.tradeAlipay(mContext, mActListener, payOrder);
    }

    public void sendPhoneCode(String phone, String type, String productId)
    {
        TaskHelper.getAuthcode(mContext, mActListener, phone, type, productId);
    }

    /**
     * Caps ttl at 60 and posts each value from ttl down to 0, one per second, so a ttl of 60 sends
     * 61 messages. The thread reads the time field, so a second call made during a countdown also
     * resets the running thread's count.
     */
    public void startCodeTime(int ttl, Handler mHandler)
    {
        this.time = ttl;
        this.mHandler = mHandler;
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // 限制code失效时长
                if (time > 60)
                    time = 60;
                // 开始倒计
                while (time >= 0)
                {
                    try
                    {
                        sendCodeMsg(time);
                        Thread.sleep(1000);
                        // If sleep is interrupted, the decrement is skipped and that second is
                        // posted again.
                        time--;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The message is handled on the Handler's own thread rather than the countdown thread. arg1
     * holds the seconds left.
     */
    private void sendCodeMsg(int ts)
    {
        Message msg = Message.obtain();
        msg.what = GET_CODE_WHAT;
        msg.arg1 = ts;
        mHandler.sendMessage(msg);
    }

    public void getOrderViewStatus(String productId)
    {
        TaskHelper.orderViewStatus(mContext, mActListener, productId);
    }

    public void setMemberInfo(String name, String tel, String validCode, String address, String zip, String idCard)
    {
        TaskHelper.setMemberInfo(mContext, mActListener, name, tel, validCode, address, zip, idCard);
    }

    /**
     * Left empty because every request passes mActListener directly, so no results arrive here.
     */
    @Override
    public void onTaskFinish(int errorcode, int requestCode, Object entity)
    {
    }

}
