// Stand-in for the app's HTTP API server, which is not available: api.php / api2.php (one `act`
// per operation), snfindmac.php, the xawl.php, /html/... and share pages, the files it hands out
// (firmware, banners, watch faces, avatars), crash uploads, and WeChat's two OAuth calls as the
// sign-in stand-in. Plain JDK (com.sun.net.httpserver) on loopback; it keeps its state in memory
// (see State) and computes every reply from it. Uploaded files go to a data folder. As the app's
// server does, it keeps the XMPP accounts in step: a new password and the userService plugin's
// delete go to prosody's admin console (stubs/prosody; address: heydo.xmpp.console).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import apiserver.State.Account;
import apiserver.State.Record;

public final class ApiServer {
    // file name, version, text; entries 1..3 of app_start (S1, C1, S1S, as FirmwareUpdater reads them);
    // one release after the cups' own (cup.VirtualCup)
    private static final String[][] FIRMWARE = {
            {"fw_s1.bin", "HS1-TV00042", "S1 firmware 00042"},
            {"fw_c1.bin", "HC1-V00042", "C1 firmware 00042"},
            {"fw_s1s.bin", "HS1S-V00042", "S1S firmware 00042"}};
    /** The XMPP domain of prosody's accounts (XmppManager.getServerName()). */
    private static final String XMPP_DOMAIN = "www.server.example";
    private static final Color[] COLOURS = {
            new Color(0xE53935), new Color(0x43A047), new Color(0x1E88E5), new Color(0xFDD835), new Color(0x8E24AA)};

    private record Part(String filename, byte[] data) {
    }

    private final State st = new State();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Path dataDir;
    private final HttpServer http;
    private final ExecutorService executor;
    private int uploads;

    private ApiServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir != null ? Files.createDirectories(dataDir) : Files.createTempDirectory("apiserver");
        makeFiles();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on a loopback port (0: any free one), uploads going to a new temp folder. */
    public static ApiServer start(int port) throws IOException {
        return start(port, null);
    }

