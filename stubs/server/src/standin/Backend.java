// Backend stand-in for the app's server: serves every /app endpoint the app calls on 127.0.0.1 (JDK HttpServer),
// answering from in-memory state seeded from stubs/server/seed.json. Alipay/WeChat payInfo is handed out, never paid.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    public static class User {
        public String userId, mobile, nickName, avatar, cardName, cardNo, authStatus = "0", frequency = "0", defaultLeaseType = "1";
        public double balance;
        public Title invoiceTitle;
        public List<Coupon> coupons = new ArrayList<>();
        public List<Record> records = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
    }

    public static class Title {
        public String type, title, tfn;
    }

    public static class Coupon {
        public String userCouponId, discount, areaName, startTime, endTime, status;
    }

    /** A balance record: type "1" recharge, "-1" withdraw. */
    public static class Record {
        public String balanceId, amount, createTime, payType;
        public transient String type;
    }

    public static class Message {
        public String title, content, createTime;
    }

    public static class Ward {
        public String hospitalAreaId, name;
    }

    public static class Hospital {
        public String hospitalId, name, areaId, province, city, district, address, rentTime;
        public List<Ward> areas = new ArrayList<>();
    }

    public static class Device {
        public String deviceSn, productNo, equipmentType, lockType, cardSlotNum, cardSlotNo, lockInsertCode, lockKey, lockCode, price;
        public String hospitalId, hospitalAreaId, building, floor, roomNo, bedNo;
    }

    /** payStatus 0 unpaid, 1 in progress, 2 completed, -2 refunding, 4 refunded; orderType "2" = overtime penalty.
     *  The transient fields are kept here but not served with the order. */
    public static class Order {
        public String orderDeviceId, orderSn, deviceSn, hospitalId, hospitalName, hospitalAddress, startTime, endTime,
                closeDoortime, useTime, totalTimeValue = "0", orderAmount, payAmount, discountAmount, discount = "0",
                overtimeAmount, isOvertime = "0", payStatus = "0", payType, payTime, orderType = "1", isInvoice = "0",
                status = "0", derviceStatus = "0", remark;
        public transient String owner, faltMsg, faltImg, cancelReason;
        /** What getOrderDerviceStatus answers: 1 unlocked, -1 fault, 0 pending. */
        public transient int unlockStatus;
    }

    public static class Invoice {
        public String owner, type, title, tfn, linkman, mobile, email, orderIds, amount;
    }

    public int port;
    public List<User> users;
    public List<Order> orders;
    public List<Hospital> hospitals;
    public List<Device> devices;
    public List<Object> areas, help, sliders, recharges;
    public Map<String, String> pages;
    public Map<String, Object> version;
    public String hotline, notice;
    /** token -> mobile, opaque getMobile string -> mobile, mobile -> last SMS code. */
    public Map<String, String> tokens, mobileKeys, smsCodes;
    public Map<String, byte[]> files;
    public List<Invoice> invoices;
    public List<Map<String, String>> faults, proposals;
    public int seq;
    private HttpServer server;
    private final SecureRandom rnd = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.port = b.server.getAddress().getPort();
        b.reset();
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Backend stand-in listening on " + b.base());
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads the seed into fresh state (sessions, codes, uploads and reports are dropped too). */
    public synchronized void reset() {
        tokens = new LinkedHashMap<>();
        mobileKeys = new LinkedHashMap<>();
        smsCodes = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
        invoices = new ArrayList<>();
        faults = new ArrayList<>();
        proposals = new ArrayList<>();
        seq = 2000;
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"))), UTF_8);
            Json.fill(this, (Map<?, ?>) Json.parse(text.replace("${base}", base())));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + port;
    }

    public User user(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public Order order(String id) {
        for (Order o : orders) if (o.orderDeviceId.equals(id)) return o;
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            int status = 200;
            if (path.startsWith("/files/")) {
                out = files.get(path.substring(7));
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                Req r = new Req(ex);
                Object res;
                synchronized (this) {
                    res = route(path.startsWith("/app/") ? path.substring(4) : path, r);
                }
                out = Json.write(res).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            }
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Object route(String path, Req r) {
        User u = user(tokens.get(r.token));
        switch (path) {
            case "/common/getMobile": {
                if (!r.get("mobile").matches("1\\d{10}")) return res(101, "手机号格式不正确", null);
                String key = UUID.randomUUID().toString().replace("-", "");
                mobileKeys.put(key, r.get("mobile"));
                return ok(key);
            }
            case "/common/getSmsCode": {
                String mobile = mobileKeys.get(r.get("mobile"));
                if (mobile == null) return res(101, "手机号无效", null);
                String code = String.format("%06d", rnd.nextInt(1000000));
                smsCodes.put(mobile, code);
                // The code is only printed to standard output; no text message is sent to the
                // phone.
                System.out.println("SMS code for " + mobile + ": " + code);
                return ok(null);
            }
            case "/login/token": {
                String mobile = r.get("username"), code = smsCodes.get(mobile);
                if (code == null || !des(code).equals(r.get("password"))) return res(101, "验证码错误", null);
                smsCodes.remove(mobile);
                if (user(mobile) == null) {
                    User n = new User();
                    n.mobile = mobile;
                    n.nickName = mobile;
                    n.userId = String.valueOf(++seq);
                    users.add(n);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, mobile);
                return ok(m("access_token", token));
            }
            case "/common/getHtml": {
                String content = pages.get(r.get("htmlTitle"));
                if (content == null) return res(101, "页面不存在", null);
                return ok(m("htmlTitle", r.get("htmlTitle"), "htmlContent", content));
            }
            case "/common/getHelpList":
                return ok(help);
            case "/common/getdictByType":
                return ok("telphone".equals(r.get("dicType")) ? List.of(m("code", hotline)) : List.of());
            case "/common/getVersion":
                return ok(version);
            case "/common/area/getallArea":
                return ok(m("data", areas));
            case "/index": {
                Map<String, Object> d = m("sliderList", sliders, "topDetail", m("content", notice));
                for (Order o : orders) {
                    if (u != null && o.owner.equals(u.mobile) && "2".equals(o.orderType) && "0".equals(o.payStatus)) {
                        d.put("orderDetail", o);
                        d.put("noPayorderDetail", o);
                        break;
                    }
                }
                return ok(d);
            }
        }
        if (u == null) return res(401, "登录已失效，请重新登录", null);
        Order o = path.startsWith("/order") ? order(u, r.get(path.endsWith("cancelOverTimeOrder") ? "orderDeviceId" : "orderId")) : null;
        switch (path) {
            case "/user/userInit":
                return ok(m("userId", u.userId, "mobile", u.mobile, "nickName", s(u.nickName), "avatar", s(u.avatar),
                        "cardName", s(u.cardName), "cardNo", s(u.cardNo), "authStatus", u.authStatus, "frequency", u.frequency,
                        "amount", money(u.balance), "defaultLeaseType", u.defaultLeaseType));
            case "/bus/user/identityUser":
                u.cardName = r.get("cardName");
                u.cardNo = r.get("cardNo");
                // Any non-empty name with an 18-character card number is accepted, and nothing
                // else about the identity is checked.
                u.authStatus = !u.cardName.isEmpty() && u.cardNo.length() == 18 ? "1" : "2";
                return ok(m("authStatus", u.authStatus));
            case "/bus/user/setleaseType":
                if (!r.get("leaseType").matches("[12]")) return res(101, "租借方式不正确", null);
                u.defaultLeaseType = r.get("leaseType");
                return ok(null);
            case "/file/upload": {
                if (r.file == null) return res(101, "请选择文件", null);
                String fn = r.fileName, ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : "";
                String name = s(r.get("busType")) + "_" + (++seq) + ext;
                files.put(name, r.file);
                return ok(m("url", base() + "/files/" + name));
            }
            case "/bus/user/updateInfo":
                if (r.get("avatar").isEmpty()) return res(101, "头像不能为空", null);
                u.avatar = r.get("avatar");
                return ok(m());
            case "/bus/scanQRcode": {
                if (!"1".equals(u.authStatus)) return res(101, "请先完成实名认证", null);
                for (Order x : orders) {
                    if (x.owner.equals(u.mobile) && ("0".equals(x.payStatus) || "1".equals(x.payStatus))) {
                        return res(101, "您有未完成的订单，请先处理", null);
                    }
                }
                Device d = device(r.get("deviceSn"), false);
                if (d == null) return res(101, "设备不存在", null);
                Hospital h = hospital(d.hospitalId);
                if (!inWindow(h.rentTime)) return res(103, "当前不在租借时间内，", m("timeDate", h.rentTime));
                Order n = new Order();
                n.orderDeviceId = String.valueOf(++seq);
                n.orderSn = "CB" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + seq;
                n.owner = u.mobile;
                n.deviceSn = d.deviceSn;
                n.hospitalId = d.hospitalId;
                n.hospitalName = h.name;
                n.hospitalAddress = h.address;
                n.startTime = now();
                n.orderAmount = n.payAmount = money(num(d.price));
                n.discountAmount = n.overtimeAmount = "0.00";
                orders.add(0, n);
                return ok(null);
            }
            case "/order/orderList": {
                String ps = r.get("payStatus"), inv = r.get("isInvoice"), ot = r.get("orderType");
                List<Order> l = new ArrayList<>();
                for (Order x : orders) {
                    if (x.owner.equals(u.mobile) && (ps.isEmpty() || ps.equals(x.payStatus))
                            && (inv.isEmpty() || inv.equals(x.isInvoice)) && (ot.isEmpty() || ot.equals(x.orderType))) l.add(x);
                }
                return ok(page(l, r));
            }
            case "/order/orderListInvoice": {
                List<Order> l = new ArrayList<>();
                for (Order x : orders) if (x.owner.equals(u.mobile) && !"0".equals(x.isInvoice)) l.add(x);
                return ok(page(l, r));
            }
            case "/order/couponList": {
                List<Coupon> l = new ArrayList<>();
                for (Coupon c : u.coupons) if (r.get("couponStatus").equals(c.status)) l.add(c);
                return ok(l);
            }
            case "/order/getInvoiceTitle":
                return ok(u.invoiceTitle == null ? new Title() : u.invoiceTitle);
            case "/order/orderInvoice": {
                if (r.get("title").isEmpty()) return res(101, "请填写发票抬头", null);
                List<Order> l = new ArrayList<>();
                for (String id : r.get("orderIds").split(",")) {
                    Order x = order(u, id.trim());
                    if (x == null || !"2".equals(x.payStatus) || !"0".equals(x.isInvoice)) return res(101, "订单不能开票", null);
                    l.add(x);
                }
                for (Order x : l) {
                    x.isInvoice = "1";
                    x.status = "1";
                }
                Invoice inv = new Invoice();
                Json.fill(inv, r.p);
                inv.owner = u.mobile;
                invoices.add(inv);
                if ("1".equals(r.get("isinvoicetitle"))) {
                    u.invoiceTitle = new Title();
                    Json.fill(u.invoiceTitle, r.p);
                }
                return res(100, "开票申请已提交", null);
            }
        }
        if (path.startsWith("/order") && o == null) {
            return res(101, "订单不存在", null);
        }
        switch (path) {
            case "/order/getOrderdetail": {
                Device d = device(o.deviceSn, false);
                return ok(m("order", o, "product", m("productNo", d.productNo, "equipmentType", d.equipmentType, "lockType", d.lockType,
                        "lockInsertCode", d.lockInsertCode, "cardSlotNo", d.cardSlotNo, "cardSlotNum", d.cardSlotNum,
                        "lockKey", d.lockKey, "lockCode", d.lockCode), "useTime", s(o.useTime)));
            }
            case "/order/getOrderAmount": {
                Coupon c = coupon(u, o, r.get("userCouponId"));
                double pay = payable(o, c);
                return ok(m("orderAmount", o.orderAmount, "payAmount", money(pay), "overtimeAmount", s(o.overtimeAmount),
                        "orderType", o.orderType, "isUserCoupon", c != null,
                        "discountAmount", c == null ? "" : money(num(o.orderAmount) - pay), "useTime", s(o.useTime)));
            }
            case "/order/banlancePay": {
                if (!"0".equals(o.payStatus)) return res(101, "订单状态不能支付", null);
                Coupon c = coupon(u, o, r.get("userCouponId"));
                double pay = payable(o, c);
                if (u.balance + 1e-9 < pay) return res(101, "余额不足", null);
                u.balance = num(money(u.balance - pay));
                o.payAmount = money(pay);
                o.payType = "3";
                o.payTime = now();
                if (c != null) {
                    c.status = "1";
                    o.discountAmount = money(num(o.orderAmount) - pay);
                }
                if ("2".equals(o.orderType)) {
                    o.payStatus = "2";
                } else {
                    o.payStatus = "1";
                    o.unlockStatus = 1;
                }
                return res(100, "支付成功", null);
            }
            case "/order/orderPay":
                // Only payment parameters are returned. The order's payStatus is not changed here.
                return ok(m("payInfo", payInfo(r.get("payType"), o.orderSn, money(payable(o, coupon(u, o, r.get("userCouponId")))))));
            case "/order/orderRollback":
                o.payStatus = "0";
                return ok(null);
            case "/orderNew/getOrderDerviceStatus":
                // Only balance payment sets unlockStatus, to 1; no endpoint here sets it to -1.
                return ok(o.unlockStatus);
            case "/order/addOrderRefund": {
                if ("2".equals(o.orderType)) return res(101, "超时订单不能退款", null);
                if (!"2".equals(o.payStatus)) return res(101, "该订单状态不能退款", null);
                if (!"0".equals(o.isInvoice)) return res(101, "已开票订单不能退款", null);
                if (num(o.totalTimeValue) > 15) return res(101, "使用超过15分钟的订单不能退款", null);
                // Nothing here moves a refunding order on to refunded (4).
                o.payStatus = "-2";
                o.faltMsg = r.get("faltMsg");
                o.faltImg = r.get("faltImg");
                return res(100, "退款申请已提交", null);
            }
            case "/order/cancelOverTimeOrder":
                if (!"2".equals(o.orderType)) return res(101, "该订单不是超时订单", null);
                // Only the reason is stored; the order's amounts and payStatus stay as they were.
                o.cancelReason = r.get("reason");
                return res(100, "已提交申请", null);
            case "/bus/user/reachagedetail": {
                List<Record> l = new ArrayList<>();
                for (Record x : u.records) if (x.type.equals(r.get("type"))) l.add(x);
                return ok(page(l, r));
            }
            case "/bus/user/deposits": {
                double amount = num(r.get("money"));
                if (!(amount > 0)) return res(101, "请输入正确的提现金额", null);
                if (amount > u.balance + 1e-9) return res(101, "提现金额超过可提现余额", null);
                // The amount leaves the balance at once, and no review step follows here.
                u.balance = num(money(u.balance - amount));
                Record rec = new Record();
                rec.balanceId = String.valueOf(++seq);
                rec.type = "-1";
                rec.amount = money(amount);
                rec.createTime = now();
                u.records.add(0, rec);
                return res(100, "提现申请已提交，请等待审核", null);
            }
            case "/bus/user/getRechargeconfig":
                return ok(recharges);
            case "/bus/addblance":
                if (!(num(r.get("paySum")) > 0)) return res(101, "请选择充值金额", null);
                // No endpoint here adds a recharge to the user's balance.
                return ok(m("payInfo", payInfo(r.get("payType"), r.get("outNo"), money(num(r.get("paySum"))))));
            case "/common/getAreaHospital": {
                List<Object> l = new ArrayList<>();
                for (Hospital h : hospitals) if (h.areaId.equals(r.get("areaId"))) l.add(m("hospitalId", h.hospitalId, "name", h.name));
                return ok(l);
            }
            case "/bus/work/hospitalAreaList": {
                Hospital h = hospital(r.get("hospitalId"));
                return ok(h == null ? List.of() : h.areas);
            }
            case "/bus/getdeviceDetail": {
                Device d = device(r.get("deviceSn"), true);
                if (d == null) return res(101, "设备不存在", null);
                Hospital h = hospital(d.hospitalId);
                String ward = "";
                for (Ward w : h.areas) if (w.hospitalAreaId.equals(d.hospitalAreaId)) ward = w.name;
                return ok(m("device", m("districtCode", h.areaId, "province", h.province, "city", h.city, "district", h.district,
                        "hospitalId", h.hospitalId, "hospitalName", h.name, "hospitalAreaId", d.hospitalAreaId, "hospitalAreaName", ward,
                        "building", d.building, "floor", d.floor, "roomNo", d.roomNo, "bedNo", d.bedNo)));
            }
            case "/bus/addFault":
                if (r.get("fault_msg").isEmpty()) return res(101, "请填写故障描述", null);
                r.p.put("mobile", u.mobile);
                faults.add(r.p);
                return res(100, "提交成功", null);
            case "/bus/user/addProposal":
                r.p.put("mobile", u.mobile);
                proposals.add(r.p);
                return res(100, "提交成功", null);
            case "/bus/user/messageList":
                return ok(page(u.messages, r));
        }
        return res(404, "接口不存在", null);
    }

    private Order order(User u, String id) {
        Order o = order(id);
        return o != null && u.mobile.equals(o.owner) ? o : null;
    }

    private Device device(String sn, boolean orLockCode) {
        for (Device d : devices) if (d.deviceSn.equals(sn) || orLockCode && sn.equals(d.lockCode)) return d;
        return null;
    }

    private Hospital hospital(String id) {
        for (Hospital h : hospitals) if (h.hospitalId.equals(id)) return h;
        return null;
    }

    /** A usable coupon of the user for the order's city, or null (penalty orders take no coupon). */
    private Coupon coupon(User u, Order o, String id) {
        Hospital h = hospital(o.hospitalId);
        for (Coupon c : u.coupons) {
            if (c.userCouponId.equals(id) && "0".equals(c.status) && !"2".equals(o.orderType) && h != null && h.city.equals(c.areaName)) return c;
        }
        return null;
    }

    private static double payable(Order o, Coupon c) {
        if ("2".equals(o.orderType)) return num(o.overtimeAmount);
        return c != null ? num(money(num(o.orderAmount) * num(c.discount))) : num(o.payAmount);
    }

    private String payInfo(String type, String outNo, String amount) {
        String sign = UUID.randomUUID().toString().replace("-", "");
        if ("wxPay".equals(type)) {
            return Json.write(m("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + outNo + seq,
                    "noncestr", sign.substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", sign));
        }
        String biz = Json.write(m("out_trade_no", outNo, "total_amount", amount, "subject", "陪护床"));
        return "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0&sign=" + sign;
    }

    private static boolean inWindow(String window) {
        if (window == null || !window.contains("-")) return true;
        String[] p = window.split("-");
        LocalTime a = LocalTime.parse(p[0].trim()), b = LocalTime.parse(p[1].trim()), t = LocalTime.now();
        return a.isBefore(b) ? !t.isBefore(a) && t.isBefore(b) : !t.isBefore(a) || t.isBefore(b);
    }

    private static Map<String, Object> page(List<?> l, Req r) {
        int p = Math.max(1, (int) num(r.get("page")));
        return m("records", l.subList(Math.min(l.size(), (p - 1) * 10), Math.min(l.size(), p * 10)));
    }

    /** The login code encoding: DES/ECB/PKCS5Padding with key "cb@2026k", Base64 without line breaks. */
    public static String des(String text) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("cb@2026k".getBytes(UTF_8), "DES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, Object> res(int code, String message, Object data) {
        return m("code", code, "message", message, "data", data);
    }

    private static Map<String, Object> ok(Object data) {
        return res(100, "成功", data);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final String token;
        String fileName;
        byte[] file;

        Req(HttpExchange ex) throws IOException {
            token = ex.getRequestHeaders().getFirst("Authorization");
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            int bi = ct.indexOf("boundary=");
            if (ct.startsWith("multipart/") && bi >= 0) multipart(new String(body, ISO_8859_1), ct.substring(bi + 9).replace("\"", ""));
            else form(new String(body, UTF_8));
        }

        void form(String s) {
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }

        void multipart(String body, String boundary) {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), val = part.substring(h + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                String name = attr(head, "name"), fn = attr(head, "filename");
                if (fn != null) {
                    file = val.getBytes(ISO_8859_1);
                    fileName = fn;
                } else if (name != null) {
                    p.put(name, new String(val.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }

        static String attr(String head, String a) {
            Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }
}
