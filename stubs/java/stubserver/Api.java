// Backend stand-in (not the real service): every endpoint of the app's http/RequestMethod (plus the player
// script), computed from the request, the catalogue and the state (users, SMS codes, favourites, history,
// training totals, schedules, orders, invitations, settings). Orders stay unpaid unless a test calls
// BackendServer.markOrderPaid; activation codes and the rating unlock are always refused.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubserver.BackendServer.Req;
import stubserver.Catalogue.Lesson;
import stubserver.Catalogue.Plan;

final class Api {
    interface Handler { Object handle(Req r) throws ApiError; }

    static final class Route {
        final String method; final Handler handler;
        Route(String method, Handler handler) { this.method = method; this.handler = handler; }
    }

    static final class ApiError extends Exception {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    static final String CUSTOM_PID = "9999";
    static final String TV_LOGIN = "/tvjianshen/login";
    static final int MODE_ANON = 0, MODE_PHONE = 1, MODE_WECHAT = 2, MODE_EMAIL = 3;

    static final class Quiz { int gender, age, tw, cw, fre, ft, g; }
    static final class Hist { long ts; int progress, plays, completions; }
    static final class Sms { String code; long sentMs; }
    static final class Order { String id, pid, uid, deviceid, channel; long created; int fee; boolean paid, applied; }

    static final class User {
        String uid, token, name, face, avatarFile, mobile, email, pwSalt, pwHash, openid, inviter, pushTime, fcmToken;
        int gender, age, loginMode, activationTries;
        long created, overTime, ratedAt, trainDuration, trainCalorie;
        Boolean pushSwitch;
        Quiz quiz;
        long customStart;                                          // epoch day of day 1 of plan 9999, 0 = none
        Map<String, Long> hotPlans = new LinkedHashMap<>();        // plan id -> epoch day of its day 1
        Map<String, Long> favs = new LinkedHashMap<>();            // lesson id -> added (s)
        Map<String, Hist> hist = new LinkedHashMap<>();            // lesson id -> last play
        Set<String> trainDays = new TreeSet<>();                   // dates with a completed lesson
        Set<String> done = new TreeSet<>();                        // "date|lessonId" completions
        Map<String, String> config = new LinkedHashMap<>();
    }

    static final class State {
        int nextUid = 100001;
        Map<String, User> users = new LinkedHashMap<>();
        Map<String, Order> orders = new LinkedHashMap<>();
        Map<String, Sms> sms = new LinkedHashMap<>();
        Map<String, String> avatars = new LinkedHashMap<>();      // file name -> base64 bytes
        Map<String, Integer> activeReports = new LinkedHashMap<>();
        Map<String, String> deviceInvites = new LinkedHashMap<>(); // device id -> inviter uid, until its first account
        Map<String, String> tvLogins = new LinkedHashMap<>();      // TV session code -> uid
        Map<String, String> captchas = new LinkedHashMap<>();      // captcha token -> code of its last image
    }

    State state = new State();
    boolean dirty;
    private final Catalogue cat;
    private final String base;
    private final SecureRandom rnd = new SecureRandom();
    private final ZoneId zone = ZoneId.systemDefault();

    Api(Catalogue cat, String base) {
        this.cat = cat;
        this.base = base;
    }

