// Replacement for the app's own server (not available): experts and their skills (home list, carousel, nearby, followed, by category, search, expert page), skill management, course times, selling state and venues.
package hangjia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import hangjia.server.Server.Req;
import hangjia.server.Store.Prof;
import hangjia.server.Store.Skill;
import hangjia.server.Store.User;
import hangjia.server.Store.Venue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static hangjia.server.Server.err;
import static hangjia.server.Server.obj;
import static hangjia.server.Server.ok;
import static hangjia.server.Server.route;

final class ProfApi {
    static void register() {
        route("/hjIf/prof/getUIHjsNew.do", r -> home(r, true));
        route("/hjIf/prof/getUIHjs.do", r -> home(r, false));
        route("/hjIf/prof/getProfUIsNearby.do", r -> attention(r, s -> true));
        route("/hjIf/prof/getProfUIsCare.do", ProfApi::care);
        route("/hjIf/prof/getProfUIsByCarepoiid.do", r -> attention(r, s -> st().inCategory(s, r.p("carepoiid"))));
        route("/hjIf/prof/searchProf.do", ProfApi::search);
        route("/hjIf/prof/getProfUI.do", ProfApi::profUI);
        route("/hjIf/user/hjnewskill.do", ProfApi::newSkill);
        route("/hjIf/prof/getskillManager.do", ProfApi::skillManager);
        route("/hjIf/skill/skillbyid.do", ProfApi::skillById);
        route("/hjIf/skill/skills.do", ProfApi::skillList);
        route("/hjIf/skill/getSkillTimes.do", ProfApi::getTimes);
        route("/hjIf/skill/setSkillTimes.do", ProfApi::setTimes);
        route("/hjIf/prof/beginsell.do", r -> sell(r, true));
        route("/hjIf/prof/stopsell.do", r -> sell(r, false));
        route("/hjIf/venues/getVenuesByNearby.do", ProfApi::venues);
        route("/hjIf/venues/getOneVenues.do", ProfApi::venue);
    }

    static Store st() { return Store.get(); }

    static String distance(Prof p, Req r) {
        Double m = Store.metres(p.lat, p.lng, r.p("lat2"), r.p("lng2"));
        return m == null ? "" : String.valueOf(Math.round(m));
    }

    /** An expert as HomeBean / SearchBean / ExpertinfoBean read him (score is an int in the home beans). */
    static Map<String, Object> expert(Prof p, Req r, boolean intScore) {
        User u = st().userOfProf(p);
        List<Object> skills = new ArrayList<>();
        for (Skill s : st().skillsOf(p.hjid, true)) {
            int[] k = st().stats(o -> o.skillid.equals(s.skillid));
            double score = st().score(s.skillid);
            skills.add(obj("skillid", s.skillid, "title", s.title, "skillspec", s.skillspec, "price", s.price,
                    "timespan", s.timespan, "skillmedia", s.skillmedia, "place", s.skillplace, "islock", s.islock,
                    "score", intScore ? (Object) (int) Math.round(score) : (Object) score, "stat1", k[0], "stat2", k[1],
                    "id_carecate", s.carepoiid, "title_carecate", st().categoryTitle(s.carepoiid)));
        }
        int[] k = st().stats(o -> o.hjid.equals(p.hjid));
        return obj("userid", p.userid, "hjid", p.hjid, "nickname", u.nickname, "honorary", p.honorary,
                "hjmedia", p.hjmedia, "hjspec", p.spec, "imgaddr", u.imgaddr, "gender", u.gender,
                "region", u.region, "distance", distance(p, r), "stat1", k[0], "stat2", k[1],
                "isopen", p.selling ? "接单中" : "停止接单", "skills", skills);
    }

    static Object home(Req r, boolean structuredCarousel) {
        List<Object> carousel = new ArrayList<>();
        if (!Boolean.getBoolean("hangjia.server.noCarousel")) // true: the operator has put up no carousel
            for (Store.Carousel c : st().carousel)
                carousel.add(structuredCarousel
                        ? obj("id", c.id, "filename", c.filename, "imgaddr", c.imgaddr, "linktype", c.linktype, "linkto", c.linkto)
                        : c.imgaddr);
        List<Object> hjs = Store.page(st().listedExperts(), r.p("nBegin")).stream().map(p -> expert(p, r, true))
                .collect(Collectors.toList());
        return obj("carousel", carousel, "hjs", hjs);
    }

