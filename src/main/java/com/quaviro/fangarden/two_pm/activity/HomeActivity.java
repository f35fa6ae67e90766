/*
 * Drives the home screen: it sizes the main panels from the screen width, sends taps on the
 * navigation buttons to other activities, and runs a daily sign-in button with a result overlay.
 * Network work starts from initialize, from onStart and from two broadcast receivers. Every reply
 * comes back through processTaskFinish, keyed by an integer request code. Those replies update
 * views, the push connection, the static order flags in HttpUtils and the daily-show fragment. A
 * radio fragment is added shortly after startup and a daily-show fragment may sit over it. The
 * back key first hides that overlay, then needs a second press within two seconds to quit.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.multimedia.MusicRadioFragment;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.fragment.DailyShowFragment;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.starapp.acthelper.ProductStatusHelper;
import com.quaviro.starapp.acthelper.SecurityLinkHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.acthelper.TopMsgHelper;
import com.quaviro.starapp.acthelper.YytOAuthHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.ApnsServerInfo;
import com.quaviro.starapp.entity.DailyItem;
import com.quaviro.starapp.entity.ErrorInfo;
import com.quaviro.starapp.entity.ProductStatusEntity;
import com.quaviro.starapp.entity.PushItem;
import com.quaviro.starapp.entity.ResourceInfo;
import com.quaviro.starapp.entity.SignInData;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.DeviceInfoUtilsV1;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.elderen.client.XmppUtil;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import org.elderen.client.ServiceManager;

/**
 * Registers as the daily-show fragment's OnRemoveListener; onRemove only drops the fragment
 * reference, so a later daily reply builds a fresh fragment.
 */
public class HomeActivity extends BaseFragmentActivity implements DailyShowFragment.OnRemoveListener
{

    /**
     * Stays null when checkValid fails in initialize, which is why onDestroy checks it before
     * unregistering.
     */
    private NetworkReceiver mNetReceiver;

    /**
     * Created inside the runnable that initRadio posts, so it stays null for about the first 200
     * ms after startup.
     */
    private MusicRadioFragment mRadioFragment;

    /**
     * Non-null only while a daily-show overlay is held; onBackClick, onRemove and onDestroy clear
     * it, and the request 51 reply creates it when null.
     */
    private DailyShowFragment mDailyFragment;

    /**
     * Set in initialize only when checkValid passes; both fragments are shown and hidden through
     * it.
     */
    private FragmentManager mFragManager;

    /**
     * Cached by ctrlSignShow; updateSignBtn puts an animated background on it and the overlay's
     * hide runnable removes that background.
     */
    private ImageView mSignBar;

    /**
     * Container of the sign result overlay, looked up on the first ctrlSignShow call; it and the
     * child views below stay null until then.
     */
    private View mSignResultView;

    private View mSignOkView, mSignAdd, mSignFailedView;

    /**
     * updateSignBtn skips the rank text and bar animation while this is still null.
     */
    private TextView mSignRankView;

    /**
     * Registered and unregistered under the same conditions as mNetReceiver.
     */
    private OrderReceiver mOrderReceiver;

    /**
     * Created the first time a request 169 failure carries error code 20006, then reused.
     */
    protected LoginHelper mLoginHelper;

    /**
     * Created on the first onStart that finds a Yyt token and reused on later starts.
     */
    private YytOAuthHelper mYytHelper;

    /**
     * Time of the last back press that showed the exit hint. Starting at zero means the first
     * press always shows the hint, because the current time minus zero is far above 2000 ms.
     */
    private long exitTime = 0L;