    void register(Map<String, Route> t) {
        String g = "GET", p = "POST", m = "/api/mobi/", v2 = "/api/mobi/v2/";
        t.put(v2 + "user/smslogin", new Route(g, this::smsLogin));
        t.put(v2 + "user/smsbind", new Route(g, this::smsBind));
        t.put(v2 + "user/wxlogin", new Route(p, this::wxLogin));
        t.put(v2 + "user/wxbind", new Route(p, this::wxBind));
        t.put(v2 + "user/fblogin", new Route(p, r -> { throw new ApiError(403, "Facebook login is not available"); }));
        t.put(v2 + "user/eregister", new Route(p, this::emailRegister));
        t.put(v2 + "user/login", new Route(p, this::emailLogin));
        t.put(v2 + "user/resetemail", new Route(p, this::resetEmail));
        t.put(m + "userinfo", new Route(g, r -> userView(user(r.s("uid")))));
        t.put(v2 + "user/updatename", new Route(g, this::updateName));
        t.put(v2 + "user/updateface", new Route(p, this::updateFace));
        t.put(v2 + "user/wxlogoff", new Route(g, this::logoff));
        t.put(TV_LOGIN, new Route(g, this::tvLogin));
        t.put(v2 + "user/active", new Route(g, this::activeReport));
        t.put(m + "user/info", new Route(g, this::uploadPrivateInfo));
        t.put("/api/user/update", new Route(p, this::pushDate));
        t.put(v2 + "user/config", new Route(g, this::config));
        t.put(m + "captcha", new Route(g, this::captcha));
        t.put(m + "user/fcmtoken", new Route(p, this::fcmToken));
        t.put(m + "product", new Route(g, r -> payModel()));
        t.put(m + "product2", new Route(g, r -> paymentModel()));
        t.put(m + "wxorder", new Route(g, this::wxOrder));
        t.put(m + "paystatus", new Route(g, this::payStatus));
        t.put(v2 + "pay", new Route(p, r -> { throw new ApiError(403, "Google Play receipts cannot be verified here; nothing was paid"); }));
        t.put(m + "user/active", new Route(g, this::activate));
        t.put(m + "user/rate_active", new Route(g, this::rateActive));
        t.put(v2 + "inviters", new Route(g, this::inviters));
        t.put(v2 + "invited", new Route(g, this::invited));
        t.put(m + "workout", new Route(g, r -> workout()));
        t.put(m + "discovery", new Route(g, this::discovery));
        t.put(m + "lesson/detail", new Route(g, this::detail));
        t.put(m + "lesson/player", new Route(g, this::player));
        t.put(m + "taglesson", new Route(g, r -> tagLessons()));
        t.put(m + "teach/action/group", new Route(g, r -> actions()));
        t.put(m + "teach", new Route(g, r -> instruction()));
        t.put(m + "teach/knowledge", new Route(g, r -> m("list", cat.resolve(cat.d.tips))));
        t.put(m + "teach/lesson/class/list", new Route(g, this::lessonClass));
        t.put(m + "tag", new Route(g, this::tag));
        t.put(m + "subjectlist", new Route(g, this::subjectList));
        t.put(m + "subject", new Route(g, this::subject));
        t.put(m + "planlist", new Route(g, this::planList));
        t.put(m + "plan", new Route(g, this::plan));
        t.put(m + "lesson/guide", new Route(g, r -> m("lesson", lessonView(lessonOfDay(cat.d.lessons), false))));
        t.put(m + "unit", new Route(g, r -> m("pound", r.header("Accept-Language").matches("(?i)^[a-z]{2}-(US|LR|MM)\\b.*"))));
        t.put(v2 + "user/preinfo", new Route(g, r -> customSchedule(readQuiz(r), today(), null, 0)));
        t.put(m + "lesson/customize2", new Route(g, this::schedules));
        t.put(m + "lesson/hotplan", new Route(g, this::hotPlan));
        t.put(m + "user/clcustom", new Route(g, this::deleteSchedule));
        t.put(m + "user/online", new Route(g, this::online));
        t.put(m + "user/collect", new Route(g, this::collect));
        t.put(m + "user/history", new Route(g, this::history));
        t.put("/api/setting/config/onlineconfig", new Route(g, r -> cat.resolve(cat.d.online_config)));
        t.put("/api/settings/advertising", new Route(g, r -> adConfig()));
        t.put(m + "dialog", new Route(g, this::dialog));
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static String nz(String s) { return s == null ? "" : s; }
    private static long now() { return System.currentTimeMillis() / 1000; }
    private long today() { return LocalDate.now(zone).toEpochDay(); }
    private String todayStr() { return LocalDate.now(zone).toString(); }
    private long dayStart(long epochDay) { return LocalDate.ofEpochDay(epochDay).atStartOfDay(zone).toEpochSecond(); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private User user(String uid) throws ApiError {
        if (uid == null || uid.isEmpty()) throw new ApiError(401, "Please log in first");
        User u = state.users.get(uid);
        if (u == null) throw new ApiError(401, "Unknown user " + uid + ", please log in again");
        return u;
    }

    private User optUser(String uid) { return uid == null ? null : state.users.get(uid); }

    /** The caller named by uid, access_token/token or an Authorization/token header; null when none is given. */
    private User authUser(Req r) {
        User u = optUser(r.s("uid"));
        if (u != null) return u;
        String tok = !r.s("access_token").isEmpty() ? r.s("access_token") : !r.s("token").isEmpty() ? r.s("token") : r.header("token");
        if (tok.isEmpty()) tok = r.header("Authorization").replaceFirst("(?i)^bearer\\s+", "");
        for (User x : state.users.values()) if (!tok.isEmpty() && tok.equals(x.token)) return x;
        return null;
    }

    private boolean vip(User u) { return u != null && u.overTime > now(); }

    private User find(java.util.function.Predicate<User> p) {
        for (User u : state.users.values()) if (p.test(u)) return u;
        return null;
    }

    private User newUser(int mode, Req r) {
        User u = new User();
        u.uid = String.valueOf(state.nextUid++);
        u.inviter = state.deviceInvites.remove(r.s("deviceid"));   // opened from an invite link before signing in
        u.token = hex(16);
        u.loginMode = mode;
        u.created = now();
        state.users.put(u.uid, u);
        dirty = true;
        return u;
    }

    private Map<String, Object> userView(User u) {
        return m("uid", u.uid, "access_token", u.token, "formal", vip(u) ? 1 : 0, "overtime", u.overTime,
                "custom_end_time", customEnd(u), "openid", nz(u.openid), "name", nz(u.name), "face", nz(u.face),
                "gender", u.gender, "year", u.age, "mobile", nz(u.mobile), "email", nz(u.email), "login_mode", u.loginMode);
    }

    private Map<String, Object> loggedIn(User u, int mode, String how) {
        u.token = hex(16);
        u.loginMode = mode;
        dirty = true;
        BackendServer.log("login (" + how + ") uid " + u.uid);
        return userView(u);
    }

    // ---------------------------------------------------------------- accounts

    private static String mobile(Req r) throws ApiError {
        String mobile = r.need("mobile");
        if (!mobile.matches("\\+?\\d{6,15}")) throw new ApiError(400, "Invalid mobile number");
        return mobile;
    }

    private Object smsLogin(Req r) throws ApiError {
        String mobile = mobile(r);
        if (!r.has("vcode")) {
            Sms s = state.sms.get(mobile);
            long nowMs = System.currentTimeMillis();
            if (s != null && nowMs - s.sentMs < 60_000)
                throw new ApiError(429, "A code was sent already, try again in " + ((60_000 - (nowMs - s.sentMs)) / 1000 + 1) + " s");
            s = new Sms();
            s.code = String.format("%04d", rnd.nextInt(10000));
            s.sentMs = nowMs;
            state.sms.put(mobile, s);
            dirty = true;
            // No SMS is sent: the code appears only in this log line, so whoever tests phone login
            // reads it from the server log.
            BackendServer.log("SMS to " + mobile + ": your verification code is " + s.code);
            return m("mobile", mobile, "expires_in", 300);
        }
        checkCode(mobile, r.s("vcode"));
        User u = find(x -> mobile.equals(x.mobile));
        if (u == null) {
            u = newUser(MODE_PHONE, r);
            u.mobile = mobile;
            u.name = "User" + mobile.substring(mobile.length() - 4);
        }
        return loggedIn(u, MODE_PHONE, "phone " + mobile);
    }

    private void checkCode(String mobile, String code) throws ApiError {
        Sms s = state.sms.get(mobile);
        if (s == null || System.currentTimeMillis() - s.sentMs > 300_000) throw new ApiError(1001, "The code has expired, request a new one");
        if (!s.code.equals(code)) throw new ApiError(1001, "Wrong verification code");
        state.sms.remove(mobile);
        dirty = true;
    }

    private Object smsBind(Req r) throws ApiError {
        User u = user(r.s("uid"));
        String mobile = mobile(r);
        User other = find(x -> mobile.equals(x.mobile));
        if (other != null && other != u && (!nz(other.openid).isEmpty() || nz(u.openid).isEmpty() || !nz(u.mobile).isEmpty()))
            throw new ApiError(901, "This phone number is already bound to another account");
        checkCode(mobile, r.need("vcode"));
        if (other != null && other != u) {
            // a phone-only account takes over this WeChat identity; the WeChat-only user is folded into it
            other.openid = u.openid;
            if (nz(other.face).isEmpty()) other.face = u.face;
            state.users.remove(u.uid);
            u = other;
        }
        u.mobile = mobile;
        return loggedIn(u, MODE_WECHAT, "WeChat + phone " + mobile);
    }

    private static JsonObject wxInfo(Req r) throws ApiError {
        try {
            JsonObject o = JsonParser.parseString(r.need("info")).getAsJsonObject();
            for (String k : new String[]{"openid", "unionid", "uid"})
                if (o.has(k) && !o.get(k).getAsString().isEmpty()) {
                    o.addProperty("_id", o.get(k).getAsString());
                    return o;
                }
        } catch (RuntimeException ignored) {
        }
        throw new ApiError(400, "WeChat auth info has no openid");
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k) && o.get(k).isJsonPrimitive()) return o.get(k).getAsString();
        return "";
    }

