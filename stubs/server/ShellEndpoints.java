/*
 * STAND-IN (part of the stand-in server, see StandInServer): the endpoints of the app's shell
 * screens: buying a book (book detail, WeChat and Alipay orders, QR payment codes, order
 * queries, order history), signing in again (WeChat QR sign-in, the accounts of a WeChat or
 * Alipay sign-in, binding this device to one of them), settings (finding one's user back),
 * contact (service code, service QR code), product information (HTML documents, the app's link
 * page) and the app market. Each answer is computed from the request, the sample data
 * (data/sample.json: the books; data/shell.json: keys shell*, pay*, market*, html*) and what the
 * app has sent before. Nothing is ever paid: orders are stored unpaid, queries answer "not
 * paid", and no answer marks a book as bought.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.StandInServer.Reply;
import server.StandInServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers handlers in the server's endpoint map for the shell screens. Each handler answers a
 * JSON array or an error built from the sample data and from records that earlier requests
 * submitted: orders, account lookups, device claims and service codes. Neither WeChat Pay nor
 * Alipay is contacted, so unlike those services no payment result ever arrives.
 */
public final class ShellEndpoints {
    /** Payment kinds as the order history names them (goBuy what 7). */
    static final int PAY_WECHAT = 0;
    static final int PAY_ALIPAY = 1;
    static final int PAY_WECHAT_CODE = 2;
    static final int PAY_ALIPAY_CODE = 3;

    /** Order states; the stand-in has no payment provider, so orders never leave NOTPAY. */
    static final String UNPAID = "NOTPAY";

    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static final Random RANDOM = new Random();
    /** The stand-in merchant's signing key, new for each server run. */
    private static final String MERCHANT_KEY = java.util.UUID.randomUUID().toString().replace("-", "");

    private ShellEndpoints() {
    }