    @Override
    protected void onDestroy()
    {
        LogUtil.i("onDestroy");
        // Receivers are unregistered before super.onDestroy; both are null when initialize skipped
        // registration.
        if (mNetReceiver != null)
            unregisterReceiver(mNetReceiver);
        if (mOrderReceiver != null)
            unregisterReceiver(mOrderReceiver);
        super.onDestroy();
        mRadioFragment = null;
        mDailyFragment = null;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_home_go_setting:
            {
                Intent intent = new Intent(this, SettingActivity.class);
                intent.putExtra("unread_update", PushController.getInstance().getUnReadUpdate());
                startActivity(intent);
                break;
            }
            case R.id.iv_home_go_rank:
            {
                Intent intent = new Intent(this, RankInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.iv_home_go_msg:
            {
                Intent intent = new Intent(this, ChatContactsActivity.class);
                intent.putExtra("list_type", PushController.getInstance().lastIsChat());
                startActivity(intent);
                break;
            }
            case R.id.iv_home_go_info:
            {
                Intent intent = new Intent(this, PersonInfoActivity.class);
                // Opens the user's own profile: the id comes from the Yyt token, and person_name
                // is added only when cached self info exists.
                intent.putExtra("person_id", UserDataController.getInstance().getYytToken().yytUid);
                UserModel userModel = UserDataController.getInstance().getSelfInfo();
                if (userModel != null)
                    intent.putExtra("person_name", userModel.getNickName());
                startActivity(intent);
                break;
            }
            case R.id.iv_home_go_search:
            {
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.fl_home_sign:
            {
                // A sign-in starts only when the network is up and no earlier sign-in is pending;
                // the request 143 branch of processTaskFinish clears mInSign whatever the result.
                if (StarApp.getMyApplication().isNetValid() && !mInSign)
                {
                    mInSign = true;
                    TaskHelper.userSignIn(this, mListener);
                }
                else
                {
                    // A repeat tap while a sign-in is pending shows a warning; a tap with no
                    // network and nothing pending does nothing.
                    if (mInSign)
                        StarApp.getMyApplication().showWarnToast(R.string.radio_retrying);
                }
                break;
            }
            case R.id.iv_home_to_star:
            {
                Intent intent = new Intent(this, StarHomeActicity.class);
                startActivity(intent);
                break;
            }
            case R.id.iv_home_to_wall:
            {
                Intent intent = new Intent(this, MsgWallActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.iv_home_to_vip:
            {
                Intent intent = new Intent(this, CabinetActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    private void ifOrder()
    {
        // processTaskFinish reads a ProductStatusEntity under request 158, which sets
        // HttpUtils.IS_ORDER and may show the order dialog.
        ProductStatusHelper helper = new ProductStatusHelper(this, mListener);
        helper.loadProductStatus();
    }

    @Override
    protected boolean onBackClick()
    {
        // An open daily overlay is hidden first and its reference dropped; the exit timer is not
        // touched on this path.
        if (mDailyFragment != null && mDailyFragment.isVisible())
        {
            FragmentHelper.showOrHideFragment(mFragManager, mDailyFragment, false);
            mDailyFragment = null;
        }
        else
        {
            // Example: a press at 10,000 ms shows the hint and stores 10,000. A press at 11,500
            // gives 1,500, which is not above 2000, so the activity finishes and the application
            // exits. A press at 12,500 shows the hint again instead.
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                StarApp.getMyApplication().showOkToast(getString(R.string.exit_hint));
                exitTime = System.currentTimeMillis();
            }
            else
            {
                finish();
                StarApp.getMyApplication().exit();
            }
        }
        // Returns true on every path, so the back press is always consumed.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        // Back goes to onBackClick and is reported handled whatever that returns, so the default
        // back handling never runs; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackClick();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_home);
        LogUtil.i("---------HomeActivity-------------");
        // When checkValid fails, only the layout is set: there are no listeners, receivers, push
        // or radio, and mFragManager stays null.
        if (checkValid())
        {
            ViewUtils.setClickListener(findViewById(R.id.iv_home_to_wall), this);
            ViewUtils.setClickListener(findViewById(R.id.iv_home_to_star), this);
            ViewUtils.setClickListener(findViewById(R.id.iv_home_to_vip), this);
            ViewUtils.setClickListener(findViewById(R.id.iv_home_go_setting), this);
            ViewUtils.setClickListener(findViewById(R.id.iv_home_go_rank), this);
            ViewUtils.setClickListener(findViewById(R.id.iv_home_go_msg), this);
            ViewUtils.setClickListener(findViewById(R.id.iv_home_go_info), this);
            ViewUtils.setClickListener(findViewById(R.id.iv_home_go_search), this);

            // Runs after setContentView because it resizes views from act_home.
            setViewPos();
            mFragManager = getSupportFragmentManager();
            mNetReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            // This literal equals ConnectivityManager.CONNECTIVITY_ACTION, the action
            // NetworkReceiver compares against.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(mNetReceiver, filter);
            mOrderReceiver = new OrderReceiver();
            IntentFilter filtero = new IntentFilter();
            filtero.addAction(CabinetActivity.ORDER_SUCCESS);
            registerReceiver(mOrderReceiver, filtero);

            regLoginOutBroadCast();
            regPushBroadCast();
            initPush();
            initRadio();
            // When this is false, no product status request is made at startup.
            if (DeviceInfoUtilsV1.isUnicomNetNum())
                ifOrder();
        }
    }

    private void initPush()
    {
        String yytToken = UserDataController.getInstance().getYytToken().yytToken;
        // The push server address is requested only when no XMPP connection exists.
        // NetworkReceiver calls this again on every reconnect.
        if (!XmppUtil.isXmppCon())
        {
            TaskHelper.getApnsServer(this, mListener);
        }
    }

    /**
     * True from a sign-in tap until a request 143 reply arrives; it blocks a second sign-in from
     * starting meanwhile.
     */
    private boolean mInSign = false;

    private void updateSignBtn(boolean afterSign, SignInData data)
    {
        // A null handler ends the method before any view work; ctrlSignShow uses the same guard.
        if (mHandler == null)
        {
            return;
        }
        if (findViewById(R.id.fl_home_sign) == null)
            return;
        UserModel myData = UserDataController.getInstance().getSelfInfo();
        // Without cached self info the button is hidden, so no sign-in can be tapped.
        if (myData == null)
        {
            findViewById(R.id.fl_home_sign).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.fl_home_sign).setVisibility(View.VISIBLE);
            String today = UserDataController.getInstance().getSignFormatDay();
            LogUtil.i("updateSignBtn:" + myData.getLastSignDate() + "," + today);
            ViewUtils.setTextView(findViewById(R.id.tv_home_sign_num), myData.getContinueSignDays());
            // Counts as signed when the stored last sign date contains today's formatted day, or
            // when the caller has just signed. The button then gets the done background and loses
            // its listener, so further taps do nothing.
            if ((!Utils.isEmpty(myData.getLastSignDate()) && myData.getLastSignDate().contains(today)) || afterSign)
            {
                findViewById(R.id.fl_home_sign).setBackgroundResource(R.drawable.homepage_sign_ok);
                ViewUtils.setClickListener(findViewById(R.id.fl_home_sign), null);
                // Rank text and bar animation appear only right after a sign-in, and only once
                // ctrlSignShow has cached the result views.
                if (afterSign && mSignRankView != null && data != null)
                {
                    // The count is padded with two spaces on each side and the span covers padding
                    // and digits. A count of 57 gives "  57  ", and six characters are colored
                    // from the first index of that string in the formatted text.
                    String num = "  " + ViewUtils.parseInt(data.getAllSignInCount()) + "  ";
                    String text = String.format(getString(R.string.sign_person_rank), num);
                    int start = text.indexOf(num);
                    int end = start + num.length();
                    SpannableString sp = new SpannableString(text);
                    // 设置字体颜色
                    int color = getResources().getColor(R.color.sign_pb_color);
                    sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mSignRankView.setText(sp);
                    // The bar background is set before getBackground is cast to AnimationDrawable;
                    // the hide runnable in ctrlSignShow later removes it.
                    mSignBar.setBackgroundResource(R.drawable.anim_sign_pb);
                    AnimationDrawable animationDrawable = (AnimationDrawable) mSignBar.getBackground();
                    if (animationDrawable != null && !animationDrawable.isRunning())
                    {
                        // 开始加载动画
                        animationDrawable.start();
                    }
                }
            }
            else
            {
                // Not signed yet: the button becomes clickable again with its selector background.
                ViewUtils.setClickListener(findViewById(R.id.fl_home_sign), this);
                findViewById(R.id.fl_home_sign).setBackgroundResource(R.drawable.home_btn_sign_selector);
            }
        }
    }

    private void initRadio()
    {
        // Waits 200 ms so the decor view is laid out before its visible frame is read. The frame
        // height goes into the static MusicRadioFragment.screenHeight before the fragment is
        // shown.
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                LogUtil.i("Rect --->" + rect.height() + " * " + rect.top);
                mRadioFragment = new MusicRadioFragment();
                MusicRadioFragment.screenHeight = rect.height();
                FragmentHelper.showOrHideFragment(mFragManager, mRadioFragment, true);
                // This load uses update false. onStart separately posts getUserInfo(true) after
                // 300 ms.
                getUserInfo(false);
            }

        }, 200);

    }

    private void updateUnread()
    {
        int count = PushController.getInstance().getUnreadCount();
        LogUtil.i("updateUnread:" + count);
        if (count > 0)
        {
            ViewUtils.setViewState(findViewById(R.id.tv_home_go_msg_num), View.VISIBLE);
            // Example: a count of 42 shows "42", while 100 or more shows "N". Zero or a negative
            // count hides the badge.
            if (count > 99)
            {
                ViewUtils.setTextView(findViewById(R.id.tv_home_go_msg_num), "N");
            }
            else
            {
                ViewUtils.setTextView(findViewById(R.id.tv_home_go_msg_num), count);
            }
        }
        else
        {
            ViewUtils.setViewState(findViewById(R.id.tv_home_go_msg_num), View.GONE);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        updateUnread();
        // The new-version marker follows the stored unread-update flag; processPushData can also
        // turn it on while the screen is up.
        if (PushController.getInstance().getUnReadUpdate())
        {
            ViewUtils.setViewState(findViewById(R.id.iv_home_new_version), View.VISIBLE);
        }
        else
        {
            ViewUtils.setViewState(findViewById(R.id.iv_home_new_version), View.GONE);
        }
        // Redrawn from cached data on every start, before any network reply.
        updateSignBtn(false, null);

        UserDataController.getInstance().checkServerDate();
        SecurityLinkHelper helper1 = new SecurityLinkHelper();
        helper1.initSecurity();

        // Runs only with a network and when FileController allows another try; request 51 in
        // processTaskFinish reads the controller's last daily item.
        if (Utils.isNetValid(this) && FileController.getInstance().canTry())
        {
            LogUtil.i("-------------------------------");
            StarDataController.getInstance().loadDaily(this, mListener, true);
        }
        YytAuthInfo mYytToken = UserDataController.getInstance().getYytToken();
        // The token check runs on every start that finds a Yyt token, using the same helper each
        // time.
        if (mYytToken != null)
        {
            if (mYytHelper == null)
                mYytHelper = new YytOAuthHelper(this, mListener);
            mYytHelper.checkAccessToken(mYytToken.yytToken);
        }
        // User info is refreshed 300 ms later, only with a network; on a zero result
        // processGetUser redraws the sign button.
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                LogUtil.i("UserDataController.getInstance().getYytToken().yytUid" + UserDataController.getInstance().getYytToken().yytUid);
                if (UtilsHelper.isNetValid())
                {
                    getUserInfo(true);
                }
            }

        }, 300);
    }

    @Override
    protected void processPushData(PushItem data)
    {
        // An update push shows the new-version marker without touching the unread badge; any other
        // push recounts the badge.
        if (data.isUpdate())
            ViewUtils.setViewState(findViewById(R.id.iv_home_new_version), View.VISIBLE);
        else
            updateUnread();
    }

    @Override
    protected void processGetUser(int result, boolean update, Object entity)
    {
        // Only a zero result redraws the sign button; zero is the success value throughout this
        // class.
        if (result == 0)
            updateSignBtn(false, null);
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity)
    {
        // The base class handles every reply first; request 1 gets nothing more here.
        super.processTaskFinish(result, request, entity);
        if (request != 1)
        {
            if (request == 2)
            {
                if (result == 0)
                {
                    LogUtil.i("---------serviceManager.startService--------------");
                    ServiceManager serviceManager = new ServiceManager(this);
                    // Stopping before starting means an instance that is already running is
                    // restarted rather than left as it was.
                    serviceManager.stopService();
                    serviceManager.startService();
                }
            }
            else if (request == 3)
            {
                if (result == 0 && entity != null)
                {
                    // The XMPP host and port are stored before bindApns is sent.
                    ApnsServerInfo info = (ApnsServerInfo) entity;
                    XmppUtil.setXmppHost(info.getIp());
                    XmppUtil.setXmppPort(info.getPort());
                    TaskHelper.bindApns(this, mListener);
                }
            }
            else if (request == 143)
            {
                if (result == 0)
                {
                    // A zero result without SignInData changes no views but still clears mInSign
                    // below.
                    if (entity != null && entity instanceof SignInData)
                    {
                        int added = ((SignInData) entity).getSignAdded();
                        // ctrlSignShow must run first because it caches mSignRankView and
                        // mSignBar, which updateSignBtn needs for the rank text. The other order
                        // would skip that text on the first sign-in.
                        ctrlSignShow(true, added);
                        updateSignBtn(true, (SignInData) entity);
                    }
                }
                else
                {
                    // Any non-zero result shows the failure text for 800 ms.
                    ctrlSignShow(false, 0);
                }
                mInSign = false;
            }
            else if (request == 51)
            {
                if (result == 0)
                {
                    LogUtil.i("===================");
                    DailyItem item = StarDataController.getInstance().getLastItem();
                    // The overlay appears when the item's show flag is 1 and FileController allows
                    // its data code; the show time is then recorded with that code.
                    if (1 == item.getShow() && FileController.getInstance().canDailyShow(item.getDatacode()))
                    {
                        // 首页界面
                        if (mDailyFragment == null)
                        {
                            // A fragment still held from an earlier reply is reused, and its
                            // arguments are set only when it is created.
                            mDailyFragment = new DailyShowFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("is_from_home", true);
                            mDailyFragment.setArguments(bundle);
                        }
                        FragmentHelper.showOrHideFragment(mFragManager, mDailyFragment, true);
                        FileController.getInstance().setLastShowTime(null, item.getDatacode());
                    }
                }
                else
                {
                    // On failure, a last show time is recorded only when ErrorInfo.checkIsOverTime
                    // accepts the entity, and it is passed true with no data code.
                    if (ErrorInfo.checkIsOverTime(entity))
                    {
                        FileController.getInstance().setLastShowTime(true, null);
                    }
                }
            }
            else if (request == 156)
            {
                // Requests 156 and 157 are handled the same way: a non-zero result shows the
                // no-data warning and success does nothing here.
                if (result != 0)
                {
                    StarApp.getMyApplication().showWarnToast(R.string.at_no_data);
                }
            }
            else if (request == 157)
            {
                if (result != 0)
                {
                    StarApp.getMyApplication().showWarnToast(R.string.at_no_data);
                }
            }
            else if (request == 158)
            {
                if (result == 0)
                {
                    ProductStatusEntity item = (ProductStatusEntity) entity;
                    LogUtil.i("----------查看订购状态---------------");
                    if (item != null)
                    {
                        LogUtil.i("订购状态" + item.getProductStatus());
                        // Only status "2" counts as ordered. Any other value, null included,
                        // clears the static HttpUtils.IS_ORDER and offers the order dialog.
                        if ("2".equals(item.getProductStatus()))
                        {
                            HttpUtils.IS_ORDER = true;
                        }
                        else
                        {
                            showDialog();
                            HttpUtils.IS_ORDER = false;

                        }
                        // The saved value is what request 6 reads back through getOrder.
                        FileController.getInstance().putOrder(HttpUtils.IS_ORDER);
                        // 手机号
                        if (!Utils.isEmpty(item.getPayPhone()))
                        {
                            // An empty pay phone leaves ViewUtils.OREDR_PAYPHONE as it was.
                            ViewUtils.OREDR_PAYPHONE = item.getPayPhone();
                        }
                    }
                }
            }
            else if (request == 6)
            {
                if (result == 0 && entity != null)
                {
                    ResourceInfo item = (ResourceInfo) entity;
                    String freeIp = item.getFreeIp();
                    // Request 6 relies on the saved order flag rather than a fresh status check.
                    boolean isOrder = FileController.getInstance().getOrder();
                    LogUtil.i("订购" + isOrder);
                    if (isOrder)
                    {
                        HttpUtils.IS_ORDER = true;
                        if (!Utils.isEmpty(freeIp))
                        {
                            HttpUtils.URL_ORDER_HOST = "http://" + freeIp + "/";
                        }
                        String freeUploadIp = item.getFreeUploadIp();
                        if (!Utils.isEmpty(freeUploadIp))
                        {
                            HttpUtils.URL_HOST_UPLOAD_ORDER = freeUploadIp;
                        }
                    }
                    else
                    {
                        // When not ordered only the flag is cleared; the host fields keep their
                        // previous values.
                        HttpUtils.IS_ORDER = false;
                    }
                }

            }
            else if (request == 169)
            {
                if (result == 1)
                {
                    // Only result 1 with error code 20006 brings up the login hint; other failures
                    // are ignored here.
                    if (entity != null && ErrorInfo.getErrorCode(entity) == 20006L)
                    {
                        if (mLoginHelper == null)
                            mLoginHelper = new LoginHelper(this, false, true);
                        mLoginHelper.showLoginHint();
                    }
                }
            }
        }
    }

    private void showDialog()
    {
        ShareAlertDialog alertDlg = new ShareAlertDialog(this, new BaseDialog.MyDialogListener()
        {

            @Override
            public boolean onResult(boolean cancel)
            {
                // Confirming opens FreeFlowWebViewActivity and cancelling does nothing more; the
                // listener returns true either way.
                if (!cancel)
                {
                    Intent intent = new Intent(HomeActivity.this, FreeFlowWebViewActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        }, 8, getString(R.string.order_hint));
        alertDlg.show();
    }

    private void setViewPos()
    {
        // Runs before dip2px is called below with a null context.
        Utils.initDip2px(this);
        // Sizes scale from the screen width against 320 or 640 design widths. On a 720-pixel
        // screen the padding is 720*6/320 = 13 after integer division, and the panel width is 720
        // - 26 = 694.
        int padding = (Utils.getScreenWidth() * 6) / 320;
        ((RelativeLayout) findViewById(R.id.rl_all)).setPadding(padding, padding, padding, padding);
        int width = Utils.getScreenWidth() - padding * 2;

        View topView = findViewById(R.id.iv_home_top);
        View downView = findViewById(R.id.iv_home_down);
        int heightDown;

        // canLarge picks the taller bottom panel: on a 720 screen it is 720*360/640 = 405 pixels,
        // against 720*290/640 = 326 with the smaller image.
        if (Utils.canLarge())
        {
            heightDown = (Utils.getScreenWidth() * 360) / 640;
            downView.setBackgroundResource(R.drawable.home_down_bg);
        }
        else
        {
            heightDown = (Utils.getScreenWidth() * 290) / 640;
            downView.setBackgroundResource(R.drawable.home_down_bg_s);
        }

        // On a 720 screen the top panel is 720*534/640 = 600 pixels tall.
        int height = (Utils.getScreenWidth() * 534) / 640;
        topView.setBackgroundResource(R.drawable.home_top_bg);
        // Each layout params type matches the view's parent: RelativeLayout for the top,
        // FrameLayout for the bottom and LinearLayout for the middle row.
        topView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        downView.setLayoutParams(new FrameLayout.LayoutParams(width, heightDown));

        // The middle button row is 720*88/320 = 198 pixels tall on a 720 screen, with a 12 dp top
        // margin.
        height = (Utils.getScreenWidth() * 88) / 320;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, Utils.dip2px(null, 12.0F), 0, 0);
        findViewById(R.id.rl_mid_btn).setLayoutParams(params);
    }

    @Override
    public void onRemove()
    {
        // Clearing the reference lets the next request 51 reply build a new fragment.
        if (mDailyFragment != null)
        {
            mDailyFragment = null;
        }
    }

    private void ctrlSignShow(boolean isOk, int added)
    {
        // Does nothing without a handler, since hiding the overlay is posted to mHandler.
        if (mHandler != null)
        {
            // The overlay views are looked up once and cached in fields that updateSignBtn also
            // reads.
            if (mSignResultView == null)
            {
                mSignResultView = findViewById(R.id.fl_home_sign_layout);
                mSignOkView = mSignResultView.findViewById(R.id.ll_home_sign_ok);
                mSignBar = (ImageView) mSignResultView.findViewById(R.id.pb_sign_credit);
                mSignRankView = (TextView) mSignResultView.findViewById(R.id.tv_home_sign_rank);
                mSignAdd = mSignResultView.findViewById(R.id.tv_home_sign_add);
                mSignFailedView = mSignResultView.findViewById(R.id.tv_home_sign_failed);
            }

            mSignResultView.setVisibility(View.VISIBLE);
            if (isOk)
            {
                // Success text is "+" followed by the amount, for example "+5", animated in.
                ViewUtils.setTextView(mSignAdd, "+" + added);
                mSignOkView.setVisibility(View.VISIBLE);
                mSignFailedView.setVisibility(View.GONE);
                mSignAdd.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sign_add_anim));
            }
            else
            {
                mSignOkView.setVisibility(View.GONE);
                mSignFailedView.setVisibility(View.VISIBLE);
            }

            // The overlay stays up 2000 ms after success and 800 ms after failure.
            int delay;
            if (isOk)
            {
                delay = 2000;
            }
            else
            {
                delay = 800;
            }
            mHandler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    // Hiding also removes the animated bar background that updateSignBtn set.
                    mSignBar.setBackgroundResource(0);
                    mSignResultView.setVisibility(View.GONE);
                }
            }, delay);
        }

    }

    private class NetworkReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only connectivity broadcasts that report a connection trigger work; losing the
            // connection does nothing.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (!noConnectivity)
                {
                    // On reconnect the same server-date and security setup as onStart runs again,
                    // followed by top messages and push. initPush skips its request while XMPP is
                    // connected.
                    UserDataController.getInstance().checkServerDate();
                    SecurityLinkHelper helper = new SecurityLinkHelper();
                    helper.initSecurity();
                    new TopMsgHelper().initTopMsg();
                    initPush();
                }
            }
        }

    }

    class OrderReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.i("onReceive:" + intent.getAction());
            // On CabinetActivity.ORDER_SUCCESS user info is reloaded with update true; on a zero
            // result processGetUser then redraws the sign button.
            if (intent.getAction().equals(CabinetActivity.ORDER_SUCCESS))
            {
                getUserInfo(true);
            }

        }

    }

}