    /** Listed experts having a published skill that matches, nearest first when lat2/lng2 came, as AttentionBean items. */
    static Object attention(Req r, Predicate<Skill> match) {
        List<Object[]> found = new ArrayList<>();
        for (Prof p : st().listedExperts()) {
            Skill s = st().skillsOf(p.hjid, true).stream().filter(match).findFirst().orElse(null);
            if (s != null) found.add(new Object[]{p, s, Store.metres(p.lat, p.lng, r.p("lat2"), r.p("lng2"))});
        }
        Store.sortByDistance(found, x -> (Double) x[2]);
        List<Object> out = new ArrayList<>();
        for (Object[] x : Store.page(found, r.p("nBegin"))) {
            Prof p = (Prof) x[0];
            Skill s = (Skill) x[1];
            User u = st().userOfProf(p);
            int[] k = st().stats(o -> o.hjid.equals(p.hjid));
            out.add(obj("userid", p.userid, "imgaddr", u.imgaddr, "nickname", u.nickname, "gender", u.gender,
                    "carecate", st().categoryTitle(s.carepoiid), "title", s.title, "honorary", p.honorary,
                    "stat1", k[0], "stat2", k[1], "distance", x[2] == null ? "" : String.valueOf(Math.round((Double) x[2]))));
        }
        return out;
    }

    /** What the user follows = the category ids he sent as carepoi at registration. */
    static Object care(Req r) {
        User u = st().users.get(r.p("userid"));
        if (u == null || u.carepoi.isEmpty()) return new ArrayList<>();
        return attention(r, s -> u.carepoi.stream().anyMatch(c -> st().inCategory(s, c)));
    }

    /** Keyword against nickname, skill titles and category titles (the skill's and its parent's). */
    static Object search(Req r) {
        String kw = r.p("keyword").toLowerCase();
        List<Object> out = new ArrayList<>();
        for (Prof p : st().listedExperts()) {
            boolean hit = st().userOfProf(p).nickname.toLowerCase().contains(kw);
            for (Skill s : st().skillsOf(p.hjid, true))
                hit |= s.title.toLowerCase().contains(kw) || st().categoryTitle(s.carepoiid).toLowerCase().contains(kw)
                        || st().parentTitle(s.carepoiid).toLowerCase().contains(kw);
            if (hit) out.add(expert(p, r, false));
        }
        return out;
    }

    /** userid = the expert's user id (the app's "ids" extra). */
    static Object profUI(Req r) {
        Prof p = st().profOfUser(r.p("userid"));
        if (p == null) p = st().profs.get(r.p("userid"));
        if (p == null) return err("行家不存在", "userid", r.p("userid"), "hjid", "", "skills", new ArrayList<>());
        return expert(p, r, false);
    }

    /** Without skillid: a new draft skill for hjid. With skillid: saves the skill (AddNewSkillAty, AlterMangeAty). */
    static Object newSkill(Req r) {
        Prof p = st().profs.get(r.p("hjid"));
        if (p == null) return obj("skillid", "", "result_code", 1, "result_err", "行家不存在");
        Skill s;
        if (r.p("skillid").isEmpty()) {
            s = new Skill();
            s.skillid = String.valueOf(st().nextSkill++);
            s.hjid = p.hjid;
            s.draft = true;
            st().skills.put(s.skillid, s);
        } else {
            s = st().skills.get(r.p("skillid"));
            if (s == null || !s.hjid.equals(p.hjid)) return obj("skillid", r.p("skillid"), "result_code", 1, "result_err", "技能不存在");
            UserApi.fillSkill(s, r);
            if (s.title.isEmpty() || s.price.isEmpty())
                return obj("skillid", s.skillid, "result_code", 1, "result_err", "技能标题和价格不能为空");
            s.draft = false;
            s.status = Store.APPROVED.equals(p.status) ? "3" : "1";
        }
        return obj("skillid", s.skillid, "skilltitle", s.title, "skillspec", s.skillspec, "price", s.price,
                "timespan", s.timespan, "upperlimit", s.upperlimit, "isshow", s.draft ? "0" : "1", "iscourse", "2",
                "carepoiid", s.carepoiid, "skillplace", s.skillplace, "result_code", 0, "result_err", "ok");
    }

    static Object skillManager(Req r) {
        Skill s = st().skills.get(r.p("skillid"));
        if (s == null) return obj("result_code", 1, "result_err", "技能不存在");
        return obj("result_code", 0, "result_err", "ok", "hjSkill", UserApi.skillDetail(s));
    }

    static Map<String, Object> skillBrief(Skill s) {
        return obj("skillid", s.skillid, "title", s.title, "price", s.price, "skillspec", s.skillspec, "status", s.status,
                "timespan", s.timespan, "skillmedia", s.skillmedia, "id_carecate", s.carepoiid,
                "title_carecate", st().categoryTitle(s.carepoiid));
    }

    static Object skillById(Req r) {
        Skill s = st().skills.get(r.p("skillid"));
        return s == null ? err("技能不存在") : skillBrief(s);
    }