    static void register(StandInServer server) {
        SampleData data = server.data;

        // ---- buying ------------------------------------------------------------------------

        // [forSale, origPrice, salePrice, detailHtml, contents (CRLF lines), paidPrice, payTime,
        // validDate]; a book not for sale (or no book chosen) answers [0]
        server.endpoints.put("bookdata/bookdetail", request -> {
            JsonObject book = data.find("books", "id", request.intParam("bookid"));
            JsonArray reply = new JsonArray();
            if (book == null || Endpoints.intOf(book, "salePrice") <= 0) {
                reply.add(0);
                return Reply.ok(reply);
            }
            int bookId = book.get("id").getAsInt();
            List<JsonObject> units = data.where("units", "book", bookId);
            int free = 0;
            StringBuilder contents = new StringBuilder();
            for (JsonObject unit : units) {
                boolean isFree = Endpoints.intOf(unit, "free") > 0;
                if (isFree) {
                    free++;
                }
                contents.append(str(unit, "unitname")).append(' ').append(str(unit, "unittitle"))
                        .append(' ').append(str(unit, "namecn")).append(isFree ? "（免费）" : "（购买后开通）")
                        .append("\r\n");
            }
            String detail = "<b>" + str(book, "title") + " " + str(book, "subtitle") + "</b><br>"
                    + str(book, "desc") + "<br>共 " + units.size() + " 个单元，其中 " + free
                    + " 个免费；购买后 " + Endpoints.intOf(book, "validDays") + " 天内有效。";
            // what this user has paid for the book: nothing is ever paid here
            int paid = 0;
            String payTime = "";
            for (JsonObject order : ordersOf(data, request.param("userid"))) {
                if (order.get("bookid").getAsInt() == bookId && !UNPAID.equals(str(order, "state"))) {
                    paid = order.get("price").getAsInt();
                    payTime = str(order, "time");
                }
            }
            reply.add(1);
            reply.add(Endpoints.intOf(book, "origPrice"));
            reply.add(Endpoints.intOf(book, "salePrice"));
            reply.add(detail);
            reply.add(contents.toString());
            reply.add(paid);
            reply.add(payTime);
            reply.add("");
            return Reply.ok(reply);
        });

        // WeChat in-app order: [0, "success", tradeNo, {prepay fields}]; the order stays unpaid
        server.endpoints.put("WXpay/wxreqpay", request -> {
            Object made = newOrder(data, request, PAY_WECHAT);
            if (made instanceof Reply) {
                return (Reply) made;
            }
            JsonObject order = (JsonObject) made;
            JsonObject merchant = data.root.getAsJsonObject("payMerchant");
            TreeMap<String, String> fields = new TreeMap<>();
            fields.put("appid", str(merchant, "wechatAppId"));
            fields.put("noncestr", randomString(16));
            fields.put("package", "Sign=WXPay");
            fields.put("partnerid", str(merchant, "wechatPartnerId"));
            // In a real WeChat Pay app payment, prepayid comes from WeChat's unified-order
            // response. Here it is computed locally as "wx" plus 30 hex digits of an SHA-1 over
            // trade number and time, so WeChat does not know the id.
            fields.put("prepayid", "wx" + hex(digest("SHA-1", str(order, "tradeno") + str(order, "time"))).substring(0, 30));
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            fields.put("sign", sign(fields).toUpperCase(Locale.ROOT));
            JsonObject prepay = new JsonObject();
            for (String key : fields.keySet()) {
                prepay.addProperty(key, fields.get(key));
            }
            prepay.addProperty("return_code", "SUCCESS");
            prepay.addProperty("result_code", "SUCCESS");
            order.addProperty("prepayid", fields.get("prepayid"));
            JsonArray reply = new JsonArray();
            reply.add(0);
            reply.add("success");
            reply.add(str(order, "tradeno"));
            reply.add(prepay);
            return Reply.ok(reply);
        });

        // Alipay in-app order: [tradeNo, orderInfo]; the order stays unpaid
        server.endpoints.put("ALIpay/alireqpay", request -> {
            Object made = newOrder(data, request, PAY_ALIPAY);
            if (made instanceof Reply) {
                return (Reply) made;
            }
            JsonObject order = (JsonObject) made;
            JsonArray reply = new JsonArray();
            reply.add(str(order, "tradeno"));
            reply.add(alipayOrderInfo(data, order));
            return Reply.ok(reply);
        });

        // QR payment codes: [0, "success", tradeNo, codeUrl]; the code names the unpaid order
        server.endpoints.put("WXpay/getpaycode", request -> payCode(server, request, PAY_WECHAT_CODE));
        server.endpoints.put("ALIpay/getpaycode", request -> payCode(server, request, PAY_ALIPAY_CODE));

        // order state: [tradeStatus, tier, bookName, url]; stored orders are never paid
        server.endpoints.put("WXpay/querypay", request -> queryPay(data, request, true));
        server.endpoints.put("ALIpay/querypay", request -> queryPay(data, request, false));

        // this user's orders: rows [tradeNo, time and state, cover, state, title, subtitle,
        // validDays, price, payKind, bookId, bookName]
        server.endpoints.put("userdata/getpays", request -> {
            JsonArray rows = new JsonArray();
            for (JsonObject order : ordersOf(data, request.param("userid"))) {
                JsonObject book = data.find("books", "id", order.get("bookid").getAsInt());
                boolean paid = !UNPAID.equals(str(order, "state"));
                JsonArray row = new JsonArray();
                row.add(str(order, "tradeno"));
                row.add(str(order, "time") + (paid ? "" : "（未支付）"));
                row.add(book == null ? "" : str(book, "cover"));
                row.add(str(order, "state"));
                row.add(book == null ? "" : str(book, "title"));
                row.add(book == null ? "" : str(book, "subtitle"));
                row.add(book == null ? 0 : Endpoints.intOf(book, "validDays"));
                row.add(order.get("price").getAsInt());
                row.add(order.get("mode").getAsInt());
                row.add(order.get("bookid").getAsInt());
                row.add(book == null ? "" : str(book, "name"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // ---- signing in again --------------------------------------------------------------

        // WeChat QR sign-in parameters: [nonce, timestamp, signature]
        server.endpoints.put("WXpay/qrcode", request -> {
            String nonce = randomString(16);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String appId = str(data.root.getAsJsonObject("payMerchant"), "wechatAppId");
            String signature = hex(digest("SHA-1", "appid=" + appId + "&noncestr=" + nonce
                    + "&timestamp=" + timestamp + "&userid=" + request.param("userid")));
            JsonObject issued = new JsonObject();
            issued.addProperty("nonce", nonce);
            issued.addProperty("timestamp", timestamp);
            issued.addProperty("userid", request.param("userid"));
            data.submit("qrsignin", issued);
            return Reply.ok(Endpoints.strings(nonce, timestamp, signature));
        });

        // the accounts of a WeChat sign-in code: rows [n, userId, bookId, title, openid, valid until,
        // note, deviceCount, boundDevice]
        server.endpoints.put("WXpay/findpay", request -> {
            String openid = openidOf(data, request.param("code"));
            if (openid == null) {
                return Reply.error("微信授权无效，请重新授权。");
            }
            return Reply.ok(accountRows(data, request, openid, "openid"));
        });

        // the same for an Alipay user id (funcid 93, and 89 of the older screen)
        server.endpoints.put("ALIpay/findpay", request -> {
            String aliUserId = request.param("aliuserid");
            if (aliUserId.isEmpty()) {
                return Reply.error("支付宝授权无效，请重新授权。");
            }
            return Reply.ok(accountRows(data, request, aliUserId, "aliuserid"));
        });

        // binds this device to the chosen account: [accountType, userIndex]
        server.endpoints.put("Serve/saveuserinfo", request -> {
            String identity = request.param("openid");
            String deviceId = request.param("deviceid");
            String userId = request.param("userid");
            boolean looked = false;
            for (JsonObject lookup : data.submitted("accountlookup")) {
                if (str(lookup, "identity").equals(identity) && str(lookup, "deviceid").equals(deviceId)) {
                    looked = true;
                }
            }
            if (identity.isEmpty() || !looked) {
                return Reply.error("请先用微信或支付宝授权，再选择账号。");
            }
            JsonObject account = null;
            for (JsonObject a : accountsOf(data, identity)) {
                if (str(a, "userid").equals(userId)) {
                    account = a;
                }
            }
            if (account == null) {
                return Reply.error("所选账号与授权的账号不符。");
            }
            int userIndex;
            synchronized (data) {
                userIndex = data.submitted("saveuserinfo").size() + 1;
                JsonObject claim = new JsonObject();
                claim.addProperty("userid", userId);
                claim.addProperty("userindex", userIndex);
                claim.addProperty("openid", identity);
                claim.addProperty("deviceid", deviceId);
                claim.addProperty("time", now());
                data.submit("saveuserinfo", claim);
            }
            JsonArray reply = new JsonArray();
            reply.add(accountType(data, userId));
            reply.add(userIndex);
            return Reply.ok(reply);
        });

        // Alipay sign-in request string: [authInfo]
        server.endpoints.put("ALIpay/findaliauth", request -> {
            JsonObject merchant = data.root.getAsJsonObject("payMerchant");
            String targetId = "T" + System.currentTimeMillis() + SEQUENCE.incrementAndGet();
            TreeMap<String, String> fields = new TreeMap<>();
            fields.put("apiname", "com.alipay.account.auth");
            fields.put("app_id", str(merchant, "alipayAppId"));
            fields.put("app_name", "mc");
            fields.put("auth_type", "AUTHACCOUNT");
            fields.put("biz_type", "openservice");
            fields.put("method", "alipay.open.auth.sdk.code.get");
            fields.put("pid", str(merchant, "alipayPid"));
            fields.put("product_id", "APP_FAST_LOGIN");
            fields.put("scope", "kuaijie");
            fields.put("sign_type", "RSA2");
            fields.put("target_id", targetId);
            // Alipay reads sign_type RSA2 as an RSA signature with SHA-256, Base64-encoded and
            // made with the merchant's private key, over URL-encoded values. Here the value is the
            // hex MD5 from sign over the raw values, so Alipay would not verify it.
            String info = query(fields) + "&sign=" + sign(fields);
            JsonObject issued = new JsonObject();
            issued.addProperty("target_id", targetId);
            issued.addProperty("userid", request.param("userid"));
            data.submit("aliauth", issued);
            return Reply.ok(Endpoints.strings(info));
        });

        // the older find-user screen: [userId (0 none, -1 too many tries), "id:…;id:…"]
        server.endpoints.put("ALIpay/findaliuser", request -> {
            String aliUserId = request.param("aliuserid");
            int tries = 0;
            for (JsonObject find : data.submitted("findaliuser")) {
                if (str(find, "aliuserid").equals(aliUserId)) {
                    tries++;
                }
            }
            JsonObject find = new JsonObject();
            find.addProperty("aliuserid", aliUserId);
            find.addProperty("deviceid", request.param("deviceid"));
            data.submit("findaliuser", find);
            JsonArray reply = new JsonArray();
            List<JsonObject> accounts = aliUserId.isEmpty() ? new ArrayList<>() : accountsOf(data, aliUserId);
            if (tries >= Endpoints.intOf(data.root.getAsJsonObject("shellService"), "findLimit")) {
                reply.add(-1);
                reply.add("");
            } else if (accounts.isEmpty()) {
                reply.add(0);
                reply.add("");
            } else {
                StringBuilder ids = new StringBuilder();
                for (JsonObject a : accounts) {
                    ids.append(ids.length() == 0 ? "" : ";").append("id:").append(str(a, "userid"));
                }
                reply.add(accounts.get(0).get("userid").getAsInt());
                reply.add(ids.toString());
            }
            return Reply.ok(reply);
        });

        // ---- settings, contact, product --------------------------------------------------

        // "find my user back": [html] with this user's number, sign-ins and bound devices
        server.endpoints.put("Serve/appinfo", request -> {
            String userId = request.param("userid");
            int logins = 0;
            for (JsonObject login : data.submitted("login")) {
                if (str(login, "userid").equals(userId)) {
                    logins++;
                }
            }
            Set<String> devices = devicesOf(data, userId);
            StringBuilder html = new StringBuilder();
            html.append("您的用户号：<b>E").append(userId).append("</b><br>");
            html.append("本服务器记录到您登录 ").append(logins).append(" 次");
            html.append(devices.isEmpty() ? "，尚未绑定微信或支付宝账号。" : "，账号已绑定 " + devices.size() + " 台设备。");
            html.append("<br><br>找回方法：重新打开App，在登录窗口选择“重新登录”，用购买时的微信或支付宝授权，");
            html.append("然后在列表中选择用户号为 E").append(userId).append(" 的记录。<br>");
            JsonObject service = data.root.getAsJsonObject("shellService");
            html.append("如仍无法找回，请把用户号发送到 ").append(str(service, "email"))
                    .append("（").append(str(service, "hours")).append("）。");
            return Reply.ok(Endpoints.strings(html.toString()));
        });

        // a service code for the customer service: [code]; the app's code is kept unless another
        // device holds it already
        server.endpoints.put("Serve/servicecode", request -> {
            int code = request.intParam("servcode");
            String deviceId = request.param("deviceid");
            synchronized (data) {
                while (code < 100000 || code > 999999 || codeTaken(data, code, deviceId)) {
                    code = 100000 + RANDOM.nextInt(900000);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("servcode", code);
                entry.addProperty("userid", request.param("userid"));
                entry.addProperty("bookid", request.param("bookid"));
                entry.addProperty("deviceid", deviceId);
                entry.addProperty("mobileinfo", request.param("mobileinfo"));
                entry.addProperty("versdk", request.param("versdk"));
                entry.addProperty("time", now());
                data.submit("servicecode", entry);
            }
            JsonArray reply = new JsonArray();
            reply.add(code);
            return Reply.ok(reply);
        });

        // the service QR code: [caption, cache file name, QR text]
        server.endpoints.put("Ufiles/getqcode", request -> {
            int type = request.intParam("servtype");
            for (JsonElement e : data.root.getAsJsonObject("shellService").getAsJsonArray("qcodes")) {
                JsonObject qcode = e.getAsJsonObject();
                if (qcode.get("servtype").getAsInt() == type) {
                    String link = str(qcode, "link");
                    String file = "servqcode" + type + "_" + hex(digest("SHA-1", link)).substring(0, 8) + ".jpg";
                    return Reply.ok(Endpoints.strings(str(qcode, "caption"), file, link));
                }
            }
            return Reply.error("没有这种客服二维码。");
        });

        // policy, licence and report documents: [html]
        server.endpoints.put("Ufiles/gethtml", request -> {
            String name = request.param("filename");
            JsonObject files = data.root.getAsJsonObject("htmlFiles");
            if (!files.has(name)) {
                return Reply.error("没有这个文件：" + name);
            }
            return Reply.ok(Endpoints.strings(document(data, files.getAsJsonObject(name), name, request.param("userid"))));
        });

        // the link page of one app of the market: [html]
        server.endpoints.put("Ufiles/wxlink", request -> {
            // the app named by appid, else the one named by source (the app that links to it)
            JsonObject app = null;
            for (String key : new String[]{"source", "appid"}) {
                for (JsonElement e : data.array("marketApps")) {
                    if (str(e.getAsJsonObject(), "package").equals(request.param(key))) {
                        app = e.getAsJsonObject();
                    }
                }
            }
            if (app == null) {
                return Reply.error("没有这个应用。");
            }
            String html = "<h3>" + str(app, "title") + "</h3><p>" + str(app, "summary") + "</p><p>版本 "
                    + str(app, "version") + "</p><p><a href=\"" + Endpoints.fileUrl(server, str(app, "apk"))
                    + "\">下载安装包</a></p>";
            return Reply.ok(Endpoints.strings(html));
        });

        // the app market: rows [package, title, summary, version, apkFile, its download URL, images "a##b",
        // image URLs "u##v"]
        server.endpoints.put("Ufiles/marketapp", request -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.array("marketApps")) {
                JsonObject app = e.getAsJsonObject();
                StringBuilder images = new StringBuilder();
                StringBuilder urls = new StringBuilder();
                for (JsonElement image : app.getAsJsonArray("images")) {
                    images.append(images.length() == 0 ? "" : "##").append(image.getAsString());
                    urls.append(urls.length() == 0 ? "" : "##").append(Endpoints.fileUrl(server, image.getAsString()));
                }
                JsonArray row = new JsonArray();
                for (String key : new String[]{"package", "title", "summary", "version", "apk"}) {
                    row.add(str(app, key));
                }
                row.add(Endpoints.fileUrl(server, str(app, "apk")));
                row.add(images.toString());
                row.add(urls.toString());
                rows.add(row);
            }
            return Reply.ok(rows);
        });
    }

    // ---- orders ---------------------------------------------------------------------------

    /** A new unpaid order for the request's book, or the error Reply why none is made. */
    static Object newOrder(SampleData data, Request request, int mode) {
        String userId = request.param("userid");
        if (request.intParam("userid") <= 0) {
            return Reply.error("请先登录，再购买。");
        }
        JsonObject book = data.find("books", "id", request.intParam("bookid"));
        if (book == null || Endpoints.intOf(book, "salePrice") <= 0) {
            return Reply.error("这本课本不出售。");
        }
        int price = Endpoints.intOf(book, "salePrice");
        if (request.intParam("saleprice") != price) {
            return Reply.error("售价已经变化，请重新打开购买页面。");
        }
        String time = now();
        String tradeNo = "U" + userId + "B" + book.get("id").getAsInt() + "E"
                + new SimpleDateFormat("yyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", SEQUENCE.incrementAndGet() % 10000);
        JsonObject order = new JsonObject();
        order.addProperty("tradeno", tradeNo);
        order.addProperty("userid", userId);
        order.addProperty("bookid", book.get("id").getAsInt());
        order.addProperty("price", price);
        order.addProperty("mode", mode);
        order.addProperty("deviceid", request.param("deviceid"));
        order.addProperty("mobileinfo", request.param("mobileinfo"));
        order.addProperty("time", time);
        order.addProperty("state", UNPAID);
        data.submit("order", order);
        return order;
    }

    static List<JsonObject> ordersOf(SampleData data, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : data.submitted("order")) {
            if (str(order, "userid").equals(userId)) {
                list.add(order);
            }
        }
        return list;
    }

    static JsonObject orderOf(SampleData data, String tradeNo) {
        for (JsonObject order : data.submitted("order")) {
            if (str(order, "tradeno").equals(tradeNo)) {
                return order;
            }
        }
        return null;
    }

    static String alipayOrderInfo(SampleData data, JsonObject order) {
        JsonObject merchant = data.root.getAsJsonObject("payMerchant");
        JsonObject book = data.find("books", "id", order.get("bookid").getAsInt());
        int price = order.get("price").getAsInt();
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("app_id", str(merchant, "alipayAppId"));
        fields.put("biz_content", "{\"out_trade_no\":\"" + str(order, "tradeno") + "\",\"total_amount\":\""
                + price / 100 + "." + String.format(Locale.ROOT, "%02d", price % 100) + "\",\"subject\":\""
                + (book == null ? "" : str(book, "title")) + "\",\"timeout_express\":\""
                + Endpoints.intOf(merchant, "orderValidMinutes") + "m\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", str(order, "time"));
        fields.put("version", "1.0");
        // As in findaliauth, sign_type says RSA2, but the appended sign is the hex MD5 of sign,
        // not the RSA2 signature Alipay expects for alipay.trade.app.pay.
        return query(fields) + "&sign=" + sign(fields);
    }

    static Reply payCode(StandInServer server, Request request, int mode) {
        Object made = newOrder(server.data, request, mode);
        if (made instanceof Reply) {
            return (Reply) made;
        }
        JsonObject order = (JsonObject) made;
        String area = mode == PAY_WECHAT_CODE ? "WXpay" : "ALIpay";
        JsonArray reply = new JsonArray();
        reply.add(0);
        reply.add("success");
        reply.add(str(order, "tradeno"));
        // With the real providers, the code's URL is issued by WeChat's native-payment order or by
        // Alipay's precreate call. Here it is a URL on this server that carries the trade number,
        // and no provider learns of the order.
        reply.add(server.base() + "/v3/" + area + "/payorder?tradeno=" + str(order, "tradeno"));
        return Reply.ok(reply);
    }

    /** [tradeStatus, tier, bookName, url]: a stored order answers its (unpaid) state. */
    static Reply queryPay(SampleData data, Request request, boolean wechat) {
        JsonObject order = orderOf(data, request.param("tradeno"));
        boolean known = order != null
                && (order.get("mode").getAsInt() == PAY_WECHAT || order.get("mode").getAsInt() == PAY_WECHAT_CODE) == wechat
                && order.get("bookid").getAsInt() == request.intParam("bookid");
        JsonArray reply = new JsonArray();
        if (!known) {
            reply.add(wechat ? "ORDERNOTEXIST" : "TRADE_NOT_EXIST");
            reply.add(0);
            reply.add("");
            reply.add("");
            return Reply.ok(reply);
        }
        JsonObject book = data.find("books", "id", order.get("bookid").getAsInt());
        String state = str(order, "state");
        // WeChat's order query reports SUCCESS and Alipay's reports TRADE_SUCCESS once an order is
        // paid. Here stored orders only hold NOTPAY, so the answer is always NOTPAY or
        // WAIT_BUYER_PAY, and the tier is always 0.
        reply.add(UNPAID.equals(state) ? (wechat ? UNPAID : "WAIT_BUYER_PAY") : state);
        reply.add(0);
        reply.add(book == null ? "" : str(book, "title"));
        reply.add("");
        return Reply.ok(reply);
    }

    // ---- accounts -------------------------------------------------------------------------

    static String openidOf(SampleData data, String code) {
        if (code.isEmpty()) {
            return null;
        }
        for (JsonElement e : data.array("shellAuthCodes")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) {
                return str(e.getAsJsonObject(), "openid");
            }
        }
        return null;
    }

    /** The stored accounts signed in with this WeChat openid or Alipay user id. */
    static List<JsonObject> accountsOf(SampleData data, String identity) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.array("shellAccounts")) {
            JsonObject account = e.getAsJsonObject();
            if (!identity.isEmpty() && (str(account, "openid").equals(identity) || str(account, "aliuserid").equals(identity))) {
                list.add(account);
            }
        }
        return list;
    }