    public static ApiServer start(int port, Path dataDir) throws IOException {
        return new ApiServer(port, dataDir);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Path getDataDir() {
        return dataDir;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last code act_sendmsg made for this phone (as the app sent it), or null. */
    public String lastSmsCode(String phone) {
        synchronized (st) {
            return st.smsCodes.get(phone);
        }
    }

    /** Start command: port (default 8080), then an optional data folder. Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[apiserver] listening on 127.0.0.1:" + s.getPort() + ", data folder " + s.getDataDir());
        System.out.println(s.getPort());
        Thread.currentThread().join();
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, Part> parts = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type, p, parts);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + getPort());

            Object reply = null;
            synchronized (st) {
                if (path.endsWith("/api.php") || path.endsWith("/api2.php")) reply = api(p, parts, base);
                else if (path.endsWith("/snfindmac.php")) reply = snFindMac(p);
                else if (path.endsWith("/sns/oauth2/access_token")) reply = wxAccessToken(p);
                else if (path.endsWith("/sns/userinfo")) reply = wxUserInfo(p, base);
            }
            if (reply != null) {
                sendJson(ex, reply);
            } else if (path.endsWith("/plugins/userService/userservice") && "delete".equals(p.get("type"))) {
                boolean deleted = xmppUser("delete", p.getOrDefault("username", "")).startsWith("OK");
                String xml = deleted ? "<result>ok</result>" : "<error>UserNotFoundException</error>";
                send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && file(path.substring(7)) != null) {
                String name = path.substring(7);
                send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", file(name));
            } else {
                String title = pageTitle(path, ex.getRequestURI().getRawQuery(), p);
                if (title != null) {
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                            + "<body><h1>" + title + "</h1><p>Heydo: " + title + " (stand-in page)</p></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form/query text; lenient: the app's ApiRequest sends values without URL-encoding them. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
                i++;
            } else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                b.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
                i += Character.charCount(cp);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, Part> parts) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < next) {
                String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = headerAttr(headers, "name"), filename = headerAttr(headers, "filename");
                if (name != null && filename != null) parts.put(name, new Part(filename, data));
                else if (name != null) p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- api.php / api2.php

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("result", "success");
        m.putAll(Json.obj(kv));
        return m;
    }

    private static Map<String, Object> fail(String info, Object... kv) {
        Map<String, Object> m = Json.obj("result", "fail", "info", info);
        m.putAll(Json.obj(kv));
        return m;
    }

    private Object api(Map<String, String> p, Map<String, Part> parts, String base) {
        String act = p.getOrDefault("act", "");
        switch (act) {
            case "act_isreg": return isReg(p);
            case "act_sendmsg": return sendMsg(p);
            case "act_register1":
            case "act_register": return register(p);
            case "act_register2": return registerWechat(p);
            case "act_login": return login(p);
            case "act_password": return password(p);
            case "act_bind": return bind(p);
            case "save_deviceinfo": return saveDeviceInfo(p);
            case "qrcode_save": return qrcodeSave(p);
            case "qrcode_get": return qrcodeGet(p);
            case "act_water_goal": return waterGoal(p);
            case "upinfo": return upinfo(p);
            case "daily_drink": return dailyDrink(p);
            case "weekly_drink": return weeklyDrink(p);
            case "monthly_drink": return monthlyDrink(p);
            case "get_ranking": return ranking(p);
            case "userinfo_get": return userinfoGet(p);
            case "act_water_sort": return waterSort(p);
            case "act_drink_list": return drinkList(p);
            case "userinfo": return friendsTotals(p);
            case "act_drink_habit2": return drinkHabit(p);
            case "add_friend": return addFriend(p);
            case "del_friend": return delFriend(p);
            case "userlist": return userList(p);
            case "nearby": return nearby(p);
            case "act_myzan_list": return likes(p);
            case "app_start": return appStart(base);
            case "new_pics": return newPics(base);
            case "act_clockdial": return clockDial(base);
            case "error_log2": return errorLog(parts);
            default: return fail("unknown act");
        }
    }

    // -- accounts

    private Object isReg(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (mobile.isEmpty()) return fail("手机号为空");
        return ok("msg", Json.obj("is_reg", phoneAccount(mobile) != null ? "1" : "0"));
    }

    private Account phoneAccount(String phone) {
        for (Account a : st.accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private Object sendMsg(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (mobile.isEmpty()) return fail("手机号为空");
        String code = String.format("%06d", random.nextInt(1_000_000));
        st.smsCodes.put(mobile, code);
        System.out.println("[apiserver] SMS to " + mobile + ": your Heydo verification code is " + code);
        return ok("info", "验证码已发送", "msg", "");
    }

    /** null when code is the one sent to phone; else the text the app compares with. */
    private String codeError(String phone, String code) {
        String sent = st.smsCodes.get(phone);
        if (sent != null && sent.equals(code)) return null;
        if (sent == null || st.smsCodes.containsValue(code)) return "电话号码和验证码不匹配";
        return "验证码错误";
    }

    private Object register(Map<String, String> p) {
        String name = State.bare(p.get("username")), pass = p.getOrDefault("password", "");
        String phone = p.getOrDefault("mobile_phone", ""), code = p.getOrDefault("code", "");
        if (name.isEmpty() || pass.isEmpty() || phone.isEmpty()) return fail("参数不全");
        String err = codeError(phone, code);
        if (err != null) return fail(err);
        if (phoneAccount(phone) != null) return fail("该手机号已注册");
        if (st.accounts.containsKey(name)) return fail("用户名已存在");
        Account a = new Account(name);
        a.password = pass;
        a.phone = phone;
        st.accounts.put(name, a);
        st.smsCodes.remove(phone);
        return ok("info", "注册成功", "msg", name);
    }

    private Object registerWechat(Map<String, String> p) {
        String openid = p.getOrDefault("openid", ""), unionid = p.getOrDefault("unionid", "");
        if (openid.isEmpty() && unionid.isEmpty()) return fail("openid为空");
        Account a = st.byWechat(openid, unionid);
        if (a != null) return ok("info", Json.obj("user_name", a.name, "pass", a.password), "msg", "");
        String name = State.bare(p.get("username")), pass = p.getOrDefault("password", "");
        if (name.isEmpty() || pass.isEmpty()) return fail("参数不全");
        if (st.accounts.containsKey(name)) return fail("用户名已存在");
        a = new Account(name);
        a.password = pass;
        setWechat(a, p);
        st.accounts.put(name, a);
        return ok("info", "微信用户注册成功", "msg", name);
    }

    private static void setWechat(Account a, Map<String, String> p) {
        a.openid = p.getOrDefault("openid", "");
        a.unionid = p.getOrDefault("unionid", "");
        a.nickname = p.get("nickname");
        a.city = p.get("city");
        a.headimgurl = p.get("headimgurl");
    }

    private Object login(Map<String, String> p) {
        Account a = st.byLogin(p.get("username"));
        if (a == null || !a.password.equals(p.get("password"))) {
            return fail("用户名或密码错误", "msg", "用户名或密码错误");
        }
        String token = hex(16);
        st.tokens.put(token, a.name);
        setPosition(a, p);
        boolean bound = a.openid != null && !a.openid.isEmpty() || a.unionid != null && !a.unionid.isEmpty();
        return ok("msg", token, "username", a.name, "is_bind", bound ? 1 : 0,
                "device", a.deviceInfo != null ? a.deviceInfo : "0", "info", "登录成功");
    }

    private Object password(Map<String, String> p) {
        String phone = p.getOrDefault("mobile_phone", ""), code = p.getOrDefault("code", "");
        String newPass = p.getOrDefault("new_password", "");
        // ActivityForgetPwd asks the code for "#<cc><number>" but sends the bare number here
        String key = phone;
        if (!st.smsCodes.containsKey(phone)) {
            List<String> keys = new ArrayList<>();
            for (String k : st.smsCodes.keySet()) if (State.phoneMatches(k, phone)) keys.add(k);
            if (keys.size() == 1) key = keys.get(0);
        }
        String err = codeError(key, code);
        if (err != null) return fail(err, "msg", "");
        Account a = phoneAccount(key);
        if (a == null) return fail("该手机号未注册", "msg", "");
        if (newPass.isEmpty()) return fail("新密码为空", "msg", "");
        String xmpp = xmppUser("password", a.name, newPass);
        if (!xmpp.startsWith("OK")) return fail(xmpp, "msg", "");
        a.password = newPass;
        st.smsCodes.remove(key);
        return ok("info", "密码修改成功", "msg", a.name);
    }

    private Object bind(Map<String, String> p) {
        Account a = st.byLogin(p.get("username"));
        if (a == null || !a.password.equals(p.get("password"))) return fail("用户名或密码错误", "msg", "");
        String openid = p.getOrDefault("openid", ""), unionid = p.getOrDefault("unionid", "");
        if (openid.isEmpty() && unionid.isEmpty()) return fail("openid为空", "msg", "");
        Account other = st.byWechat(openid, unionid);
        if (other != null && other != a) return fail("已经绑定", "msg", other.name);
        if (a.openid != null && !a.openid.isEmpty() && !a.openid.equals(openid)) {
            return fail("该账号已绑定其他微信", "msg", a.name);
        }
        setWechat(a, p);
        return ok("info", "绑定成功", "msg", a.name);
    }

    // -- cups and goals

    private Object saveDeviceInfo(Map<String, String> p) {
        Account a = st.byName(p.get("username"));
        if (a == null) return fail("用户不存在");
        String info = p.getOrDefault("deviceinfo", "");
        try {
            if (!(Json.parse(info) instanceof Map)) return fail("deviceinfo不是JSON对象");
        } catch (RuntimeException e) {
            return fail("deviceinfo不是JSON对象");
        }
        a.deviceInfo = info;
        return ok("info", "保存成功", "msg", "");
    }

    private Object qrcodeSave(Map<String, String> p) {
        Account a = st.byName(p.get("username"));
        if (a == null) return fail("用户不存在");
        String q = p.getOrDefault("qrcode", "");
        if (q.isEmpty() || q.equals("0")) return fail("qrcode为空");
        String mac = normalMac(q);
        a.cups.put(mac, parseInt(p.get("ertong"), 0));
        st.snToMac.put(q, mac);
        return ok("info", "保存成功", "msg", mac);
    }

    /** The cup saved last, as the app stores a MAC: "AA:BB:CC:DD:EE:FF". */
    private Object qrcodeGet(Map<String, String> p) {
        Account a = st.byToken(p.get("token"));
        if (a == null) return fail("token无效");
        String mac = null;
        for (String m : a.cups.keySet()) mac = m;
        if (mac == null) return fail("未绑定水杯");
        return ok("info", mac.replaceAll("(..)(?!$)", "$1:"), "msg", "");
    }

    private Object waterGoal(Map<String, String> p) {
        Account a = st.byToken(p.get("token"));
        if (a == null) return fail("token无效");
        int goal = parseInt(p.get("water_goal"), -1);
        if (goal <= 0) return fail("water_goal无效");
        a.waterGoal = goal;
        return ok("info", "保存成功", "msg", goal);
    }

    // -- drink records and what is computed from them

    @SuppressWarnings("unchecked")
    private Object upinfo(Map<String, String> p) {
        Map<String, Object> data;
        try {
            data = (Map<String, Object>) Json.parse(p.getOrDefault("data", ""));
        } catch (RuntimeException e) {
            return fail("data不是JSON对象", "msg", Json.obj());
        }
        Account a = st.byName(String.valueOf(data.get("user")));
        if (a == null) return fail("用户不存在", "msg", Json.obj());
        List<Object> rows = data.get("data") instanceof List ? (List<Object>) data.get("data") : List.of();
        long start = Json.toLong(data.get("drink_local_start_db_id"), -1);
        long minId = Long.MAX_VALUE, maxId = Long.MIN_VALUE;
        int added = 0;
        for (Object o : rows) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> row = (Map<String, Object>) o;
            long id = Json.toLong(row.get("_id"), -1);
            if (id >= 0) {
                minId = Math.min(minId, id);
                maxId = Math.max(maxId, id);
            }
            Record r = new Record();
            r.time = Json.toLong(row.get("drink_time"), 0);
            r.water = (int) Json.toLong(row.get("drink_water"), 0);
            r.ppm = (int) Json.toLong(row.get("drink_ppm"), 0);
            r.temperature = (int) Json.toLong(row.get("drink_temperature"), 0);
            r.ertong = (int) Json.toLong(row.get("ertong"), 0);
            r.mac = row.get("mac") == null ? "" : String.valueOf(row.get("mac"));
            if (r.time <= 0) continue;
            // an upload may repeat rows (the app sends overlapping batches); one drink is stored once
            if (a.recordKeys.add(r.mac + "|" + r.time + "|" + r.water + "|" + r.ppm)) {
                a.records.add(r);
                added++;
            }
        }
        if (maxId == Long.MIN_VALUE) return fail("没有记录", "msg", Json.obj());
        if (start < 0) start = minId;
        // DrinkRecordSync.markRecordsUpdated marks _id start .. start+count, both ends included
        return ok("msg", Json.obj("local_db_start_id", start, "total_records_count", maxId - start),
                "info", "收到" + rows.size() + "条, 新增" + added + "条");
    }

    private static LocalDate date(String s) {
        try {
            String[] f = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(f[0]), f.length > 1 ? Integer.parseInt(f[1]) : 1,
                    f.length > 2 ? Integer.parseInt(f[2]) : 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** From day to the Sunday after (or the year's end): the weeks weekly_drink lists. */
    private static LocalDate weekEnd(LocalDate d) {
        LocalDate sunday = d.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
        LocalDate yearEnd = LocalDate.of(d.getYear(), 12, 31);
        return sunday.isAfter(yearEnd) ? yearEnd : sunday;
    }

    private Object dailyDrink(Map<String, String> p) {
        Account a = st.byName(p.get("username"));
        LocalDate first = date(p.getOrDefault("time", ""));
        if (a == null) return fail("用户不存在");
        if (first == null) return fail("time无效");
        List<Object> log = new ArrayList<>();
        LocalDate today = st.today();
        for (LocalDate d = first; d.getMonth() == first.getMonth() && !d.isAfter(today); d = d.plusDays(1)) {
            log.add(Json.obj("yinshuiliang", st.total(a, d, d), "date", d.toString()));
        }
        return ok("msg", Json.obj("water_log", log, "water_goal", a.waterGoal));
    }

    private Object weeklyDrink(Map<String, String> p) {
        Account a = st.byName(p.get("username"));
        int year = parseInt(p.get("time"), -1);
        if (a == null) return fail("用户不存在");
        if (year < 1) return fail("time无效");
        List<Object> log = new ArrayList<>();
        LocalDate today = st.today();
        for (LocalDate d = LocalDate.of(year, 1, 1); d.getYear() == year && !d.isAfter(today); ) {
            LocalDate end = weekEnd(d);
            log.add(Json.obj("yinshuiliang", st.total(a, d, end), "date",
                    d.getMonthValue() + "." + d.getDayOfMonth() + "-" + end.getMonthValue() + "." + end.getDayOfMonth()));
            d = end.plusDays(1);
        }
        return ok("msg", Json.obj("water_log", log, "water_goal", a.waterGoal));
    }

    private Object monthlyDrink(Map<String, String> p) {
        Account a = st.byName(p.get("username"));
        int year = parseInt(p.get("time"), -1);
        if (a == null) return fail("用户不存在");
        if (year < 1) return fail("time无效");
        List<Object> log = new ArrayList<>();
        LocalDate today = st.today();
        for (LocalDate d = LocalDate.of(year, 1, 1); d.getYear() == year && !d.isAfter(today); d = d.plusMonths(1)) {
            log.add(Json.obj("yinshuiliang", st.total(a, d, d.plusMonths(1).minusDays(1)),
                    "date", String.format("%d-%02d", year, d.getMonthValue())));
        }
        return ok("msg", Json.obj("water_log", log, "water_goal", a.waterGoal));
    }

    private Object ranking(Map<String, String> p) {
        Account a = st.byName(p.get("username"));
        LocalDate from = date(p.getOrDefault("time", ""));
        if (a == null) return fail("用户不存在");
        if (from == null) return fail("time无效");
        String type = p.getOrDefault("type", "day");
        LocalDate to = from;
        if (type.equals("week")) {
            to = weekEnd(from);
        } else if (type.equals("month")) {
            from = from.withDayOfMonth(1);
            to = from.plusMonths(1).minusDays(1);
        }
        return ok("msg", Json.obj("rangking", st.rank(a, from, to), "water_goal", a.waterGoal,
                "yinshuiliang", st.total(a, from, to)));
    }

    private Object userinfoGet(Map<String, String> p) {
        Account a = st.byName(p.get("user_name"));
        if (a == null) return fail("用户不存在");
        String date = p.getOrDefault("date", "day");
        LocalDate today = st.today();
        List<Object> log = new ArrayList<>();
        if (date.equals("day")) {
            // day: each record of today, values as JSON strings (ActivityDrinkData casts them)
            for (Record r : a.records) {
                if (st.day(r).equals(today)) {
                    log.add(Json.obj("yinshuiliang", "" + r.water, "shuizhi", "" + r.ppm, "time", "" + r.time));
                }
            }
            return ok("msg", Json.obj("water_log", log));
        }
        // month: days 1..today of this month; year: months 1..now of this year
        boolean month = date.equals("month");
        List<Object> ppm = new ArrayList<>();
        LocalDate d = month ? today.withDayOfMonth(1) : today.withDayOfYear(1);
        while (!d.isAfter(today)) {
            LocalDate end = month ? d : d.plusMonths(1).minusDays(1);
            log.add(Json.obj("yinshuiliang", st.total(a, d, end)));
            ppm.add(st.avgPpm(a, d, end));
            d = end.plusDays(1);
        }
        return ok("msg", Json.obj("water_log", log, "ppm_pingjunzhi", ppm));
    }

    private Object waterSort(Map<String, String> p) {
        Account a = st.byName(p.get("username"));
        if (a == null) return fail("用户不存在");
        return ok("info", Json.obj("total_water", st.total(a, null, null),
                "total_login", st.dailyTotals(a).size(), "waterhabit", st.habit(a)));
    }

    private Object drinkList(Map<String, String> p) {
        Account a = st.byName(p.get("username"));
        LocalDate first = date(p.getOrDefault("time1", ""));
        if (a == null) return fail("用户不存在");
        if (first == null) return fail("time1无效");
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = first.plusDays(i);
            days.add(Json.obj("yinshuiliang", st.total(a, d, d), "date", d.toString()));
        }
        return ok("info", days);
    }

    private Object friendsTotals(Map<String, String> p) {
        Account a = st.byName(p.get("username"));
        if (a == null) return fail("用户不存在", "msg", Json.obj());
        LocalDate today = st.today();
        LocalDate from = switch (p.getOrDefault("date", "all")) {
            case "day" -> today;
            case "week" -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            case "month" -> today.withDayOfMonth(1);
            default -> null;   // "all", the only value the app sends
        };
        LocalDate to = from == null ? null : today;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Account b : st.circle(a)) list.add(Json.obj("user_name", b.name, "sum_yinshuiliang", st.total(b, from, to)));
        list.sort((x, y) -> Integer.compare((Integer) y.get("sum_yinshuiliang"), (Integer) x.get("sum_yinshuiliang")));
        return ok("msg", Json.obj("friends", list));
    }

    private Object drinkHabit(Map<String, String> p) {
        Account a = st.byName(p.get("friend_name"));
        if (a == null) return fail("用户不存在");
        LocalDate today = st.today();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        if (monday.getYear() != today.getYear()) monday = today.withDayOfYear(1);
        return ok("info", Json.obj("today_ysl", st.total(a, today, today), "waterhabit", st.habit(a),
                "rangking", st.rank(a, monday, weekEnd(monday))));
    }

    // -- friends and people

    private Object addFriend(Map<String, String> p) {
        Account me = st.byToken(p.get("token"));
        Account friend = st.byName(p.get("friend_name"));
        if (me == null) return fail("token无效");
        if (friend == null) return fail("用户不存在");
        if (friend == me) return fail("不能添加自己");
        // friendship is mutual: the accepting side's app never calls add_friend
        me.friends.add(friend.name);
        friend.friends.add(me.name);
        return ok("info", "添加成功", "msg", friend.name);
    }

    private Object delFriend(Map<String, String> p) {
        Account me = st.byToken(p.get("token"));
        if (me == null) return fail("token无效");
        String name = State.bare(p.get("friend_name"));
        boolean was = me.friends.remove(name);
        Account friend = st.byName(name);
        if (friend != null) friend.friends.remove(me.name);
        return ok("info", was ? "删除成功" : "不是好友", "msg", name);
    }

    private Object userList(Map<String, String> p) {
        String q = State.bare(p.get("user_name"));
        int from = Math.max(0, parseInt(p.get("limit1"), 0)), count = parseInt(p.get("limit2"), 20);
        List<Account> found = new ArrayList<>();
        if (!q.isEmpty()) {
            Account exact = st.byLogin(q);
            if (exact != null) found.add(exact);
            for (Account a : st.accounts.values()) {
                boolean match = a.name.contains(q) || a.nickname != null && a.nickname.contains(q);
                if (match && !found.contains(a)) found.add(a);
            }
        }
        List<Object> msg = new ArrayList<>();
        for (int i = from; i < found.size() && msg.size() < count; i++) {
            Account a = found.get(i);
            msg.add(Json.obj("user_name", a.name, "nickname", a.nickname != null ? a.nickname : ""));
        }
        return ok("msg", msg);
    }

    private Object nearby(Map<String, String> p) {
        Account me = st.byToken(p.get("token"));
        if (me == null) me = st.byName(p.get("username"));
        Double lng = coordinate(p.get("lng"), 180), lat = coordinate(p.get("lat"), 90);
        if (me != null) setPosition(me, p);
        if ((lng == null || lat == null) && me != null) {
            lng = me.lng;
            lat = me.lat;
        }
        if (lng == null || lat == null) return fail("没有位置", "msg", List.of());
        int limit = parseInt(p.get("limit"), 30);
        List<Object[]> near = new ArrayList<>();
        for (Account a : st.accounts.values()) {
            if (a != me && a.lng != null) near.add(new Object[]{a, distance(lat, lng, a.lat, a.lng)});
        }
        near.sort((x, y) -> Long.compare((Long) x[1], (Long) y[1]));
        List<Object> msg = new ArrayList<>();
        for (Object[] n : near.subList(0, Math.min(limit, near.size()))) {
            msg.add(Json.obj("user_name", ((Account) n[0]).name, "distance", String.valueOf(n[1])));
        }
        return ok("msg", msg);
    }

    /** A coordinate the app really knows: its prefs hold "0" or "1" until a location came in. */
    private static Double coordinate(String s, double max) {
        if (s == null || s.isEmpty() || s.equals("0") || s.equals("1")) return null;
        try {
            double v = Double.parseDouble(s);
            return Double.isFinite(v) && Math.abs(v) <= max ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void setPosition(Account a, Map<String, String> p) {
        Double lng = coordinate(p.get("lng"), 180), lat = coordinate(p.get("lat"), 90);
        if (lng != null && lat != null) {
            a.lng = lng;
            a.lat = lat;
        }
    }

    /** Metres along the earth's surface. */
    private static long distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    private Object likes(Map<String, String> p) {
        Account me = st.byToken(p.get("token"));
        if (me == null) return fail("token无效");
        List<Object> info = new ArrayList<>();
        for (int i = me.likes.size() - 1; i >= 0; i--) {
            State.Like l = me.likes.get(i);
            info.add(Json.obj("user_name", l.from, "time", l.time));
        }
        return ok("info", info);
    }

    // -- files and pages

    private Object appStart(String base) {
        List<Object> info = new ArrayList<>();
        info.add(Json.obj("url", base + "/files/start.png", "intr", "start picture", "version", "PIC-00001"));
        for (String[] fw : FIRMWARE) info.add(Json.obj("url", base + "/files/" + fw[0], "intr", fw[2], "version", fw[1]));
        return ok("info", info);
    }

    private Object newPics(String base) {
        List<Object> info = new ArrayList<>();
        for (int i = 1; i <= 3; i++) info.add(Json.obj("ad_code", base + "/files/banner" + i + ".png"));
        return ok("info", info);
    }

    private Object clockDial(String base) {
        List<Object> info = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            info.add(Json.obj("image1", base + "/files/dial" + i + "_1.png", "image2", base + "/files/dial" + i + "_2.png",
                    "pointIndex", i - 1));
        }
        return ok("info", info);
    }

    private Object errorLog(Map<String, Part> parts) {
        Part f = parts.get("file");
        if (f == null) return fail("没有文件");
        String name = Paths.get(f.filename().isEmpty() ? "crash.log" : f.filename()).getFileName().toString()
                .replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Path dir = Files.createDirectories(dataDir.resolve("crash"));
            Path out = dir.resolve(String.format("%03d-%s", ++uploads, name));
            Files.write(out, f.data());
            System.out.println("[apiserver] crash log stored: " + out + " (" + f.data().length + " bytes)");
            return ok("info", "上传成功", "msg", out.getFileName().toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object snFindMac(Map<String, String> p) {
        String sn = p.getOrDefault("SN", "").trim();
        if (sn.isEmpty()) return fail("SN为空");
        String mac = st.snToMac.get(sn);
        return mac == null ? ok() : ok("info", Json.obj("SN", sn, "MAC", mac));
    }

    /** 12 upper-case hex digits: a MAC as given (colons or not), else one made from the text. */
    private static String normalMac(String s) {
        String hex = s.replace(":", "").replace("-", "").toUpperCase();
        return hex.matches("[0-9A-F]{12}") ? hex : sha(s).substring(0, 12).toUpperCase();
    }

    private Object wxAccessToken(Map<String, String> p) {
        String code = p.getOrDefault("code", "");
        if (code.isEmpty()) return Json.obj("errcode", 40029, "errmsg", "invalid code");
        // The openid is made from the code alone, so each new code gives a different openid and
        // unionid, whereas WeChat returns the same openid for one user every time they sign in to
        // the same app. The appid, secret and grant_type parameters are never read. The same code
        // can also be exchanged again here, which WeChat refuses because its codes are single-use.
        String openid = "o" + sha("openid:" + code).substring(0, 27);
        String token = hex(16);
        // Tokens stored here never expire, even though the reply says expires_in 7200. WeChat's
        // access tokens lapse after that many seconds.
        st.wxTokens.put(token, openid);
        return Json.obj("access_token", token, "expires_in", 7200, "refresh_token", hex(16), "openid", openid,
                "scope", "snsapi_userinfo", "unionid", unionid(openid));
    }

    private Object wxUserInfo(Map<String, String> p, String base) {
        String openid = p.getOrDefault("openid", "");
        if (!openid.equals(st.wxTokens.get(p.get("access_token")))) {
            return Json.obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        }
        // The nickname, sex, city, province and country are fixed or built from the openid rather
        // than read from a real profile, and privilege is always an empty list.
        return Json.obj("openid", openid, "nickname", "wx_" + openid.substring(1, 7), "sex", 1, "language", "zh_CN",
                "city", "Shenzhen", "province", "Guangdong", "country", "CN",
                "headimgurl", base + "/files/wx_" + openid + ".png", "privilege", List.of(), "unionid", unionid(openid));
    }

    private static String unionid(String openid) {
        return "u" + sha("unionid:" + openid).substring(0, 27);
    }

    private static String pageTitle(String path, String rawQuery, Map<String, String> p) {
        String model = switch (p.getOrDefault("ertong", "0")) {
            case "1" -> "C1";
            case "2" -> "S1S";
            default -> "S1";
        };
        if (path.endsWith("/xawl.php")) {
            String key = rawQuery == null ? "" : rawQuery.split("&")[0];
            return switch (key) {
                case "22", "agree" -> "Licence agreement";
                case "14" -> "Legal statement";
                case "15" -> "Warranty";
                case "FUN" -> "Functions of the " + model + " cup";
                case "FAQ" -> "FAQ for the " + model + " cup";
                default -> null;
            };
        }
        Matcher m = Pattern.compile("/html/index/(\\w+)_function\\.html").matcher(path);
        if (m.matches()) return "Functions of the " + m.group(1) + " cup";
        m = Pattern.compile("/html/ribao/FAQ(\\w+)\\.html").matcher(path);
        if (m.matches()) return "FAQ for the " + m.group(1) + " cup";
        if (path.equals("/r/share")) return "Heydo share";
        return null;
    }

    // ---- files it serves: firmware, banners, watch faces, avatars

    private byte[] file(String name) {
        if (name.matches("wx_o[0-9a-f]{27}\\.png")) {
            return files.computeIfAbsent(name, n -> png(132, 132, Color.WHITE,
                    COLOURS[Math.floorMod(n.hashCode(), COLOURS.length)], 0, false));
        }
        return files.get(name);
    }

    private void makeFiles() {
        int[] sizes = {16384, 12288, 20480};
        for (int i = 0; i < FIRMWARE.length; i++) files.put(FIRMWARE[i][0], firmware(FIRMWARE[i][1], sizes[i]));
        files.put("start.png", png(360, 640, COLOURS[2], Color.WHITE, 0, false));
        for (int i = 1; i <= 3; i++) {
            files.put("banner" + i + ".png", png(640, 320, Color.WHITE, COLOURS[i - 1], i - 1, false));
            files.put("dial" + i + "_1.png", png(240, 240, Color.BLACK, COLOURS[i + 1], i - 1, true));
            files.put("dial" + i + "_2.png", png(240, 240, Color.BLACK, COLOURS[i + 1], i - 1, false));
        }
    }

    /** Deterministic bytes: a text header naming the version, then a pseudo-random stream from it. */
    private static byte[] firmware(String version, int size) {
        byte[] b = new byte[size];
        long x = version.hashCode();
        for (int i = 0; i < size; i++) {
            x = x * 6364136223846793005L + 1442695040888963407L;
            b[i] = (byte) (x >>> 56);
        }
        byte[] head = ("HEYDO FIRMWARE " + version + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    /** A solid circle (0), square (1) or triangle (2) on a plain ground; hands for a dial preview. */
    private static byte[] png(int w, int h, Color ground, Color colour, int shape, boolean hands) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(ground);
        g.fillRect(0, 0, w, h);
        g.setColor(colour);
        int s = Math.min(w, h) * 2 / 3, x = (w - s) / 2, y = (h - s) / 2;
        if (shape == 0) g.fillOval(x, y, s, s);
        else if (shape == 1) g.fillRect(x, y, s, s);
        else g.fillPolygon(new int[]{w / 2, x, x + s}, new int[]{y, y + s, y + s}, 3);
        if (hands) {
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(6));
            g.drawLine(w / 2, h / 2, w / 2, h / 2 - s / 3);
            g.drawLine(w / 2, h / 2, w / 2 + s / 4, h / 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- prosody's admin console

    /**
     * Runs user:command(jid, args...) on prosody's admin console at heydo.xmpp.console (host:port,
     * default 127.0.0.1:15582, as prosody.sh starts it); returns its answer, "OK: ..." or "Error: ...".
     */
    private static String xmppUser(String command, String name, String... args) {
        StringBuilder call = new StringBuilder("user:" + command + "(" + lua(name + "@" + XMPP_DOMAIN));
        for (String a : args) call.append(", ").append(lua(a));
        String[] at = System.getProperty("heydo.xmpp.console", "127.0.0.1:15582").split(":");
        try (Socket s = new Socket(at[0], Integer.parseInt(at[1]))) {
            s.setSoTimeout(10000);
            consoleAnswer(s.getInputStream()); // the banner
            s.getOutputStream().write((call + ")\n").getBytes(StandardCharsets.UTF_8));
            return consoleAnswer(s.getInputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The console's text up to the NUL that ends each answer, without its "| " marks. */
    private static String consoleAnswer(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c > 0; c = in.read()) b.write(c);
        return b.toString(StandardCharsets.UTF_8).replace("| ", "").trim();
    }

    /** A Lua string literal: each byte but ASCII letters and digits as a three-digit decimal escape. */
    private static String lua(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            if (Character.isLetterOrDigit(b)) sb.append((char) b);
            else sb.append(String.format("\\%03d", b & 0xFF));
        }
        return sb.append('"').toString();
    }

    // ---- small helpers

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