    private static int genderOf(String g) {
        return g.matches("(?i)1|m|male|男") ? 1 : g.matches("(?i)2|f|female|女") ? 2 : 0;
    }

    private Object wxLogin(Req r) throws ApiError {
        JsonObject info = wxInfo(r);
        String openid = info.get("_id").getAsString();
        User u = find(x -> openid.equals(x.openid));
        if (u == null) {
            u = newUser(MODE_WECHAT, r);
            u.openid = openid;
            u.name = first(info, "name", "screen_name", "nickname");
            u.face = first(info, "iconurl", "profile_image_url", "headimgurl");
            u.gender = genderOf(first(info, "gender", "sex"));
        }
        return loggedIn(u, MODE_WECHAT, "WeChat " + openid);
    }

    private Object wxBind(Req r) throws ApiError {
        User u = user(r.s("uid"));
        String openid = wxInfo(r).get("_id").getAsString();
        User other = find(x -> openid.equals(x.openid));
        if (other != null && other != u) throw new ApiError(902, "This WeChat account is already bound to another user");
        if (!nz(u.openid).isEmpty() && !u.openid.equals(openid)) throw new ApiError(902, "This account is already bound to another WeChat account");
        u.openid = openid;
        dirty = true;
        return userView(u);
    }

    private Object emailRegister(Req r) throws ApiError {
        String name = r.need("name"), email = r.need("username").toLowerCase(), pw = r.need("password");
        if (!email.contains("@")) throw new ApiError(400, "Invalid e-mail address");
        if (pw.length() < 6) throw new ApiError(400, "The password needs at least 6 characters");
        if (find(x -> email.equals(x.email)) != null) throw new ApiError(1002, "This e-mail is already registered");
        User u = newUser(MODE_EMAIL, r);
        u.email = email;
        u.name = name;
        u.pwSalt = hex(8);
        u.pwHash = sha256(u.pwSalt + pw);
        return loggedIn(u, MODE_EMAIL, "new e-mail account " + email);
    }

    private Object emailLogin(Req r) throws ApiError {
        String email = r.need("username").toLowerCase(), pw = r.need("password");
        User u = find(x -> email.equals(x.email));
        if (u == null || u.pwHash == null || !u.pwHash.equals(sha256(u.pwSalt + pw))) throw new ApiError(1003, "Wrong e-mail or password");
        return loggedIn(u, MODE_EMAIL, "e-mail " + email);
    }

    private Object resetEmail(Req r) throws ApiError {
        String email = r.need("username").toLowerCase();
        User u = find(x -> email.equals(x.email));
        if (u == null) throw new ApiError(404, "No account uses this e-mail");
        // No mail is sent; the reset address appears only in this log line.
        BackendServer.log("MAIL to " + email + ": reset your password at " + base + "/reset?uid=" + u.uid + "&key=" + hex(8));
        return m("email", email);
    }

    private Object updateName(Req r) throws ApiError {
        User u = user(r.s("uid"));
        String name = r.s("name"), gender = r.s("gender");
        if (!name.isEmpty()) {
            if (name.length() > 30) throw new ApiError(400, "The name is too long");
            u.name = name;
        }
        if (!r.s("age").isEmpty()) {
            int age = r.i("age", 0);
            if (age < 1 || age > 120) throw new ApiError(400, "Invalid age");
            u.age = age;
        }
        if (!gender.isEmpty()) u.gender = genderOf(gender);
        dirty = true;
        return userView(u);
    }