    /** The devices an account is known on: its own, the ones listed in the data, and the claims. */
    static Set<String> devicesOf(SampleData data, String userId) {
        Set<String> devices = new LinkedHashSet<>();
        for (JsonElement e : data.array("shellAccounts")) {
            JsonObject account = e.getAsJsonObject();
            if (str(account, "userid").equals(userId)) {
                devices.add(str(account, "deviceid"));
                if (account.has("otherDevices")) {
                    for (JsonElement d : account.getAsJsonArray("otherDevices")) {
                        devices.add(d.getAsString());
                    }
                }
            }
        }
        for (JsonObject claim : data.submitted("saveuserinfo")) {
            if (str(claim, "userid").equals(userId)) {
                devices.add(str(claim, "deviceid"));
            }
        }
        return devices;
    }

    /** The device an account was last bound to. */
    static String boundDevice(SampleData data, JsonObject account) {
        String device = str(account, "deviceid");
        for (JsonObject claim : data.submitted("saveuserinfo")) {
            if (str(claim, "userid").equals(str(account, "userid"))) {
                device = str(claim, "deviceid");
            }
        }
        return device;
    }

    /** 1 for an account with a paid order, else 0 (no order is ever paid here). */
    static int accountType(SampleData data, String userId) {
        for (JsonObject order : ordersOf(data, userId)) {
            if (!UNPAID.equals(str(order, "state"))) {
                return 1;
            }
        }
        return 0;
    }

