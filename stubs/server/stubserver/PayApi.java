/*
 * Stand-in server area (see StubServer): VIP products and their orders, the pay service's trade
 * servlets on pay.mobile.musicsite.example, the year members' postal data and the operator's free-data
 * product and its offer page, all kept in data/pay.json's state. A paid order makes its buyer VIP (vip,
 * vipLevel, vipExpire on the stored user). The pay service never takes money itself: an order is paid only
 * when the pay service's signed notice (servlet/RSANotify, sent by the Alipay stand-in when a test has it
 * answer paid) says so.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

class PayApi implements StubServer.Area
{
    private static final long DAY = 24L * 3600 * 1000;

    private static final String PAY_HOST = "http://pay.mobile.musicsite.example/";

    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        JSONObject pay = store.seedObject("pay");
        // product/list_view: the pay-list page; each product links the app's pay scheme with its JSON
        server.on("product/list_view", r -> {
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
            if (store.userByToken(r.param("access_token", r.token())) == null)
                return page.append("<p>请先登录</p></body></html>").toString();
            JSONArray products = pay.getJSONArray("products");
            for (int i = 0; i < products.length(); i++)
            {
                JSONObject p = products.getJSONObject(i);
                String item = new JSONObject().put("id", String.valueOf(p.getLong("id"))).put("productName", p.getString("productName"))
                        .put("description", p.getString("description")).put("price", p.getString("price")).toString();
                page.append("<p><a href=\"fangarden2pm://paydata/").append(URLEncoder.encode(item, "UTF-8").replace("+", "%20"))
                        .append("\">").append(p.getString("productName")).append(' ').append(p.getString("price")).append("元</a></p>");
            }
            return page.append("</body></html>").toString();
        });
        // product/order/create (productId): a new unpaid order of the caller's
        server.on("product/order/create", r -> {
            JSONObject user = r.needUser();
            JSONObject product = product(pay, r.longParam("productId", 0));
            long id = store.nextId();
            JSONObject order = new JSONObject().put("orderId", id).put("productId", product.getLong("id"))
                    .put("productName", product.getString("productName")).put("description", product.getString("description"))
                    .put("price", product.getString("price")).put("uid", user.getLong("uid")).put("status", "0");
            pay.getJSONObject("orders").put(String.valueOf(id), order);
            return order;
        });
        // product/order/view (orderId): the caller's order's status, "0" unpaid, "1" paid, "2" failed
        server.on("product/order/view", r -> {
            JSONObject order = order(pay, r.param("orderId"), r.needUser());
            return new JSONObject().put("orderId", order.getLong("orderId")).put("status", order.getString("status"));
        });
        // servlet/RSATrade (orderId, subject, body, total_fee): the order string the pay client is handed
        server.on("servlet/RSATrade", r -> {
            JSONObject order = order(pay, r.param("orderId"), r.needUser());
            String info = "out_trade_no=\"" + order.getLong("orderId") + "\"&subject=\"" + r.param("subject", "")
                    + "\"&body=\"" + r.param("body", "") + "\"&total_fee=\"" + order.getString("price")
                    + "\"&notify_url=\"" + PAY_HOST + "servlet/RSANotify\"";
            return new JSONObject().put("info", info);
        });
        // servlet/RSANotify (out_trade_no, trade_status, sign): the pay service's notice of a finished payment,
        // taken only when signed with the key the pay service and this merchant share (notifyKey)
        server.on("servlet/RSANotify", r -> {
            JSONObject order = pay.getJSONObject("orders").optJSONObject(r.need("out_trade_no"));
            String sign = sign(r.param("out_trade_no"), r.param("trade_status"), pay.getString("notifyKey"));
            if (order == null || !sign.equals(r.param("sign")))
                return "fail";
            if ("TRADE_SUCCESS".equals(r.param("trade_status")) && "0".equals(order.getString("status")))
                paid(store, order, product(pay, order.getLong("productId")));
            return "success";
        });
        // servlet/WapTrade (access_token, orderId): the pay service's web cashier; it takes no money here,
        // so leaving it goes back to the app's callback page with the order unpaid
        server.on("servlet/WapTrade", r -> {
            JSONObject user = store.userByToken(r.param("access_token"));
            if (user == null)
                return "<html><body><p>请先登录</p></body></html>";
            JSONObject order = order(pay, r.param("orderId"), user);
            return "<html><head><meta charset=\"utf-8\"></head><body><p>" + order.getString("productName") + " "
                    + order.getString("price") + "元</p><p>暂时无法付款</p><p><a href=\"" + PAY_HOST
                    + "servlet/WapCallBack?orderId=" + order.getLong("orderId") + "\">返回</a></p></body></html>";
        });
        server.on("servlet/WapCallBack", r -> "<html><body><p>返回应用</p></body></html>");
        // star/user/address/get: the caller's postal data as a year member (empty fields when none is kept)
        server.on("star/user/address/get", r -> {
            JSONObject user = r.needUser();
            JSONObject member = pay.getJSONObject("members").optJSONObject(String.valueOf(user.getLong("uid")));
            JSONObject out = new JSONObject().put("uid", user.getLong("uid"));
            for (String key : new String[] { "name", "tel", "idCard", "zip", "address", "vipid" })
                out.put(key, member == null ? "" : member.optString(key));
            return out;
        });
        // product/status: whether the caller ordered the operator's free-data product ("2") and on which phone
        server.on("product/status", r -> {
            String phone = pay.getJSONObject("flowOrders").optString(String.valueOf(r.needUser().getLong("uid")));
            return new JSONArray().put(new JSONObject().put("productStatus", phone.isEmpty() ? "0" : "2").put("payPhone", phone));
        });
        // product/subscribe_view (productId, netPhone): the free-data product's offer page for that number, with
        // its order button; product/subscribe, the button, takes no order here, so the product stays not ordered
        server.on("product/subscribe_view", r -> {
            JSONObject product = pay.getJSONObject("flowProduct");
            if (product.getLong("id") != r.longParam("productId", 0))
                throw new StubServer.ApiError(40001, "商品不存在");
            return "<html><head><meta charset=\"utf-8\"></head><body><p>" + product.getString("productName") + " "
                    + product.getString("price") + "元</p><p>" + product.getString("description") + "</p><p>"
                    + r.need("netPhone") + "</p><p><a href=\"/product/subscribe?productId=" + product.getLong("id")
                    + "&netPhone=" + r.param("netPhone") + "\">订购</a></p></body></html>";
        });
        server.on("product/subscribe", r -> "<html><head><meta charset=\"utf-8\"></head><body><p>暂时无法订购</p></body></html>");
        // product/getUnikey (s): a key for this device on the operator's network; product/getMobile (unikey):
        // the phone number the network knows the device by
        server.on("product/getUnikey", r -> {
            String unikey = "uk" + Integer.toHexString(r.need("s").hashCode());
            pay.put("unikey", unikey);
            return new JSONObject().put("unikey", unikey).put("netResult", 0).put("desc", "");
        });
        server.on("product/getMobile", r -> {
            if (!r.need("unikey").equals(pay.optString("unikey")))
                return new JSONObject().put("netResult", 1).put("desc", "无法识别号码");
            return new JSONObject().put("unikey", r.param("unikey")).put("phone", pay.getString("netPhone"))
                    .put("netResult", 0).put("desc", "");
        });
    }

    private static JSONObject product(JSONObject pay, long id) throws JSONException, StubServer.ApiError
    {
        JSONArray products = pay.getJSONArray("products");
        for (int i = 0; i < products.length(); i++)
            if (products.getJSONObject(i).getLong("id") == id)
                return products.getJSONObject(i);
        throw new StubServer.ApiError(40001, "商品不存在");
    }

    private static JSONObject order(JSONObject pay, String id, JSONObject user) throws JSONException, StubServer.ApiError
    {
        JSONObject order = id == null ? null : pay.getJSONObject("orders").optJSONObject(id);
        if (order == null || order.getLong("uid") != user.getLong("uid"))
            throw new StubServer.ApiError(40002, "订单不存在");
        return order;
    }

    /** The notice's sign: MD5 (hex) of "out_trade_no=..&trade_status=.." followed by the shared key. */
    private static String sign(String outTradeNo, String tradeStatus, String key) throws Exception
    {
        byte[] md5 = java.security.MessageDigest.getInstance("MD5")
                .digest(("out_trade_no=" + outTradeNo + "&trade_status=" + tradeStatus + key).getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, md5));
    }

    /** The order is paid: its buyer is VIP at the product's level, for its days on from now or from a later expiry. */
    private static void paid(Store store, JSONObject order, JSONObject product) throws JSONException
    {
        order.put("status", "1");
        JSONObject user = store.user(order.getLong("uid"));
        long from = Math.max(System.currentTimeMillis(), user.optLong("vipExpire"));
        user.put("vip", true).put("vipLevel", product.getInt("vipLevel")).put("vipExpire", from + product.getLong("days") * DAY);
    }
}