    private Object updateFace(Req r) throws ApiError {
        User u = user(r.s("uid"));
        String part = r.files.containsKey("face") ? "face" : r.files.isEmpty() ? null : r.files.keySet().iterator().next();
        if (part == null || r.files.get(part).length == 0) throw new ApiError(400, "No image received (multipart part \"face\")");
        if (r.files.get(part).length > 5 << 20) throw new ApiError(413, "The image is larger than 5 MB");
        String fn = nz(r.fileNames.get(part)).toLowerCase();
        String file = u.uid + "_" + System.currentTimeMillis() + (fn.matches(".*\\.(png|gif|jpeg)$") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
        if (u.avatarFile != null) state.avatars.remove(u.avatarFile);
        state.avatars.put(file, Base64.getEncoder().encodeToString(r.files.get(part)));
        u.avatarFile = file;
        u.face = Catalogue.BASE + "/avatar/" + file;
        dirty = true;
        return userView(u);
    }

    /** The TV client's QR holds this URL with its session code; the phone adds rlb_id=<uid>. */
    private Object tvLogin(Req r) throws ApiError {
        User u = user(r.s("rlb_id"));
        String code = r.need("code");
        state.tvLogins.put(code, u.uid);
        dirty = true;
        BackendServer.log("TV session " + code + " logged in as uid " + u.uid);
        return m("code", code, "uid", u.uid);
    }

    byte[] avatar(String file) {
        String b = state.avatars.get(file);
        return b == null ? null : Base64.getDecoder().decode(b);
    }

    private Object logoff(Req r) throws ApiError {
        User u = user(r.s("uid"));
        state.users.remove(u.uid);
        if (u.avatarFile != null) state.avatars.remove(u.avatarFile);
        if (u.mobile != null) state.sms.remove(u.mobile);
        for (User x : state.users.values()) if (u.uid.equals(x.inviter)) x.inviter = null;
        dirty = true;
        BackendServer.log("account " + u.uid + " cancelled and deleted");
        return m();
    }

    private Object activeReport(Req r) {
        String dev = "";
        for (String k : new String[]{"deviceid", "device_id", "oaid", "androidid", "imei"}) if (dev.isEmpty()) dev = r.s(k);
        String key = (dev.isEmpty() ? "unknown-device" : dev) + "@" + (r.s("c").isEmpty() ? r.s("channel") : r.s("c"));
        int n = state.activeReports.merge(key, 1, Integer::sum);
        dirty = true;
        return m("device", key, "reports", n, "first", n == 1);
    }

    private Object pushDate(Req r) throws ApiError {
        User u = user(r.s("user_id"));
        String t = r.s("push_time"), sw = r.s("push_switch");
        if (!t.matches("([01]?\\d|2[0-3]):[0-5]?\\d") || !sw.matches("true|false")) return m("success", false);
        u.pushTime = t;
        u.pushSwitch = Boolean.parseBoolean(sw);
        dirty = true;
        return m("success", true, "push_time", t, "push_switch", u.pushSwitch);
    }

    private Object config(Req r) throws ApiError {
        String key = r.s("key").isEmpty() ? "push" : r.s("key"), value = r.s("value");
        User u = r.s("uid").isEmpty() ? null : user(r.s("uid"));
        if (u != null && !value.isEmpty()) {
            u.config.put(key, value);
            dirty = true;
        }
        String stored = u != null && u.config.containsKey(key) ? u.config.get(key) : value.isEmpty() ? "true" : value;
        return m("type", r.s("type"), "key", key, "value", stored, "push", !"false".equalsIgnoreCase(stored) && !"0".equals(stored));
    }

    /** A new code for the token; its image is served at the returned address. */
    private Object captcha(Req r) throws ApiError {
        String token = r.s("token");
        if (!token.matches("[\\w-]{1,64}")) throw new ApiError(400, "token required");
        state.captchas.put(token, String.format("%04d", rnd.nextInt(10000)));
        dirty = true;
        return m("img", base + "/captcha/" + token + "-" + hex(4) + ".png");
    }

    /** The token's last code ("token-nonce.png") drawn as seven-segment digits, or null. */
    byte[] captchaImage(String file) throws java.io.IOException {
        String code = state.captchas.get(file.replaceAll("-[0-9a-f]+\\.png$", ""));
        if (code == null) return null;
        java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(120, 46, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = im.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 46);
        g.setColor(java.awt.Color.DARK_GRAY);
        int[] digit = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};   // segments a..g as bits 0..6
        int[][] seg = {{3, 0, 12, 3}, {15, 3, 3, 16}, {15, 22, 3, 16}, {3, 38, 12, 3}, {0, 22, 3, 16}, {0, 3, 3, 16}, {3, 19, 12, 3}};
        for (int i = 0; i < code.length(); i++)
            for (int k = 0; k < 7; k++)
                if ((digit[code.charAt(i) - '0'] >> k & 1) != 0) g.fillRect(12 + 27 * i + seg[k][0], 2 + seg[k][1], seg[k][2], seg[k][3]);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private Object fcmToken(Req r) throws ApiError {
        User u = user(r.s("uid"));
        if (r.s("fcmtoken").isEmpty()) return m("success", false);
        u.fcmToken = r.s("fcmtoken");
        dirty = true;
        return m("success", true);
    }

    // ---------------------------------------------------------------- money, activation, invitations

    private Object payModel() {
        JsonObject pp = cat.d.pay_page;
        List<Object> products = new ArrayList<>(), features = new ArrayList<>(), banners = new ArrayList<>();
        for (JsonElement e : cat.d.products) {
            JsonObject p = e.getAsJsonObject();
            products.add(m("type", p.get("type"), "product_id", p.get("product_id"), "title", p.get("title"), "desc", p.get("desc"),
                    "price", p.get("price"), "corner", cat.url(p.get("corner").getAsString()), "officon", "", "offcontent", p.get("offcontent"),
                    "displayprice", p.get("originalprice"), "period", p.get("period"), "color", "#FF5A00", "isRetry", false));
        }
        for (JsonElement e : pp.getAsJsonArray("features")) {
            JsonObject f = e.getAsJsonObject();
            features.add(m("title", f.get("title"), "content", f.get("content"), "desc", f.get("content"), "icon", cat.url(f.get("image").getAsString()), "router", f.get("router")));
        }
        for (JsonElement e : pp.getAsJsonArray("banners")) banners.add(cat.resolve(e));
        // the comment-unlock offer is shown, but rate_active refuses it: rating unlocks nothing here
        return m("banners", banners, "products", products, "features", m("title", pp.get("features_title"), "list", features),
                "tips", m("title", "Rate the app", "content", "Rating does not unlock membership here", "desc", "Rate", "icon", "", "router", ""));
    }

    private Object paymentModel() {
        JsonObject pp = cat.d.pay_page;
        List<Object> products = new ArrayList<>(), icons = new ArrayList<>();
        for (JsonElement e : cat.d.products) {
            JsonObject p = e.getAsJsonObject();
            String img = cat.url(p.get("image").getAsString()), sel = cat.url(p.get("imageSelected").getAsString());
            products.add(m("productId", p.get("product_id"), "product_id", p.get("product_id"), "title", p.get("title"), "desc", p.get("desc"),
                    "price", p.get("price"), "displaycolor", "#FF5A00", "originalprice", p.get("originalprice"), "originalcolor", "#999999",
                    "offcontent", p.get("offcontent"), "offcolor", "#FF3B30", "officon", cat.url(p.get("corner").getAsString()),
                    "period", p.get("period"), "days", p.get("days"), "image", img, "imageSelected", sel, "image_selected", sel,
                    "links", cat.resolve(pp.get("links"))));
        }
        for (JsonElement e : pp.getAsJsonArray("features")) icons.add(m("image", cat.url(e.getAsJsonObject().get("image").getAsString())));
        return m("banners", cat.resolve(pp.get("banners")),
                "tips", m("tip_icon", cat.url(pp.get("tip_icon").getAsString()), "list", cat.resolve(pp.get("tips"))),
                "products", products, "features", m("title", pp.get("features_title"), "list", cat.resolve(pp.get("features"))),
                "icons", m("list", icons));
    }

    private Object wxOrder(Req r) throws ApiError {
        String pid = r.need("pid");
        JsonObject p = cat.product(pid);
        if (p == null) throw new ApiError(404, "Unknown product " + pid);
        User u = authUser(r);
        Order o = new Order();
        o.id = "SO" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(java.time.LocalDateTime.now(zone)) + String.format("%04d", rnd.nextInt(10000));
        o.pid = pid;
        o.uid = u == null ? null : u.uid;
        o.deviceid = r.s("deviceid");
        o.channel = r.s("c");
        o.created = now();
        o.fee = Math.round(p.get("price").getAsFloat() * 100);
        state.orders.put(o.id, o);
        dirty = true;
        // The app id, partner id and prepay id are made up here and were never issued by WeChat
        // Pay, so the WeChat app cannot complete this payment; the order becomes paid only through
        // markPaid.
        Map<String, Object> req = m("appid", "wx-stand-in-app", "noncestr", hex(8), "package", "Sign=WXPay",
                "partnerid", "stand-in-merchant", "prepayid", "wx" + hex(12), "timestamp", String.valueOf(now()));
        StringBuilder sign = new StringBuilder();
        for (Map.Entry<String, Object> e : req.entrySet()) sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
        req.put("sign", Catalogue.md5Hex(sign.append("key=stand-in").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)).toUpperCase());
        req.put("trade_type", "APP");
        req.put("out_trade_no", o.id);
        req.put("total_fee", o.fee);
        BackendServer.log("order " + o.id + " created: " + pid + " " + o.fee + " fen, uid " + o.uid + " (unpaid)");
        return req;
    }

