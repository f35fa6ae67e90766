/*
 * Exercises the VIP cabinet, the VIP purchase flow and the free-data offer end to end under
 * Robolectric. The app talks to a stub server whose store holds the seeded users, orders and flow
 * orders. setUp starts the server and a new process, then resets static state by hand: the order
 * controller's singleton, HttpUtils' bearer header and order flag, the payphone field and AliPay's
 * test switch. It then marks the guide as seen and logs in as user 1001. The tests read and change
 * the server's store directly, and the helpers follow each started intent into the next screen.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.OrderController;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.live.LiveListActivity;
import com.quaviro.tools.utils.ViewUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The VIP cabinet and its level detail (job 31), paying for VIP (job 32) and the free-data offer (job 34), as user 1001. */
@RunWith(RobolectricTestRunner.class)
public class VipTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        // The server is kept in a field because the tests read and seed its store.
        server = StubServer.start();
        // a new process: the app's singletons and statics start again over this test's prefs and database
        newProcess();
        // The private static field is cleared by reflection so that no controller from an earlier
        // test is reused.
        Field orders = OrderController.class.getDeclaredField("orderController");
        orders.setAccessible(true);
        orders.set(null, null);
        // These are reset to their starting values by hand. The free-data test waits for IS_ORDER
        // to become true, so it must begin false.
        HttpUtils.OAUTH_BEARER_HEADER = "";
        HttpUtils.IS_ORDER = false;
        ViewUtils.OREDR_PAYPHONE = null;
        // This switch decides whether the pay client answers paid. It starts false, so the first
        // pay attempt is refused.
        AliPay.paidForTests = false;
        FileController.getInstance().guideShown();
        // Every test starts as user 1001 with a seeded token, and a test may log in again as
        // someone else.
        saveLogin(1001, "seedtoken1001");
    }

    /** Home's VIP tile. */
    private CabinetActivity openCabinet() throws Exception
    {
        // Clicking the VIP tile makes Home start the cabinet, and the cabinet is built from that
        // intent.
        HomeActivity home = openHome();
        home.findViewById(R.id.iv_home_to_vip).performClick();
        return Robolectric.buildActivity(CabinetActivity.class, started(home, CabinetActivity.class)).setup().get();
    }

    /**
     * Takes the next intent the given screen started and fails unless it names the expected class.
     * Each call uses up that intent, so two calls need two starts.
     */
    private static Intent started(android.app.Activity from, Class<?> screen)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns the href of the first anchor whose text begins with the label. The label goes into
     * the pattern unescaped, so it must hold no regex metacharacters. On a miss, the whole page
     * becomes the failure message.
     */
    private static String link(String page, String label)
    {
        Matcher m = Pattern.compile("href=\"([^\"]+)\">" + label).matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void cabinetShowsTheVipLevelAndLeadsToItsScreens() throws Exception
    {
        // user 1002, a year member until 2031
        saveLogin(1002, server.store.newToken(1002));
        CabinetActivity cabinet = openCabinet();
        // The level row appears only after the user's data has come back, so the reads below wait
        // for it.
        waitFor(() -> cabinet.findViewById(R.id.ll_vip_level).isShown());
        assertEquals("阿泽", text(cabinet.findViewById(R.id.tv_person_nick)));
        assertEquals("300", text(cabinet.findViewById(R.id.tv_cabinet_exp)));
        // The expected date is formatted here as yyyy-MM-dd in the JVM's default time zone, not
        // written out as a literal.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(1924992000000L)),
                text(cabinet.findViewById(R.id.tv_cabinet_time)));
        assertFalse(cabinet.findViewById(R.id.iv_cabinet_recharge).isShown());

        // the level: the year member's postal data
        cabinet.findViewById(R.id.iv_cabinet_level).performClick();
        Intent level = started(cabinet, VipDetailActivity.class);
        // A missing extra would give the default 0, so this check also fails if the cabinet sends
        // no level.
        assertEquals(4, level.getIntExtra(VipDetailActivity.INTENT_VIP_LEVEL, 0));
        VipDetailActivity detail = Robolectric.buildActivity(VipDetailActivity.class, level).setup().get();
        assertEquals("年费会员", text(detail.findViewById(R.id.tv_title_mid)));
        waitFor(() -> detail.findViewById(R.id.vipdetail_memberinfo_layout).isShown());
        assertEquals("张泽", text(detail.findViewById(R.id.vipdetail_cabinet_name)));
        assertEquals("Y20150002", text(detail.findViewById(R.id.vipdetail_cabinet_memberNum)));
        assertEquals("上海市黄浦区人民大道100号", text(detail.findViewById(R.id.vipdetail_cabinet_address)));

        // the tiles
        cabinet.findViewById(R.id.iv_cabinet_facemode).performClick();
        started(cabinet, YIYMainActivity.class);
        cabinet.findViewById(R.id.iv_cabinet_live).performClick();
        started(cabinet, LiveListActivity.class);
        cabinet.findViewById(R.id.iv_cabinet_clock).performClick();
        started(cabinet, AlarmClockListActivity.class);
        cabinet.findViewById(R.id.iv_cabinet_daily).performClick();
        // The daily show is a fragment, so the main looper is idled to let its transaction commit
        // before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(cabinet.getSupportFragmentManager().findFragmentByTag("daily"));
    }

    @Test
    public void pastTheTrialTheDailyShowLeadsToPayingWhichMakesTheUserVip() throws Exception
    {
        // user 1001: signed up in 2013, a year member until 2015: Home's daily show is refused as past the trial
        CabinetActivity cabinet = openCabinet();
        // Both must settle before going on: the click below only takes the refusal path once
        // canTry is false.
        waitFor(() -> "120".equals(text(cabinet.findViewById(R.id.tv_cabinet_exp))) && !FileController.getInstance().canTry());
        assertFalse(cabinet.findViewById(R.id.ll_vip_level).isShown());

        // not VIP and the trial over: the daily show asks to pay instead
        cabinet.findViewById(R.id.iv_cabinet_daily).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment under that tag means the show was refused.
        assertNull(cabinet.getSupportFragmentManager().findFragmentByTag("daily"));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("这是会员专属内容，现在去开通会员吗？", text(hint.findViewById(R.id.share_dlg_content)));
        // Accepting the dialog opens the pay list in a web view.
        hint.findViewById(R.id.share_dlg_btn_right).performClick();
        Intent list = started(cabinet, WebViewActivity.class);

        // the pay list page, with the caller's token
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, list).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview_news);
        String url = shadowOf(view).getLastLoadedUrl();
        // The token travels twice: in the query and as a bearer header.
        assertEquals("http://sapi.musicsite.example/product/list_view?access_token=seedtoken1001", url);
        String bearer = shadowOf(view).getLastAdditionalHttpHeaders().get("Authorization");
        assertEquals("Bearer seedtoken1001", bearer);
        // Robolectric runs no page: its link to the pay scheme is handed on as the platform does for a
        // web view with no client of its own (the pay list sets none), by a VIEW intent that the
        // manifest's filter gives to CabinetPayActivity
        assertNull(shadowOf(view).getWebViewClient());
        // The pay list's HTML, fetched through page with the same bearer, supplies the year
        // membership's link. That link becomes the VIEW intent the platform would send.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(link(page(url, bearer), "年费会员")));
        // This checks that the manifest's filter really routes the link before the screen is built
        // by class name.
        assertEquals(CabinetPayActivity.class.getName(), web.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<CabinetPayActivity> payScreen = Robolectric.buildActivity(CabinetPayActivity.class,
                link.setClassName(web, CabinetPayActivity.class.getName())).setup();
        CabinetPayActivity pay = payScreen.get();
        assertEquals("98.00", text(pay.findViewById(R.id.cabinet_recharge_price_text)));

        // the pay client answers unpaid: the screen says so and the user stays as he was
        pay.findViewById(R.id.cabinet_recharge_app_paybtn).performClick();
        // The toast carries the pay client's result code, and the store then confirms that the
        // user was not made VIP.
        waitFor(() -> "支付未完成：6001".equals(toast()));
        assertFalse(server.store.isVip(server.store.user(1001)));

        // a notice of that order's payment that the pay service didn't sign is refused and changes nothing
        JSONObject orders = server.store.seedObject("pay").getJSONObject("orders");
        // keys().next() picks the first order in the store, which the pay attempt above is
        // expected to have created.
        JSONObject order = orders.getJSONObject(orders.keys().next());
        HttpURLConnection notice = (HttpURLConnection) new URL("http://pay.mobile.musicsite.example/servlet/RSANotify").openConnection();
        notice.setDoOutput(true);
        // The notice carries no signature, so the server answers fail and the order's status stays
        // 0.
        notice.getOutputStream().write(("out_trade_no=" + order.getLong("orderId") + "&trade_status=TRADE_SUCCESS").getBytes());
        assertEquals("fail", new String(notice.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("0", order.getString("status"));
        assertFalse(server.store.isVip(server.store.user(1001)));

        // paying on the web: the cashier is left unpaid, and back in the app the order says so
        pay.findViewById(R.id.cabinet_recharge_web_paybtn).performClick();
        Intent[] wap = new Intent[1];
        // The web pay button starts the cashier asynchronously. The next started intent is polled
        // for and kept in a one-slot array, because the lambda cannot assign a local variable.
        waitFor(() -> (wap[0] = shadowOf(pay).getNextStartedActivity()) != null);
        // A missing extra gives 0 and fails this check.
        assertEquals(3, wap[0].getIntExtra(WebViewActivity.URL_TYPE, 0));
        // The pay screen is paused and stopped as if it were behind the cashier, so that the
        // restart and resume below run its return path.
        payScreen.pause().stop();
        WebViewActivity cashier = Robolectric.buildActivity(WebViewActivity.class, wap[0]).setup().get();
        WebView wapView = (WebView) cashier.findViewById(R.id.webview_news);
        String wapUrl = shadowOf(wapView).getLastLoadedUrl();
        assertTrue(wapUrl, wapUrl.startsWith("http://pay.mobile.musicsite.example/servlet/WapTrade?access_token=seedtoken1001&orderId="));
        // Unlike the pay list, the cashier's view has a client. Giving it a finished page load
        // first lets it take the return link as it would after a real load.
        shadowOf(wapView).performSuccessfulPageLoadClientCallbacks();
        // Passing the return link to shouldOverrideUrlLoading stands in for a tap on it, and the
        // client answers by finishing the cashier.
        shadowOf(wapView).getWebViewClient().shouldOverrideUrlLoading(wapView, link(page(wapUrl, null), "返回"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cashier.isFinishing());
        // On resuming, the pay screen asks about its order and reports it still unpaid.
        payScreen.restart().resume();
        waitFor(() -> "订单还未支付".equals(toast()));

        // a test has the pay client answer paid: the order is paid, the user VIP, the cabinet shows it
        AliPay.paidForTests = true;
        pay.findViewById(R.id.cabinet_recharge_app_paybtn).performClick();
        // A paid answer refreshes the already open cabinet, so its level row appearing shows that
        // the user's data was reloaded.
        waitFor(() -> cabinet.findViewById(R.id.ll_vip_level).isShown());
        assertEquals("支付成功：9000", toast());
        // After payment the pay screen starts the cabinet.
        started(pay, CabinetActivity.class);
        JSONObject me = server.store.user(1001);
        assertTrue(server.store.isVip(me));
        // The store records the bought level, the same 4 that the year member in the first test
        // had.
        assertEquals(4, me.getInt("vipLevel"));

        // and now the daily show opens
        cabinet.findViewById(R.id.iv_cabinet_daily).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(cabinet.getSupportFragmentManager().findFragmentByTag("daily"));
    }

    @Test
    public void freeDataIsOfferedOnAUnicomPhoneUntilOrdered() throws Exception
    {
        TelephonyManager phone = (TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id is set before Home opens, because the offer depends on the phone's
        // network.
        shadowOf(phone).setSubscriberId("460011234567890");

        // not ordered: Home offers it, and the page gets the number the network knows the phone by
        HomeActivity home = openHome();
        // The offer dialog comes up only after Home's checks return, so the test waits until it is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("联通用户可以订购免流量服务，现在去看看吗？", text(offer.findViewById(R.id.share_dlg_content)));
        offer.findViewById(R.id.share_dlg_btn_right).performClick();
        FreeFlowWebViewActivity flow = Robolectric.buildActivity(FreeFlowWebViewActivity.class,
                started(home, FreeFlowWebViewActivity.class)).setup().get();
        WebView view = (WebView) flow.findViewById(R.id.order_webview);
        // The URL is loaded asynchronously, so the test waits until one has been loaded.
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://sapi.example/product/subscribe_view?deviceinfo="));
        // The tail carries the user's token, the product and the number the stub network gives for
        // this phone.
        assertTrue(url, url.endsWith("&access_token=seedtoken1001&productId=3&netPhone=18600001001"));
        // the offer page: the product for that number and its order button, which takes no order here
        String offered = page(url, null);
        assertTrue(offered, offered.contains("免流量包 10.00元") && offered.contains("18600001001"));
        // The order link is relative, so it is resolved against the offer URL before it is
        // fetched. The page it leads to takes no order.
        assertTrue(page(new URL(new URL(url), link(offered, "订购")).toString(), null).contains("暂时无法订购"));
        // No flow order is stored for 1001, and that is what made Home show the offer.
        assertFalse(server.store.seedObject("pay").getJSONObject("flowOrders").has("1001"));

        // ordered on another number: no offer, and the cabinet's entry says so
        server.store.seedObject("pay").getJSONObject("flowOrders").put("1001", "18600002002");
        // Clearing the earlier offer dialog means the null check below sees only this Home's
        // dialogs.
        ShadowDialog.reset();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Once IS_ORDER turns true, Home has learnt of the order, and only then does the missing
        // dialog mean anything.
        waitFor(() -> HttpUtils.IS_ORDER);
        assertNull(ShadowDialog.getLatestDialog());
        again.findViewById(R.id.iv_home_to_vip).performClick();
        CabinetActivity cabinet = Robolectric.buildActivity(CabinetActivity.class, started(again, CabinetActivity.class))
                .setup().get();
        cabinet.findViewById(R.id.iv_cabinet_down_bg).performClick();
        assertEquals("这个账号已用别的号码订购了免流量", toast());
        // The cabinet shows a toast instead of starting the free-flow screen.
        assertNull(shadowOf(cabinet).getNextStartedActivity());
    }
}