    /** The skills of the user's expert profile, drafts left out. */
    static Object skillList(Req r) {
        Prof p = st().profOfUser(r.p("userid"));
        if (p == null) return new ArrayList<>();
        return st().skillsOf(p.hjid, false).stream().map(ProfApi::skillBrief).collect(Collectors.toList());
    }

    static Object getTimes(Req r) {
        Skill s = st().skills.get(r.p("skillid"));
        List<Object> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) week.add(obj("weekid", Store.WEEK[i], "begintime", s == null ? new ArrayList<>() : s.times.get(i)));
        double weekHours = 0, monthHours = 0;
        if (s != null) {
            double h = Store.hours(s.timespan);
            for (List<String> d : s.times) weekHours += d.size() * h;
            LocalDate day = Store.clock().toLocalDate();
            for (int i = 0; i < 30; i++) monthHours += s.times.get(Store.weekIndex(day.plusDays(i))).size() * h;
        }
        return obj("skillid", r.p("skillid"), "timespan", s == null ? "" : s.timespan, "monthHours", monthHours,
                "weekHours", weekHours, "settime", week, "result_code", s == null ? 1 : 0);
    }

    /** times = TimeChooseBean as JSON: skillid and seven {weekid, begintime[]}. */
    static Object setTimes(Req r) {
        JsonObject t;
        try {
            t = JsonParser.parseString(r.p("times")).getAsJsonObject();
        } catch (Exception e) {
            return obj("result_code", 1, "result_err", "times 不是有效的 JSON");
        }
        Skill s = t.has("skillid") && !t.get("skillid").isJsonNull() ? st().skills.get(t.get("skillid").getAsString()) : null;
        if (s == null) return obj("result_code", 1, "result_err", "技能不存在");
        List<List<String>> week = Store.emptyWeek();
        JsonArray settime = t.has("settime") && t.get("settime").isJsonArray() ? t.getAsJsonArray("settime") : new JsonArray();
        for (int i = 0; i < settime.size() && i < 7; i++) {
            JsonObject d = settime.get(i).getAsJsonObject();
            String weekid = d.has("weekid") && !d.get("weekid").isJsonNull() ? d.get("weekid").getAsString() : "";
            int idx = java.util.Arrays.asList(Store.WEEK).indexOf(weekid);
            List<String> times = new ArrayList<>();
            if (d.has("begintime") && d.get("begintime").isJsonArray())
                for (JsonElement e : d.getAsJsonArray("begintime")) times.add(e.getAsString());
            week.set(idx < 0 ? i : idx, Store.sortedTimes(times));
        }
        s.times = week;
        s.timesSet = true;
        return obj("result_code", 0, "result_err", "ok", "skillid", s.skillid);
    }

    static Object sell(Req r, boolean on) {
        Prof p = st().profs.get(r.p("hjid"));
        if (p == null) return err("行家不存在");
        p.selling = on;
        return ok("isopen", on ? "接单中" : "停止接单");
    }

    static String km(Venue v, Req r) {
        Double m = Store.metres(v.lat, v.lng, r.p("lat2"), r.p("lng2"));
        return m == null ? "" : String.valueOf(Math.round(m / 100) / 10.0);
    }

    /** Venues matching keywords (name, area, address, categories), nearest first, paged. */
    static Object venues(Req r) {
        String kw = r.p("keywords").toLowerCase();
        List<Venue> l = st().venues.stream().filter(v -> kw.isEmpty() || (v.name + v.area + v.detailedaddress + v.categories)
                .toLowerCase().contains(kw)).collect(Collectors.toList());
        Store.sortByDistance(l, v -> Store.metres(v.lat, v.lng, r.p("lat2"), r.p("lng2")));
        return Store.page(l, r.p("nBegin")).stream().map(v -> obj("id", v.id, "venuesid", v.id, "name", v.name,
                "area", v.area, "distance", km(v, r), "price", v.price, "score", v.score, "imgaddr", v.imgaddr))
                .collect(Collectors.toList());
    }

    static Object venue(Req r) {
        Venue v = st().venues.stream().filter(x -> String.valueOf(x.id).equals(r.p("venuesid"))).findFirst().orElse(null);
        if (v == null) return err("场馆不存在");
        return obj("venuesid", v.id, "price", v.price, "name", v.name, "area", v.area, "distance", km(v, r),
                "detailedaddress", v.detailedaddress, "telephone", v.telephone, "acreage", v.acreage,
                "personslimit", v.personslimit, "spec", v.spec, "appointmentspe", v.appointmentspe,
                "orientedobject", v.orientedobject, "categories", v.categories, "openfrom", v.openfrom,
                "opento", v.opento, "imgaddr", v.imgaddr, "carepoiid", v.carepoiid, "score", v.score);
    }
}