    private Object payStatus(Req r) throws ApiError {
        User u = user(r.s("uid"));
        Order o = state.orders.get(r.need("orderid"));
        if (o == null) throw new ApiError(404, "Unknown order");
        if (o.uid == null) {
            o.uid = u.uid;
            dirty = true;
        } else if (!o.uid.equals(u.uid)) {
            throw new ApiError(403, "This order belongs to another user");
        }
        if (!o.paid) return m("success", false, "over_time", null, "order", o.id);
        applyOrder(o);
        return m("success", true, "over_time", u.overTime, "order", o.id);
    }

    private void applyOrder(Order o) {
        User u = optUser(o.uid);
        JsonObject p = cat.product(o.pid);
        if (o.applied || u == null || p == null) return;
        u.overTime = Math.max(now(), u.overTime) + p.get("days").getAsLong() * 86400;
        o.applied = true;
        dirty = true;
        BackendServer.log("order " + o.id + " paid: uid " + u.uid + " member until " + u.overTime);
    }

    boolean markPaid(String orderId) {
        Order o = state.orders.get(orderId);
        if (o == null) return false;
        o.paid = true;
        dirty = true;
        applyOrder(o);
        return true;
    }

    private Object activate(Req r) throws ApiError {
        User u = user(r.s("uid"));
        r.need("code");
        u.activationTries++;
        dirty = true;
        BackendServer.log("activation code refused for uid " + u.uid + " (no licence keys exist on this server)");
        return m("success", false, "uid", u.uid, "access_token", null, "over_time", u.overTime);
    }

    private Object rateActive(Req r) throws ApiError {
        User u = user(r.s("uid"));
        u.ratedAt = now();
        dirty = true;
        return m("success", false, "rated_at", u.ratedAt);   // rating is recorded; it unlocks nothing
    }

    private Object inviters(Req r) throws ApiError {
        User u = user(r.s("uid"));
        List<Object> list = new ArrayList<>();
        for (User x : state.users.values()) if (u.uid.equals(x.inviter)) list.add(m("face", nz(x.face), "name", nz(x.name)));
        return m("inviters", list);
    }

    private Object invited(Req r) throws ApiError {
        User u = r.s("uid").isEmpty() ? null : user(r.s("uid"));
        User by = state.users.get(r.need("inuid"));
        if (by == null) throw new ApiError(404, "Unknown inviter");
        if (u == null) {   // a new install, not signed in yet: the first account made on this device is credited
            String dev = r.need("deviceid");
            state.deviceInvites.putIfAbsent(dev, by.uid);
            dirty = true;
            return m("deviceid", dev, "inviter", state.deviceInvites.get(dev));
        }
        if (by == u) throw new ApiError(400, "You cannot invite yourself");
        if (u.inviter != null) throw new ApiError(409, "Already invited by " + u.inviter);
        u.inviter = by.uid;
        dirty = true;
        return m("uid", u.uid, "inviter", by.uid);
    }

    // ---------------------------------------------------------------- content

    private Map<String, Object> lessonView(Lesson l, boolean vip) {
        Catalogue.Tag tag = l.tags.isEmpty() ? null : cat.tag(l.tags.get(0));
        return m("lesson_id", l.id, "id", l.id, "lesson_title", l.title, "title", l.title, "description", l.desc, "desc", l.desc,
                "keywords", l.keywords, "image", cat.url(l.image), "calorie", l.calorie, "duration", l.duration, "duation", l.duration,
                "intensity", l.intensity, "difficulty", l.difficulty, "tag", tag == null ? "" : tag.title, "finish_user", l.finish_user,
                "clips", cat.url(l.clip), "clipsmd5", cat.md5(l.clip), "router", cat.router(l), "locked", l.locked && !vip, "trysee", l.trysee);
    }

    private List<Object> lessonViews(List<Integer> ids, boolean vip) {
        List<Object> out = new ArrayList<>();
        for (Lesson l : cat.lessons(ids)) out.add(lessonView(l, vip));
        return out;
    }

    private Lesson lessonOfDay(List<Lesson> pool) {
        return pool.get((int) (today() % pool.size()));
    }

    private boolean vipOf(Req r) { return vip(optUser(r.s("uid"))); }

    private Object workout() {
        JsonObject w = cat.d.workout;
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : w.getAsJsonArray("header_lessons")) ids.add(e.getAsInt());
        Lesson h = lessonOfDay(cat.lessons(ids));
        List<Integer> all = new ArrayList<>();
        for (JsonElement e : w.getAsJsonArray("lessons")) all.add(e.getAsInt());
        return m("header", m("lesson_clips", cat.url(h.clip), "clipsmd5", cat.md5(h.clip), "lesson_title", h.title,
                        "start_title", w.get("start_title"), "finish_title", w.get("finish_title"), "lesson_id", h.id),
                "single_course2", cat.resolve(w.get("single_course2")), "schedule2", cat.resolve(w.get("schedule2")),
                "history", cat.resolve(w.get("history")), "lessons", lessonViews(all, false));
    }

