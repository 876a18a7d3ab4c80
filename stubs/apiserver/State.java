// Part of the stand-in for the app's HTTP API server (see ApiServer): what it keeps in memory
// (accounts, tokens, SMS codes, cups, drink records, friends, likes, positions) and the sums
// computed from the drink records. Callers hold the ApiServer's lock.
package apiserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    static final int DEFAULT_GOAL = 1500;   // ml, until act_water_goal sets one

    static final class Account {
        final String name;
        String password;
        String phone;                         // as the app sent it: bare for +86, else "#<cc><number>"
        String openid, unionid, nickname, city, headimgurl;
        String deviceInfo;                    // save_deviceinfo's JSON text, handed back by act_login
        int waterGoal = DEFAULT_GOAL;
        Double lng, lat;
        final Set<String> friends = new LinkedHashSet<>();
        final Map<String, Integer> cups = new LinkedHashMap<>();   // MAC (12 hex) -> device type
        final List<Record> records = new ArrayList<>();
        final Set<String> recordKeys = new HashSet<>();
        final List<Like> likes = new ArrayList<>();                 // received

        Account(String name) {
            this.name = name;
        }
    }

    static final class Record {
        long time;            // epoch seconds
        int water, ppm, temperature, ertong;
        String mac;
    }

    static final class Like {
        final String from;
        final long time;      // epoch seconds

        Like(String from, long time) {
            this.from = from;
            this.time = time;
        }
    }

    final ZoneId zone = ZoneId.systemDefault();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();      // token -> account name
    final Map<String, String> smsCodes = new HashMap<>();    // phone -> last code sent
    final Map<String, String> snToMac = new HashMap<>();
    final Map<String, String> wxTokens = new HashMap<>();    // WeChat access_token -> openid

    /** "name@server/res" -> "name". */
    static String bare(String user) {
        return user == null ? "" : user.replaceAll("[@/].*$", "").trim();
    }

    Account byName(String name) {
        return accounts.get(bare(name));
    }

    /**
     * Exact match, or, for a bare number, the one account stored as "#<country><number>" (the login
     * and forgot-password screens send the number without the country code).
     */
    Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        Account found = null;
        for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
        for (Account a : accounts.values()) {
            if (a.phone != null && phoneMatches(a.phone, phone)) {
                if (found != null) return null;
                found = a;
            }
        }
        return found;
    }

    static boolean phoneMatches(String stored, String bareNumber) {
        if (!stored.startsWith("#") || bareNumber.startsWith("#") || !stored.endsWith(bareNumber)) return false;
        String cc = stored.substring(1, stored.length() - bareNumber.length());
        return cc.matches("\\d{1,4}");
    }

    Account byLogin(String login) {
        Account a = byName(login);
        return a != null ? a : byPhone(login);
    }

    /** The token act_login handed out; an account name is taken too (FragmentNear sends one as token). */
    Account byToken(String token) {
        if (token == null) return null;
        String name = tokens.get(token);
        return name != null ? accounts.get(name) : byName(token);
    }

    Account byWechat(String openid, String unionid) {
        for (Account a : accounts.values()) {
            if (unionid != null && !unionid.isEmpty() && unionid.equals(a.unionid)) return a;
            if (openid != null && !openid.isEmpty() && openid.equals(a.openid)) return a;
        }
        return null;
    }

    /** The user and the friends that still exist. */
    List<Account> circle(Account a) {
        List<Account> l = new ArrayList<>();
        l.add(a);
        for (String f : a.friends) {
            Account b = accounts.get(f);
            if (b != null && b != a) l.add(b);
        }
        return l;
    }

    LocalDate today() {
        return LocalDate.now(zone);
    }

    LocalDate day(Record r) {
        return Instant.ofEpochSecond(r.time).atZone(zone).toLocalDate();
    }

    /** Water drunk from day from to day to, both included; null bounds are open. */
    int total(Account a, LocalDate from, LocalDate to) {
        int sum = 0;
        for (Record r : a.records) {
            LocalDate d = day(r);
            if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) sum += r.water;
        }
        return sum;
    }

    int avgPpm(Account a, LocalDate from, LocalDate to) {
        long sum = 0;
        int n = 0;
        for (Record r : a.records) {
            LocalDate d = day(r);
            if (!d.isBefore(from) && !d.isAfter(to)) {
                sum += r.ppm;
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
    }

    Map<LocalDate, Integer> dailyTotals(Account a) {
        Map<LocalDate, Integer> m = new HashMap<>();
        for (Record r : a.records) m.merge(day(r), r.water, Integer::sum);
        return m;
    }

    /** Percent of the days with records on which the goal was reached. */
    int habit(Account a) {
        Map<LocalDate, Integer> days = dailyTotals(a);
        if (days.isEmpty()) return 0;
        int met = 0;
        for (int v : days.values()) if (v >= a.waterGoal) met++;
        return Math.round(100f * met / days.size());
    }

    /** 1 + how many in the user's circle drank more over the period. */
    int rank(Account a, LocalDate from, LocalDate to) {
        int mine = total(a, from, to);
        int rank = 1;
        for (Account b : circle(a)) if (b != a && total(b, from, to) > mine) rank++;
        return rank;
    }
}
