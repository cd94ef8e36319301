// Stand-in for the platform server that the SDK talks to (the real one is not available): a small
// in-memory server on the JDK alone, for trying and testing the SDK on this machine. See README.
// Start: java stubs/platform/PlatformServer.java PORT
// Its /admin/ requests set the state a run needs (coins, coupons, news, a notice) and read the SMS
// codes it "sends".
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PlatformServer {

    // The key that logins are signed with.
    static final String APP_KEY = "YOUR_APP_KEY";

    static class User {
        String name, password, nick;
        double ptb, djq;
        boolean realName;
        List<String> trumpets = new ArrayList<>();
        List<String> readNotices = new ArrayList<>();
    }

    static class Coupon {
        String id, user;
        double money, min;
        boolean used;
    }

    static class Order {
        String id, user, payType, coupon;
        double payMoney;
        boolean paid;
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> sdkUserIds = new LinkedHashMap<>();
    private final List<String[]> news = new ArrayList<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private String[] notice;

    public PlatformServer(int port) throws IOException {
        config.put("rz", "1");
        config.put("frz", "0");
        config.put("fanli", "");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(Integer.parseInt(args.length > 0 ? args[0] : "8090"));
        System.out.println("platform server on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> in = path.startsWith("api/") || path.startsWith("pay/") && !path.equals("pay/cashier")
                ? parseJson(body) : parseForm(path.startsWith("sdk/") ? body : query);
        String answer;
        boolean html = path.startsWith("page/") || path.equals("pay/cashier") || path.startsWith("h5/");
        try {
            synchronized (this) {
                answer = html ? page(path, in) : path.startsWith("admin/") ? admin(path, in)
                        : path.startsWith("sdk/") ? sdk(path, in) : api(path, in);
            }
        } catch (RuntimeException e) {
            answer = json("code", 0, "msg", "error: " + e.getMessage());
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String api(String path, Map<String, String> in) {
        User user = users.get(in.getOrDefault("username", ""));
        switch (path) {
            case "api/quick_register":
                if (users.containsKey(in.get("username"))) {
                    return json("code", -1, "msg", "用户名已存在");
                }
                user = newUser(in.get("username"), in.get("password"));
                return json("code", 1, "username", user.name, "password", user.password);
            case "api/login":
                if (user == null || !user.password.equals(in.get("password"))) {
                    return json("code", 0, "msg", "用户名或密码错误");
                }
                return loginAnswer(user, 0);
            case "api/sms":
                String code = String.valueOf(100000 + random.nextInt(900000));
                smsCodes.put(in.get("phone"), code);
                return json("code", 1, "msg", "验证码已发送");
            case "api/phone_register":
                if (!checkCode(in.get("z"), in.get("i"))) {
                    return json("code", 0, "msg", "验证码错误");
                }
                if (users.containsKey(in.get("z"))) {
                    return json("code", -7, "msg", "此手机号已经注册过");
                }
                user = newUser(in.get("z"), in.get("b"));
                return json("code", 1, "username", user.name, "password", user.password);
            case "api/phone_login":
                if (!checkCode(in.get("z"), in.get("i"))) {
                    return json("code", 0, "msg", "验证码错误");
                }
                user = users.get(in.get("z"));
                boolean registered = user == null;
                if (registered) {
                    user = newUser(in.get("z"), "");
                }
                return loginAnswer(user, registered ? 1 : 0);
            case "api/identify":
                user = users.get(in.getOrDefault("i", ""));
                if (user == null || in.getOrDefault("r", "").isEmpty()
                        || !in.getOrDefault("id", "").matches("\\d{17}[\\dXx]")) {
                    return json("code", 0, "data", "姓名或身份证号不正确");
                }
                user.realName = true;
                return json("code", 1, "nrz", "1", "frz", config.get("frz"), "lmit", "0");
            case "api/agreement":
                user = users.get(in.getOrDefault("z", ""));
                boolean show = notice != null && user != null && !user.readNotices.contains(notice[0]);
                return json("code", 1, "data", show ? json("id", notice[0], "content", notice[1], "status", Integer.parseInt(notice[2]))
                        : json("id", "", "content", "null", "status", 0));
            case "api/notice_read":
                user = users.get(in.getOrDefault("z", ""));
                if (user == null) {
                    return json("code", 0, "msg", "用户不存在");
                }
                user.readNotices.add(in.get("tt"));
                return json("code", 1);
            case "api/trumpets":
                return user == null ? json("code", 0, "msg", "用户不存在") : json("code", 1, "data", user.trumpets);
            case "api/channels":
                if (user == null) {
                    return json("code", 0, "msg", "用户不存在");
                }
                return "{\"code\":1,\"ptb\":" + user.ptb + ",\"djq\":" + user.djq + ",\"data\":["
                        + "{\"id\":1,\"name\":\"平台币\"},{\"id\":2,\"name\":\"代金券余额\"},"
                        + "{\"id\":33,\"name\":\"支付宝\"},{\"id\":34,\"name\":\"微信支付\"},"
                        + "{\"id\":3,\"name\":\"支付宝H5\"},{\"id\":38,\"name\":\"支付宝APP\"}]}";
            case "api/coupons":
                List<String> list = new ArrayList<>();
                double amount = Double.parseDouble(in.getOrDefault("amount", "0"));
                for (Coupon c : coupons.values()) {
                    if (user != null && c.user.equals(user.name) && !c.used && c.min <= amount) {
                        list.add(json("id", c.id, "coupon_money", String.valueOf(c.money)));
                    }
                }
                return "{\"code\":1,\"data\":[" + String.join(",", list) + "]}";
            case "api/main_info":
                if (user == null) {
                    return json("a", "0");
                }
                String[] post = {"", "", "", ""};
                for (String[] item : news) {
                    if (item[0].equals("活动")) {
                        post = item;
                    }
                }
                return "{\"a\":\"1\",\"c\":{\"uinfo\":" + json("nicename", user.nick, "avatar", "", "money",
                        String.valueOf(user.ptb), "id_card", user.realName ? "1" : "0")
                        + ",\"ginfo\":" + json("fanli", config.get("fanli"))
                        + ",\"post\":" + json("t_desc", post[1], "url", post[2]) + "}}";
            case "api/news":
                int limit = Integer.parseInt(in.getOrDefault("limit", "10"));
                int from = (Integer.parseInt(in.getOrDefault("page", "1")) - 1) * limit;
                List<String> items = new ArrayList<>();
                for (int i = news.size() - 1 - from; i >= 0 && items.size() < limit; i--) {
                    items.add(json("tag", news.get(i)[0], "post_title", news.get(i)[1], "url", news.get(i)[2]));
                }
                return "{\"code\":1,\"lists\":[" + String.join(",", items) + "]}";
            case "pay/order":
            case "pay/now":
            case "pay/yun":
            case "pay/adawx":
            case "pay/adaali":
                return createOrder(in);
            default:
                return null;
        }
    }

    private String createOrder(Map<String, String> in) {
        User user = users.get(in.getOrDefault("username", ""));
        if (user == null) {
            return json("code", 0, "msg", "用户不存在");
        }
        Order order = new Order();
        order.id = "P" + (orders.size() + 1) + in.getOrDefault("orderid", "");
        order.user = user.name;
        order.payType = in.getOrDefault("paytype", "");
        order.payMoney = Double.parseDouble(in.getOrDefault("paymoney", "0"));
        String cid = in.getOrDefault("cid", "0");
        if (!cid.equals("0") && !cid.isEmpty()) {
            Coupon coupon = coupons.get(cid);
            if (coupon == null || coupon.used || !coupon.user.equals(user.name)) {
                return json("code", 0, "msg", "抵扣券不可用");
            }
            order.coupon = cid;
        }
        switch (order.payType) {
            case "ptb":
                if (user.ptb < order.payMoney) {
                    return json("code", 0, "msg", "平台币余额不足");
                }
                user.ptb -= order.payMoney;
                break;
            case "djq":
                if (user.djq < order.payMoney) {
                    return json("code", 0, "msg", "代金券余额不足");
                }
                user.djq -= order.payMoney;
                break;
            case "zero":
                if (order.payMoney > 0.001 || order.coupon == null) {
                    return json("code", 0, "msg", "订单金额不为0");
                }
                break;
            default:
                orders.put(order.id, order);
                return json("code", 1, "msg", "下单成功", "data", url() + "pay/cashier?order=" + order.id);
        }
        orders.put(order.id, order);
        pay(order);
        return json("code", 1, "msg", "支付成功", "data", order.id);
    }

    private void pay(Order order) {
        order.paid = true;
        if (order.coupon != null) {
            coupons.get(order.coupon).used = true;
        }
    }

    private String page(String path, Map<String, String> in) {
        if (path.equals("pay/cashier")) {
            Order order = orders.get(in.getOrDefault("order", ""));
            return order == null ? null : "<html><body><p>订单 " + order.id + " 应付 " + order.payMoney
                    + " 元</p><a href=\"" + url() + "h5/cashierPay.htm?order=" + order.id + "\">确认支付</a></body></html>";
        }
        if (path.equals("h5/cashierPay.htm")) {
            Order order = orders.get(in.getOrDefault("order", ""));
            if (order == null) {
                return null;
            }
            pay(order);
            return "<html><body><p>支付成功</p></body></html>";
        }
        return "<html><body><h1>" + path.substring(5) + "</h1><p>" + in + "</p></body></html>";
    }

    private String admin(String path, Map<String, String> in) {
        User user = users.get(in.getOrDefault("username", ""));
        switch (path) {
            case "admin/sms":
                return json("code", smsCodes.getOrDefault(in.get("phone"), ""));
            case "admin/balance":
                if (in.containsKey("ptb")) {
                    user.ptb = Double.parseDouble(in.get("ptb"));
                }
                if (in.containsKey("djq")) {
                    user.djq = Double.parseDouble(in.get("djq"));
                }
                return "{\"ptb\":" + user.ptb + ",\"djq\":" + user.djq + "}";
            case "admin/coupon":
                Coupon coupon = new Coupon();
                coupon.id = String.valueOf(coupons.size() + 1);
                coupon.user = user.name;
                coupon.money = Double.parseDouble(in.get("money"));
                coupon.min = Double.parseDouble(in.getOrDefault("min", "0"));
                coupons.put(coupon.id, coupon);
                return json("id", coupon.id);
            case "admin/news":
                news.add(new String[]{in.get("tag"), in.get("title"), in.getOrDefault("url", url() + "page/news")});
                return json("count", news.size());
            case "admin/notice":
                notice = new String[]{String.valueOf(random.nextInt(1000000)), in.get("content"), in.getOrDefault("status", "1")};
                return json("id", notice[0]);
            case "admin/config":
                config.putAll(in);
                return json("code", 1);
            case "admin/order":
                Order order = orders.get(in.getOrDefault("id", ""));
                return order == null ? null : json("id", order.id, "paid", order.paid);
            default:
                return null;
        }
    }

    private String sdk(String path, Map<String, String> in) {
        if (path.equals("sdk/user_login")) {
            String name = in.getOrDefault("username", "");
            String sign = md5("username=" + name + "&appkey=" + APP_KEY + "&logintime=" + in.get("logintime"));
            if (!sign.equals(in.get("sign"))) {
                return json("code", 401, "msg", "签名错误");
            }
            User owner = null;
            for (User user : users.values()) {
                if (user.trumpets.contains(name)) {
                    owner = user;
                }
            }
            if (owner == null) {
                return json("code", 404, "msg", "用户不存在");
            }
            String userId = sdkUserIds.computeIfAbsent(name, k -> String.valueOf(10000 + sdkUserIds.size()));
            String age = owner.realName ? "1" : "0";
            return json("code", 200, "msg", "登录成功", "data", json("user_id", userId, "token",
                    md5(userId + random.nextLong()), "user_birthday", "", "user_certification", Integer.parseInt(age),
                    "age_status", age));
        }
        if (path.equals("sdk/pay_create")) {
            if (!sdkUserIds.containsValue(in.getOrDefault("channel_uid", ""))) {
                return json("code", 400, "msg", "用户未登录");
            }
            if (!in.getOrDefault("pay_amount", "").matches("\\d+(\\.\\d+)?")) {
                return json("code", 400, "msg", "金额错误");
            }
            return json("code", 200, "msg", "下单成功", "data", json("order", json("ff_order", "FF" + System.currentTimeMillis()
                    + (orders.size() + random.nextInt(1000)), "login_extend", in.get("extend"), "type", 0)));
        }
        return null;
    }

    private User newUser(String name, String password) {
        User user = new User();
        user.name = name;
        user.password = password == null ? "" : password;
        user.nick = name;
        user.trumpets.add(name + "_1");
        users.put(name, user);
        return user;
    }

    private boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    private String loginAnswer(User user, int isreg) {
        return json("code", 1, "isreg", isreg, "username", user.name, "severid", "1", "nrz", user.realName ? "1" : "0",
                "frz", config.get("frz"), "lmit", "0", "rz", config.get("rz"));
    }

    // Builds a flat JSON object from name, value pairs; a value that is already JSON text is kept as it is.
    static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i > 0 ? "," : "").append(quote(pairs[i].toString())).append(':').append(value(pairs[i + 1]));
        }
        return out.append('}').toString();
    }

    private static String value(Object value) {
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(value(item));
            }
            return "[" + String.join(",", items) + "]";
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String && ((String) value).startsWith("{")) {
            return value.toString();
        }
        return quote(value == null ? "" : value.toString());
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    // Reads a flat JSON object of strings, numbers and booleans, as the SDK sends them.
    static Map<String, String> parseJson(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] pos = {text.indexOf('{') + 1};
        while (pos[0] > 0 && pos[0] < text.length()) {
            skip(text, pos);
            if (text.charAt(pos[0]) == '}') {
                break;
            }
            String key = readString(text, pos);
            skip(text, pos);
            pos[0]++; // ':'
            skip(text, pos);
            String value;
            if (text.charAt(pos[0]) == '"') {
                value = readString(text, pos);
            } else {
                int start = pos[0];
                while (",}".indexOf(text.charAt(pos[0])) < 0) {
                    pos[0]++;
                }
                value = text.substring(start, pos[0]).trim();
            }
            map.put(key, value);
            skip(text, pos);
            if (text.charAt(pos[0]) == ',') {
                pos[0]++;
            }
        }
        return map;
    }

    private static void skip(String text, int[] pos) {
        while (Character.isWhitespace(text.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static String readString(String text, int[] pos) {
        StringBuilder out = new StringBuilder();
        pos[0]++;
        while (text.charAt(pos[0]) != '"') {
            char c = text.charAt(pos[0]++);
            if (c == '\\') {
                char e = text.charAt(pos[0]++);
                if (e == 'u') {
                    out.append((char) Integer.parseInt(text.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                } else {
                    out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                out.append(c);
            }
        }
        pos[0]++;
        return out.toString();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