    private List<Integer> ints(JsonElement a) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray()) out.add(e.getAsInt());
        return out;
    }

    private Object discovery(Req r) {
        boolean vip = vipOf(r);
        JsonObject d = cat.d.discovery;
        List<JsonElement> cards = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("card")) cards.add(cat.resolve(e));
        if (cards.size() % 2 == 1) cards.remove(cards.size() - 1);
        List<Object> plans = new ArrayList<>(), subjects = new ArrayList<>();
        for (Plan p : cat.d.plans) plans.add(m("plan_id", p.id, "title", p.title, "desc", p.desc, "img", cat.url(p.img), "mark", cat.url(p.mark)));
        for (Catalogue.Subject s : cat.d.subjects) subjects.add(m("subject_id", s.id, "title", s.title, "img", cat.url(s.img), "mark", cat.url(s.mark)));
        Map<String, Object> out = m("banner", m("list", cat.resolve(d.get("banner"))), "icon", m("list", cat.resolve(d.get("icon"))),
                "card", m("list", cards), "plan", m("title", d.get("plan_title"), "list", plans), "subject", m("list", subjects));
        for (String k : new String[]{"recommend1", "recommend2", "recommend3"}) {
            JsonObject rec = d.getAsJsonObject(k);
            out.put(k, m("title", rec.get("title"), "list", lessonViews(ints(rec.get("lessons")), vip)));
        }
        return out;
    }

    private Lesson lessonParam(Req r) throws ApiError {
        String id = r.need("lesson_id");
        Lesson l = cat.lesson(id);
        if (l == null) throw new ApiError(404, "Unknown lesson " + id);
        return l;
    }

    private Object detail(Req r) throws ApiError {
        Lesson l = lessonParam(r);
        List<Object> ex = new ArrayList<>();
        for (Integer id : l.actions) {
            Catalogue.Action a = cat.action(id);
            if (a != null) ex.add(m("action_id", String.valueOf(a.id), "action_image", cat.url(a.image), "title", a.title, "subtitle", a.subtitle,
                    "tips", a.tips, "video", cat.url(a.video), "video_md5", cat.md5(a.video), "bgm", cat.url(a.audio), "bgm_md5", cat.md5(a.audio)));
        }
        return m("banner_lesson", m("lesson_id", String.valueOf(l.id), "lesson_name", l.title, "image", cat.url(l.image), "duration", l.duration,
                "calorie", l.calorie, "video", cat.url(l.clip), "video_md5", cat.md5(l.clip), "desc", l.desc, "locked", l.locked), "exercises", ex);
    }

    /** Player script: transition, then per action a video item (tips and a 3 s get-ready count, then a rep count or a
     *  timer), with a rest and a gap between actions. Item times are ms. */
    private Object player(Req r) throws ApiError {
        Lesson l = lessonParam(r);
        List<Catalogue.Action> acts = new ArrayList<>();
        for (Integer id : l.actions) if (cat.action(id) != null) acts.add(cat.action(id));
        Set<String> media = new java.util.LinkedHashSet<>();
        List<Object> items = new ArrayList<>();
        int totalSec = 0;
        for (Catalogue.Action a : acts) totalSec += a.seconds;
        String voice = acts.isEmpty() ? "" : acts.get(0).audio;
        items.add(m("type", "transition", "title", l.title, "subTitle", acts.isEmpty() ? "" : "First: " + acts.get(0).title,
                "countDown", 3000, "duration", 5000, "audios", List.of(m("url", cat.url(voice), "start_time", 0))));
        media.add(voice);
        long total = 5000;
        for (int i = 0; i < acts.size(); i++) {
            Catalogue.Action a = acts.get(i);
            long ms = a.seconds * 1000L;
            List<Long> beats = new ArrayList<>();
            long work = ms - 3000, step = work / Math.max(1, a.reps);
            for (long t = step; t <= work; t += step) beats.add(t);
            items.add(m("type", "video", "name", a.title, "duration", ms, "calorie", totalSec == 0 ? 0 : Math.round((float) l.calorie * a.seconds / totalSec),
                    "teActionId", String.valueOf(a.id), "video", m("url", cat.url(a.video), "md5", cat.md5(a.video)),
                    "audios", List.of(m("url", cat.url(a.audio), "start_time", 0)),
                    "widgets", List.of(m("type", "text", "start_time", 0, "duration", 3000, "tips", a.tips),
                            m("type", "count_down_time_center", "start_time", 0, "duration", 3000, "title", a.title, "count", a.reps),
                            a.subtitle.startsWith("x") ? m("type", "count_number", "start_time", 3000, "duration", work, "count_rhythm", beats)
                                    : m("type", "count_down_time", "start_time", 3000, "duration", work))));
            media.add(a.video);
            media.add(a.audio);
            total += ms;
            if (i + 1 < acts.size()) {
                Catalogue.Action next = acts.get(i + 1);
                long rest = cat.d.rest_seconds * 1000L;
                items.add(m("type", "rest", "duration", rest, "title", "Rest", "next", next.title, "imageUrl", cat.url(cat.d.rest_image),
                        "videoUrl", cat.url(next.video), "audios", List.of(m("url", cat.url(next.audio), "start_time", 0))));
                items.add(m("type", "gap", "duration", 1000));
                media.add(cat.d.rest_image);
                total += rest + 1000;
            }
        }
        media.add(cat.d.bgm);
        List<Object> res = new ArrayList<>();
        long bytes = 0;
        for (String f : media) {
            res.add(m("file", cat.url(f), "md5", cat.md5(f)));
            bytes += cat.size.getOrDefault(f, 0L);
        }
        return m("meta_info", m("bgm", cat.url(cat.d.bgm), "name", l.title, "lessonId", String.valueOf(l.id), "duration", total / 1000,
                "course_size", Math.max(1, (bytes + (1 << 20) - 1) >> 20)), "items", items, "resourcesMd5", res);
    }

    private Object tagLessons() {
        List<Object> tabs = new ArrayList<>();
        for (Catalogue.Tag t : cat.d.tags) tabs.add(m("tid", t.id, "title", t.title, "list", taggedLessons(t, false)));
        return m("lessons", tabs);
    }

    private List<Object> taggedLessons(Catalogue.Tag t, boolean vip) {
        List<Object> out = new ArrayList<>();
        for (Lesson l : cat.d.lessons) if (l.tags.contains(t.id)) out.add(lessonView(l, vip));
        return out;
    }

    private Object tag(Req r) throws ApiError {
        Catalogue.Tag t = cat.tag(r.need("tid"));
        if (t == null) throw new ApiError(404, "Unknown tag");
        return m("tid", t.id, "title", t.title, "list", taggedLessons(t, vipOf(r)));
    }

    private Object actions() {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Catalogue.Action a : cat.d.actions)
            groups.computeIfAbsent(a.group, k -> new ArrayList<>()).add(m("action_id", a.id, "action_title", a.title, "image", cat.url(a.image),
                    "tips", a.tips, "file", cat.url(a.video), "md5", cat.md5(a.video), "comment", a.comment));
        List<Object> tabs = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : groups.entrySet()) tabs.add(m("title", e.getKey(), "list", e.getValue()));
        return m("actions", tabs);
    }

    private Object instruction() {
        List<Object> cls = new ArrayList<>();
        for (Catalogue.LessonClass c : cat.d.classes)
            cls.add(m("class_title", c.title, "class_id", c.id, "ui_type", c.ui_type, "router", "/app/lessonmore?lesson_more_id=" + c.id,
                    "lessons", lessonViews(c.lessons, false)));
        return m("banners", cat.resolve(cat.d.instruction_banners), "classification", cls);
    }

    private Object lessonClass(Req r) throws ApiError {
        Catalogue.LessonClass c = cat.lessonClass(r.need("class_id"));
        if (c == null) throw new ApiError(404, "Unknown lesson group");
        return m("class_title", c.title, "class_id", c.id, "custom", cat.resolve(c.custom), "list", lessonViews(c.lessons, false));
    }

    private Object subjectList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Catalogue.Subject s : cat.d.subjects)
            out.add(m("subject_id", s.id, "title", s.title, "img", cat.url(s.img), "mark", cat.url(s.mark), "count", s.lessons.size()));
        return out;
    }

    private Object subject(Req r) throws ApiError {
        Catalogue.Subject s = cat.subject(r.need("sid"));
        if (s == null) throw new ApiError(404, "Unknown subject");
        return m("subject_id", s.id, "title", s.title, "img", cat.url(s.img), "list", lessonViews(s.lessons, vipOf(r)));
    }

    private Object adConfig() {
        return cat.d.ad_slots;   // one placement per slot; the ad SDK stand-ins fill none of them
    }

    private Object dialog(Req r) throws ApiError {
        if (r.has("event")) {
            for (JsonElement e : cat.d.screens)
                if (e.getAsJsonObject().get("event").getAsString().equals(r.s("event"))) return cat.resolve(e);
            throw new ApiError(404, "No screen for event " + r.s("event"));
        }
        User u = optUser(r.s("uid"));
        boolean vip = vip(u), renew = vip && u.overTime - now() < cat.d.renew_days * 86400L, all = r.i("debug", 0) != 0;
        List<Object> list = new ArrayList<>();
        for (JsonElement e : cat.d.marketing) {
            String aud = e.getAsJsonObject().get("audience").getAsString();
            if (all || ("free".equals(aud) && !vip) || ("renew".equals(aud) && renew)) list.add(cat.resolve(e));
        }
        return m("dialog", m("list", list));
    }

    // ---------------------------------------------------------------- schedules and plans

    private Quiz readQuiz(Req r) throws ApiError {
        Quiz q = new Quiz();
        q.gender = r.i("gender", 0);
        q.age = r.i("age", 0);
        q.tw = r.i("tw", -1);
        q.cw = r.i("cw", -1);
        q.fre = r.i("fre", 0);
        q.ft = r.i("ft", 0);
        q.g = r.i("g", 0);
        if (q.gender < 1 || q.gender > 2) throw new ApiError(400, "gender must be 1 or 2");
        if (q.age < 5 || q.age > 100) throw new ApiError(400, "age must be 5-100");
        if (q.ft < 1 || q.ft > 5 || q.fre < 1 || q.fre > 4 || q.g < 1 || q.g > 4) throw new ApiError(400, "ft must be 1-5, fre 1-4, g 1-4");
        if (q.cw > 0 && q.tw > q.cw) throw new ApiError(400, "The target weight is above the current weight");
        return q;
    }

    private long customEnd(User u) {
        return u.quiz == null || u.customStart == 0 ? 0 : dayStart(u.customStart + cat.d.custom_plan.days);
    }

    /** The month plan from the questionnaire: frequency sets training days per week, level and age cap the intensity, the goal orders the lessons. */
    private Map<String, Object> customSchedule(Quiz q, long startDay, User u, long endTime) {
        int perWeek = new int[]{3, 3, 4, 6, 3}[q.fre];
        int loss = q.g == 1 && q.cw > 0 && q.tw > 0 ? q.cw - q.tw : 0;
        if (loss > 5) perWeek = Math.min(perWeek + 1, 6);
        int maxIntensity = q.ft <= 2 ? 1 : q.ft == 3 ? 2 : 3;
        if (q.age >= 55) {
            perWeek = Math.min(perWeek, 4);
            maxIntensity = Math.min(maxIntensity, 2);
        }
        List<Lesson> pool = new ArrayList<>();
        for (Lesson l : cat.d.lessons) if (l.intensity <= maxIntensity) pool.add(l);
        if (pool.isEmpty()) pool.addAll(cat.d.lessons);
        Comparator<Lesson> byGoal = Comparator.comparing(l -> !l.goals.contains(q.g));
        pool.sort(byGoal.thenComparing(l -> q.g == 1 ? -l.calorie : l.id));
        List<Integer> days = new ArrayList<>();
        int k = 0, kcal = 0;
        for (int d = 0; d < cat.d.custom_plan.days; d++) {
            int w = d % 7;
            boolean train = ((w + 1) * perWeek + 6) / 7 > (w * perWeek + 6) / 7;
            Lesson l = train ? pool.get(k++ % pool.size()) : null;
            days.add(l == null ? 0 : l.id);
            kcal += l == null ? 0 : l.calorie;
        }
        double factor = q.cw > 0 ? q.cw / 70.0 : q.gender == 2 ? 0.85 : 1.0;
        String content = String.format("%d training days in %d days at level %d, about %d kcal in total%s", k, cat.d.custom_plan.days, q.ft,
                Math.round(kcal * factor), loss > 0 ? String.format(", aiming for %d kg (now %d kg)", q.tw, q.cw) : "");
        return m("plan_id", CUSTOM_PID, "image2", cat.url(cat.d.custom_plan.image), "title", cat.d.custom_plan.titles.get(String.valueOf(q.g)),
                "content", content, "custom_end_time", endTime, "lessons", dayLessons(days, startDay, u, vip(u)));
    }

    private List<Object> dayLessons(List<Integer> ids, long startDay, User u, boolean vip) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            LocalDate date = LocalDate.ofEpochDay(startDay + i);
            long t = dayStart(startDay + i);
            Lesson l = cat.lesson(ids.get(i));
            Map<String, Object> v;
            if (l == null) {
                v = m("lesson_id", 0, "lesson_title", "Rest day", "title", "Rest day", "image", cat.url(cat.d.rest_image), "duration", 0, "calorie", 0,
                        "router", "", "locked", false, "trysee", false, "lesson_status", 2,
                        "tip", m("content", cat.d.custom_plan.rest_tip, "router", ""));
            } else {
                v = lessonView(l, vip);
                v.put("lesson_status", u != null && u.done.contains(date + "|" + l.id) ? 1 : 0);
                v.put("tip", m("content", "Day " + (i + 1) + ": " + l.title + ", about " + (l.duration + 59) / 60 + " min", "router", cat.router(l)));
            }
            v.put("plan_date", date.toString());
            v.put("plan_time", t);
            out.add(v);
        }
        return out;
    }

    private Object uploadPrivateInfo(Req r) throws ApiError {
        Quiz q = readQuiz(r);
        User u = r.s("uid").isEmpty() ? newUser(MODE_ANON, r) : user(r.s("uid"));
        u.quiz = q;
        u.customStart = today();
        if (u.age == 0) u.age = q.age;
        if (u.gender == 0) u.gender = q.gender;
        dirty = true;
        return userView(u);
    }

    private Object schedules(Req r) throws ApiError {
        List<Object> out = new ArrayList<>();
        if (r.s("uid").isEmpty()) return out;
        User u = user(r.s("uid"));
        String pid = r.s("pid");
        boolean vip = vip(u);
        if (u.quiz != null && u.customStart > 0 && (pid.isEmpty() || pid.equals(CUSTOM_PID)))
            out.add(customSchedule(u.quiz, u.customStart, u, customEnd(u)));
        for (Map.Entry<String, Long> e : u.hotPlans.entrySet()) {
            Plan p = cat.plan(e.getKey());
            if (p == null || !(pid.isEmpty() || pid.equals(p.id))) continue;
            out.add(m("plan_id", p.id, "image2", cat.url(p.img), "title", p.title, "content", p.desc,
                    "custom_end_time", dayStart(e.getValue() + p.days.size()), "lessons", dayLessons(p.days, e.getValue(), u, vip)));
        }
        return out;
    }

    private Plan planParam(Req r) throws ApiError {
        Plan p = cat.plan(r.need("pid"));
        if (p == null) throw new ApiError(404, "Unknown plan " + r.s("pid"));
        return p;
    }

    private Object hotPlan(Req r) throws ApiError {
        User u = user(r.s("uid"));
        Plan p = planParam(r);
        if (u.hotPlans.containsKey(p.id)) throw new ApiError(9001, "This plan is already in your schedules");
        if (p.vip && !vip(u)) throw new ApiError(9002, "This plan is for members only");
        if (u.hotPlans.size() >= cat.d.max_hot_plans) throw new ApiError(9002, "You can follow at most " + cat.d.max_hot_plans + " plans at a time");
        u.hotPlans.put(p.id, today());
        dirty = true;
        return m("plan_id", p.id, "start_date", todayStr());
    }

    private Object plan(Req r) throws ApiError {
        Plan p = planParam(r);
        User u = optUser(r.s("uid"));
        Long start = u == null ? null : u.hotPlans.get(p.id);
        int training = 0, kcal = 0;
        for (Lesson l : cat.lessons(p.days)) {
            training++;
            kcal += l.calorie;
        }
        return m("plan_id", p.id, "img", cat.url(p.img), "title", p.title, "desc", p.desc, "vip", p.vip, "added", start != null,
                "days", p.days.size(), "training_days", training, "calorie", kcal,
                "lessons", dayLessons(p.days, start == null ? today() : start, start == null ? null : u, vip(u)));
    }

    private Object planList(Req r) {
        User u = optUser(r.s("uid"));
        List<Object> out = new ArrayList<>();
        for (Plan p : cat.d.plans)
            out.add(m("plan_id", p.id, "title", p.title, "desc", p.desc, "img", cat.url(p.img), "mark", cat.url(p.mark), "vip", p.vip,
                    "added", u != null && u.hotPlans.containsKey(p.id)));
        return out;
    }

    private Object deleteSchedule(Req r) throws ApiError {
        User u = user(r.s("uid"));
        String pid = r.need("pid");
        if (CUSTOM_PID.equals(pid) && u.quiz != null) {
            u.quiz = null;
            u.customStart = 0;
        } else if (u.hotPlans.remove(pid) == null) {
            throw new ApiError(404, "No schedule " + pid + " to delete");
        }
        dirty = true;
        return m("status", 1, "msg", "deleted", "data", m("plan_id", pid));
    }

    // ---------------------------------------------------------------- favourites, history, totals

    private Map<String, Object> row(Lesson l, long ts, boolean vip) {
        return m("lesson_id", String.valueOf(l.id), "image", cat.url(l.image), "title", l.title, "lesson_title", l.title, "clips", cat.url(l.clip),
                "duration", l.duration, "calorie", l.calorie, "router", cat.router(l), "locked", l.locked && !vip, "u_timestamp", ts);
    }

    private List<Object> rows(Map<String, Long> stamps, boolean vip) {
        List<Map.Entry<String, Long>> es = new ArrayList<>(stamps.entrySet());
        es.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : es) {
            Lesson l = cat.lesson(e.getKey());
            if (l != null) out.add(row(l, e.getValue(), vip));
        }
        return out;
    }

    private Object online(Req r) throws ApiError {
        User u = user(r.s("uid"));
        Map<String, Long> hist = new LinkedHashMap<>();
        for (Map.Entry<String, Hist> e : u.hist.entrySet()) hist.put(e.getKey(), e.getValue().ts);
        return m("training", m("duration", u.trainDuration, "days", u.trainDays.size(), "calorie", u.trainCalorie, "cday", u.trainDays.contains(todayStr())),
                "collection", rows(u.favs, vip(u)), "history", rows(hist, vip(u)));
    }

    private static final Set<String> DEL = new HashSet<>(List.of("del", "delete", "remove", "cancel"));
    private static final Set<String> CLEAN = new HashSet<>(List.of("clean", "clear", ""));

    private Object collect(Req r) throws ApiError {
        User u = user(r.s("uid"));
        String ac = r.s("ac").toLowerCase();
        if (!r.has("lesson_id")) {
            if (!CLEAN.contains(ac) && !DEL.contains(ac)) throw new ApiError(400, "lesson_id is missing");
            int n = u.favs.size();
            u.favs.clear();
            dirty = true;
            return m("status", 1, "cleared", n);
        }
        Lesson l = lessonParam(r);
        String id = String.valueOf(l.id);
        if ("add".equals(ac)) {
            u.favs.remove(id);
            u.favs.put(id, now());
            dirty = true;
            return m("status", 1, "collect", row(l, now(), vip(u)));
        }
        if (DEL.contains(ac)) {
            Long ts = u.favs.remove(id);
            if (ts == null) throw new ApiError(404, "This lesson is not in your favourites");
            dirty = true;
            return m("status", 1, "collect", row(l, ts, vip(u)));
        }
        throw new ApiError(400, "ac must be add, del or clean");
    }

    private Object history(Req r) throws ApiError {
        User u = user(r.s("uid"));
        String ac = r.s("ac").toLowerCase();
        if (!r.has("lesson_id")) {
            if (!CLEAN.contains(ac) && !DEL.contains(ac)) throw new ApiError(400, "lesson_id is missing");
            int n = u.hist.size();
            u.hist.clear();
            dirty = true;
            return m("status", 1, "cleared", n);
        }
        Lesson l = lessonParam(r);
        String id = String.valueOf(l.id);
        if (DEL.contains(ac)) {
            Hist h = u.hist.remove(id);
            if (h == null) throw new ApiError(404, "This lesson is not in your history");
            dirty = true;
            return m("status", 1, "history", row(l, h.ts, vip(u)));
        }
        if (!"add".equals(ac)) throw new ApiError(400, "ac must be add, del or clean");
        int progress = r.i("progress", 0);
        Hist h = u.hist.remove(id);
        if (h == null) h = new Hist();
        h.ts = now();
        h.progress = Math.max(h.progress, Math.min(progress, 100));
        h.plays++;
        boolean completed = progress >= 100;
        if (completed) {
            h.completions++;
            u.trainDuration += l.duration;
            u.trainCalorie += l.calorie;
            u.trainDays.add(todayStr());
            u.done.add(todayStr() + "|" + l.id);
        }
        u.hist.put(id, h);
        dirty = true;
        Map<String, Object> row = row(l, h.ts, vip(u));
        row.put("progress", h.progress);
        row.put("completed", completed);
        return m("status", 1, "history", row);
    }
}
