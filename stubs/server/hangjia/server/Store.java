// Replacement for the app's own server (not available): the in-memory state (users, experts, skills, course times, orders, comments, wallet) and the seed loader.
package hangjia.server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final String BASE = "https://www.server.example:8080";
    /** Page size of every list paged by nBegin. */
    static final int PAGE = 10;
    /** Order status names, index = status (MyContants.order_status_a / _b / _c). */
    static final String[] A = {"已提交", "待付款", "已付款", "见面中", "待评价", "已完成"};
    static final String[] B = {"待确认", "未付款", "未见面", "见面中", "已结束", "已完成"};
    static final String[] C = {"未确认", "已确认", "已接单", "已到达", "已结束", "已完成"};
    static final int CANCELLED = -1, REFUNDED = -2;
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    static final String APPROVED = "已通过", PENDING = "待审核", UNFINISHED = "未完成";
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DTS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Object LOCK = new Object();

    static class Category { String id, title, parent = "0", imgaddr = ""; }

    static class Venue {
        int id, price;
        double score, lat, lng;
        String name, area, detailedaddress, telephone, acreage, personslimit, spec, appointmentspe,
                orientedobject, categories, openfrom, opento, imgaddr, carepoiid;
    }

    static class Carousel { String id, filename, imgaddr, linktype, linkto; }

    static class User {
        String userid, phone, nickname = "", imgaddr = "", gender = "", ages = "", residecity = "", region = "",
                freetime = "", createtime;
        List<String> carepoi = new ArrayList<>();
    }

    static class Prof {
        String hjid, userid, pid, status, honorary = "", spec = "", hjmedia = "", school = "", company = "",
                workyears = "", idnum = "", identification1 = "", identification2 = "", identification3 = "",
                prizeimg = "", refusereason = "", createtime = "", applytime = "", appSkill;
        Double lat, lng;
        boolean selling = true;
    }

    static class Skill {
        String skillid, hjid, carepoiid = "", title = "", timespan = "", upperlimit = "1", price = "",
                skillplace = "", skillspec = "", skillmedia = "", islock = "0", status = "3";
        boolean draft, timesSet;
        List<List<String>> times = emptyWeek();
    }

    static class Order {
        String orderid, userid, skillid, hjid, time, price, timespan, title, createtime, address = "", addresshj = "",
                appointmentspec = "", venuesid = "", timehj = "", reason = "", reasonmemo = "", paytime = "";
        int status;
    }

    static class Comment { String commentid, orderid, skillid, userid, memo, createtime; double score; }

    static class Withdrawal { String id, userid, amount, accountto, name, status, createtime; }

    final List<Category> categories = new ArrayList<>();
    final List<Venue> venues = new ArrayList<>();
    final List<Carousel> carousel = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Prof> profs = new LinkedHashMap<>();
    final Map<String, Skill> skills = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    int nextUser = 1001, nextHj = 201, nextSkill = 101, nextOrder = 50001, nextComment = 1, nextWithdrawal = 1;

    private static Store instance;

    static synchronized Store get() {
        if (instance == null) instance = load();
        return instance;
    }

    // ---- seed ----

    static class Seed {
        List<Category> categories;
        List<Venue> venues;
        List<Carousel> carousel;
        List<SeedExpert> experts;
    }

    static class SeedExpert {
        String userid, phone, nickname, imgaddr, gender, ages, residecity, region, freetime, hjid, honorary, spec,
                hjmedia, school, company, workyears, createtime;
        double lat, lng;
        List<SeedSkill> skills;
    }

    static class SeedSkill {
        String skillid, carepoiid, title, timespan, upperlimit, price, skillplace, skillspec, skillmedia, islock;
        Map<String, List<String>> times;
    }

    static String readSeed() throws Exception {
        List<Path> candidates = new ArrayList<>();
        if (System.getProperty("hangjia.seed") != null) candidates.add(Paths.get(System.getProperty("hangjia.seed")));
        candidates.add(Paths.get("stubs/server/seed.json"));
        candidates.add(Paths.get("seed.json"));
        try { // e.g. target/classes or target/test-classes: walk up to the project
            Path p = Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; p != null; p = p.getParent()) candidates.add(p.resolve("stubs/server/seed.json"));
        } catch (Exception ignored) {
        }
        for (Path p : candidates) if (Files.isRegularFile(p)) return Files.readString(p, StandardCharsets.UTF_8);
        for (String r : new String[]{"/seed.json", "/hangjia/server/seed.json"}) {
            try (InputStream in = Store.class.getResourceAsStream(r)) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalStateException("seed.json not found (stubs/server/seed.json from the working directory)");
    }

    static Store load() {
        Seed seed;
        try {
            seed = new Gson().fromJson(readSeed(), Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the server seed: " + e, e);
        }
        Store s = new Store();
        for (Category c : seed.categories) { c.imgaddr = url(c.imgaddr); s.categories.add(c); }
        for (Venue v : seed.venues) { v.imgaddr = url(v.imgaddr); s.venues.add(v); }
        for (Carousel c : seed.carousel) { c.imgaddr = url(c.imgaddr); s.carousel.add(c); }
        for (SeedExpert e : seed.experts) {
            User u = new User();
            u.userid = e.userid; u.phone = e.phone; u.nickname = e.nickname; u.imgaddr = url(e.imgaddr);
            u.gender = nz(e.gender); u.ages = nz(e.ages); u.residecity = nz(e.residecity); u.region = nz(e.region);
            u.freetime = nz(e.freetime); u.createtime = nz(e.createtime);
            s.users.put(u.userid, u);
            Prof p = new Prof();
            p.hjid = e.hjid; p.userid = u.userid; p.pid = u.phone; p.status = APPROVED; p.honorary = nz(e.honorary);
            p.spec = nz(e.spec); p.hjmedia = url(e.hjmedia); p.school = nz(e.school); p.company = nz(e.company);
            p.workyears = nz(e.workyears); p.createtime = nz(e.createtime); p.applytime = p.createtime;
            p.lat = e.lat; p.lng = e.lng;
            s.profs.put(p.hjid, p);
            for (SeedSkill k : e.skills) {
                Skill sk = new Skill();
                sk.skillid = k.skillid; sk.hjid = p.hjid; sk.carepoiid = k.carepoiid; sk.title = k.title;
                sk.timespan = k.timespan; sk.upperlimit = k.upperlimit == null ? "1" : k.upperlimit; sk.price = k.price;
                sk.skillplace = nz(k.skillplace); sk.skillspec = nz(k.skillspec); sk.skillmedia = url(k.skillmedia);
                sk.islock = k.islock == null ? "0" : k.islock;
                if (k.times != null) {
                    for (int i = 0; i < 7; i++) {
                        List<String> t = k.times.get(WEEK[i]);
                        if (t != null) sk.times.set(i, sortedTimes(t));
                    }
                    sk.timesSet = true;
                }
                if (p.appSkill == null) p.appSkill = sk.skillid;
                s.skills.put(sk.skillid, sk);
            }
        }
        s.nextUser = 1 + s.users.keySet().stream().mapToInt(Store::num).max().orElse(1000);
        s.nextHj = 1 + s.profs.keySet().stream().mapToInt(Store::num).max().orElse(200);
        s.nextSkill = 1 + s.skills.keySet().stream().mapToInt(Store::num).max().orElse(100);
        return s;
    }

    String summary() {
        return categories.size() + " categories, " + venues.size() + " venues, " + profs.size() + " experts, "
                + skills.size() + " skills";
    }

    // ---- small helpers ----

    static String url(String s) {
        if (s == null) return "";
        return s.startsWith("/") ? BASE + s : s;
    }

    static String nz(String s) { return s == null ? "" : s; }

    static int num(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (Exception e) { return 0; }
    }

    static double dbl(String s, double def) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return def; }
    }

    static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }

    /** The server's clock: the system's, run on by the days of -Dhangjia.server.daysAhead (tests let a meeting's time come). */
    static LocalDateTime clock() { return LocalDateTime.now().plusDays(Long.getLong("hangjia.server.daysAhead", 0)); }

    static String now() { return clock().format(DTS); }

    static List<List<String>> emptyWeek() {
        List<List<String>> w = new ArrayList<>();
        for (int i = 0; i < 7; i++) w.add(new ArrayList<>());
        return w;
    }

    static List<String> sortedTimes(List<String> in) {
        return in.stream().map(String::trim).filter(t -> t.matches("\\d{1,2}:\\d{2}"))
                .map(t -> t.length() == 4 ? "0" + t : t).distinct().sorted().collect(Collectors.toList());
    }

    /** "yyyy-MM-dd HH:mm" with or without ":ss"; null when it is not a time. */
    static LocalDateTime parseTime(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.length() == 19) s = s.substring(0, 16);
        try { return LocalDateTime.parse(s, DT); } catch (Exception e) { return null; }
    }

    static int weekIndex(LocalDate d) { return d.getDayOfWeek().getValue() - 1; }

    /** Metres between the stored point and lat2/lng2 as the app sends them; null without both. */
    static Double metres(Double lat, Double lng, String lat2, String lng2) {
        double la = dbl(lat2, 0), lo = dbl(lng2, 0);
        if (lat == null || lng == null || (la == 0 && lo == 0)) return null;
        double r = 6371000, p1 = Math.toRadians(lat), p2 = Math.toRadians(la);
        double dp = p2 - p1, dl = Math.toRadians(lo - lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static <T> List<T> page(List<T> all, String nBegin) {
        int from = Math.max(0, num(nBegin));
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    // ---- lookups ----

    Category category(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c;
        return null;
    }

    String categoryTitle(String id) {
        Category c = category(id);
        return c == null ? "" : c.title;
    }

    String parentTitle(String id) {
        Category c = category(id);
        return c == null ? "" : categoryTitle(c.parent);
    }

    /** The category itself and its parent. */
    boolean inCategory(Skill s, String catId) {
        Category c = category(s.carepoiid);
        return s.carepoiid.equals(catId) || (c != null && c.parent.equals(catId));
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    Prof profOfUser(String userid) {
        for (Prof p : profs.values()) if (p.userid.equals(userid)) return p;
        return null;
    }

    /** The user's expert id when an operator approved him, else "". */
    String approvedHjid(String userid) {
        Prof p = profOfUser(userid);
        return p != null && APPROVED.equals(p.status) ? p.hjid : "";
    }

    User userOfProf(Prof p) { return users.get(p.userid); }

    boolean published(Skill s) {
        Prof p = profs.get(s.hjid);
        return !s.draft && "3".equals(s.status) && p != null && APPROVED.equals(p.status);
    }

    List<Skill> skillsOf(String hjid, boolean publishedOnly) {
        return skills.values().stream().filter(s -> s.hjid.equals(hjid) && !s.draft && (!publishedOnly || published(s)))
                .collect(Collectors.toList());
    }

    /** Approved experts with at least one published skill, in seed/registration order. */
    List<Prof> listedExperts() {
        return profs.values().stream().filter(p -> APPROVED.equals(p.status) && !skillsOf(p.hjid, true).isEmpty())
                .collect(Collectors.toList());
    }

    List<Order> ordersWhere(Predicate<Order> f) {
        List<Order> l = orders.values().stream().filter(f).collect(Collectors.toList());
        Collections.reverse(l); // newest first
        return l;
    }

    static boolean active(Order o) { return o.status >= 0 && o.status <= 3; }

    static boolean paid(Order o) { return o.status >= 2; }

    // ---- computed figures ----

    /** stat1: meetings held; stat2: bookings made (not cancelled or refunded). */
    int[] stats(Predicate<Order> of) {
        int met = 0, booked = 0;
        for (Order o : orders.values()) {
            if (!of.test(o)) continue;
            if (o.status >= 0) booked++;
            if (o.status >= 3) met++;
        }
        return new int[]{met, booked};
    }

    double score(String skillid) {
        double sum = 0;
        int n = 0;
        for (Comment c : comments) if (c.skillid.equals(skillid)) { sum += c.score; n++; }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    static double hours(String timespan) { return Math.max(0.25, dbl(timespan, 1)); }

    /**
     * Bookings of the skill that start at t, or -1 when the expert is taken then by another booking
     * (another skill or another start overlapping [t, t + timespan)).
     */
    int taken(Skill s, LocalDateTime t, String exceptOrder) {
        int same = 0;
        LocalDateTime end = t.plusMinutes((long) (hours(s.timespan) * 60));
        for (Order o : orders.values()) {
            if (!o.hjid.equals(s.hjid) || !active(o) || o.orderid.equals(exceptOrder)) continue;
            LocalDateTime ot = parseTime(o.time);
            if (ot == null) continue;
            if (o.skillid.equals(s.skillid) && ot.equals(t)) { same++; continue; }
            LocalDateTime oend = ot.plusMinutes((long) (hours(o.timespan) * 60));
            if (ot.isBefore(end) && t.isBefore(oend)) return -1;
        }
        return same;
    }

    /** The time is one of the skill's course times, in the future, and not fully booked. */
    boolean bookable(Skill s, LocalDateTime t, String exceptOrder) {
        if (t == null || !t.isAfter(clock())) return false;
        String hm = t.toLocalTime().toString();
        if (!s.times.get(weekIndex(t.toLocalDate())).contains(hm)) return false;
        int n = taken(s, t, exceptOrder);
        return n >= 0 && n < Math.max(1, num(s.upperlimit));
    }

    double income(String hjid) {
        double sum = 0;
        for (Order o : orders.values()) if (o.hjid.equals(hjid) && paid(o)) sum += dbl(o.price, 0);
        return sum;
    }

    double withdrawn(String userid) {
        double sum = 0;
        for (Withdrawal w : withdrawals) if (w.userid.equals(userid)) sum += dbl(w.amount, 0);
        return sum;
    }

    static <T> List<T> sortByDistance(List<T> l, java.util.function.Function<T, Double> d) {
        l.sort(Comparator.comparing(x -> d.apply(x) == null ? Double.MAX_VALUE : d.apply(x)));
        return l;
    }
}