    /** Rows for SelectUserDialog; the lookup is kept so saveuserinfo can check it. */
    static JsonArray accountRows(SampleData data, Request request, String identity, String kind) {
        JsonObject lookup = new JsonObject();
        lookup.addProperty("identity", identity);
        lookup.addProperty("kind", kind);
        lookup.addProperty("deviceid", request.param("deviceid"));
        lookup.addProperty("userid", request.param("userid"));
        data.submit("accountlookup", lookup);
        JsonArray rows = new JsonArray();
        int n = 0;
        for (JsonObject account : accountsOf(data, identity)) {
            String userId = str(account, "userid");
            JsonObject book = data.find("books", "id", Endpoints.intOf(account, "bookid"));
            JsonArray row = new JsonArray();
            row.add(++n);
            row.add(account.get("userid").getAsInt());
            row.add(Endpoints.intOf(account, "bookid"));
            row.add(book == null ? "" : str(book, "title") + " " + str(book, "subtitle"));
            row.add(identity);
            row.add(str(account, "validUntil"));
            row.add(str(account, "note") + (accountType(data, userId) > 0 ? "" : "，未购买"));
            row.add(devicesOf(data, userId).size());
            row.add(boundDevice(data, account));
            rows.add(row);
        }
        return rows;
    }

    static boolean codeTaken(SampleData data, int code, String deviceId) {
        for (JsonObject entry : data.submitted("servicecode")) {
            if (entry.get("servcode").getAsInt() == code && !str(entry, "deviceid").equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    // ---- documents ------------------------------------------------------------------------

    /** A document of data/shell.json as plain HTML, with the parts the data set decides. */
    static String document(SampleData data, JsonObject doc, String name, String userId) {
        StringBuilder html = new StringBuilder();
        html.append("<h3>").append(str(doc, "title")).append("</h3>");
        for (JsonElement e : doc.getAsJsonArray("sections")) {
            JsonArray section = e.getAsJsonArray();
            html.append("<p><b>").append(section.get(0).getAsString()).append("</b><br>")
                    .append(section.get(1).getAsString()).append("</p>");
        }
        JsonObject service = data.root.getAsJsonObject("shellService");
        if (name.startsWith("license")) {
            html.append("<p><b>课本和价格</b><br>");
            for (JsonElement e : data.array("books")) {
                JsonObject book = e.getAsJsonObject();
                int units = data.where("units", "book", book.get("id").getAsInt()).size();
                int free = 0;
                for (JsonObject unit : data.where("units", "book", book.get("id").getAsInt())) {
                    free += Endpoints.intOf(unit, "free") > 0 ? 1 : 0;
                }
                html.append(str(book, "title")).append(" ").append(str(book, "subtitle")).append("：")
                        .append(units).append(" 个单元，").append(free).append(" 个免费；售价 ")
                        .append(yuan(Endpoints.intOf(book, "salePrice"))).append("，购买后 ")
                        .append(Endpoints.intOf(book, "validDays")).append(" 天内有效。<br>");
            }
            html.append("</p>");
        } else if (name.startsWith("report")) {
            html.append("<p>客服邮箱：<a href=\"mailto:").append(str(service, "email")).append("\">")
                    .append(str(service, "email")).append("</a>（").append(str(service, "hours"))
                    .append("）<br>您的用户号：E").append(userId).append("</p>");
        } else {
            html.append("<p>如有疑问，请联系 ").append(str(service, "email")).append("。</p>");
        }
        return html.toString();
    }

    static String yuan(int fen) {
        return "￥" + fen / 100 + "." + String.format(Locale.ROOT, "%02d", fen % 100);
    }

    // ---- helpers --------------------------------------------------------------------------

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return s.toString();
    }

    static String query(TreeMap<String, String> fields) {
        StringBuilder q = new StringBuilder();
        for (String key : fields.keySet()) {
            q.append(q.length() == 0 ? "" : "&").append(key).append('=').append(fields.get(key));
        }
        return q.toString();
    }

    /** The stand-in's signature of sorted fields: MD5 of "k=v&…&key=merchantKey" (hex). */
    static String sign(TreeMap<String, String> fields) {
        return hex(digest("MD5", query(fields) + "&key=" + MERCHANT_KEY));
    }

    static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return s.toString();
    }
}
