// Replacement for the app's own server (not available): users, SMS login, registration and follows, profile, categories, expert applications, uploads, feedback and the expert's wallet.
package hangjia.server;

import hangjia.server.Server.Req;
import hangjia.server.Store.Prof;
import hangjia.server.Store.Skill;
import hangjia.server.Store.User;
import hangjia.server.Store.Withdrawal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static hangjia.server.Server.err;
import static hangjia.server.Server.obj;
import static hangjia.server.Server.ok;
import static hangjia.server.Server.route;

final class UserApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        route("/hjIf/util/sendmessage.do", UserApi::sendMessage);
        route("/hjIf/user/reguser.do", UserApi::regUser);
        route("/hjIf/util/allcares.do", r -> cares("0"));
        route("/hjIf/carecate/subcares.do", r -> cares(r.p("parentid")));
        route("/hjIf/user/update.do", UserApi::update);
        route("/hjIf/user/getUser.do", UserApi::getUser);
        route("/hjIf/user/getDetailInfoByUserId.do", UserApi::detailInfo);
        route("/hjIf/user/applyhjNew.do", UserApi::applyHj);
        route("/hjIf/user/updateskill.do", UserApi::updateSkill);
        route("/hjIf/prof/isbecomehj.do", UserApi::isBecomeHj);
        route("/hjIf/prof/isbecomehjNew.do", UserApi::isBecomeHjNew);
        route("/hjIf/media/uploadimg.do", UserApi::uploadImg);
        route("/hjIf/prof/feedBack.do", UserApi::feedBack);
        route("/hjIf/user/mymoney.do", UserApi::myMoney);
        route("/hjIf/user/transfermoney.do", UserApi::transferMoney);
    }

    static Store st() { return Store.get(); }

    /** A fresh code per request, remembered for the number; the app matches 4 digits (LoginAty, LoginAty2). */
    static Object sendMessage(Req r) {
        String phone = r.p("phoneNum");
        if (!phone.matches("1\\d{10}")) return obj("phoneNum", phone, "code", "", "isexist", "false", "result_err", "手机号码不正确");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        st().smsCodes.put(phone, code);
        User u = st().userByPhone(phone);
        boolean exists = u != null && !u.nickname.isEmpty();
        Map<String, Object> info = exists
                ? obj("id", u.userid, "hjid", st().approvedHjid(u.userid), "nickname", u.nickname, "imgaddr", u.imgaddr,
                "pid", u.phone, "gender", u.gender, "age", u.ages, "firstLetter", "", "ishaveimg", u.imgaddr.isEmpty() ? "0" : "1",
                "issendms", "1", "qqid", "", "wbid", "", "wxid", "")
                : obj("id", "", "hjid", "", "nickname", "", "imgaddr", "", "pid", phone);
        return obj("phoneNum", phone, "code", code, "isexist", String.valueOf(exists), "userinfo", info);
    }

    /** Registers (or completes) the user of a phone number; carepoi = the category ids he follows. */
    static Object regUser(Req r) {
        String phone = r.p("phoneNum");
        if (phone.isEmpty()) return obj("userid", "", "imgaddr", "", "result_err", "缺少手机号");
        User u = st().userByPhone(phone);
        if (u == null) {
            u = new User();
            u.userid = String.valueOf(st().nextUser++);
            u.phone = phone;
            u.createtime = Store.now();
            st().users.put(u.userid, u);
        }
        if (!r.p("nickname").isEmpty()) u.nickname = r.p("nickname");
        if (r.has("carepoi"))
            u.carepoi = Arrays.stream(r.p("carepoi").split(",")).map(String::trim).filter(s -> !s.isEmpty())
                    .distinct().collect(Collectors.toList());
        if (r.files.containsKey("file")) u.imgaddr = r.files.get("file");
        return obj("userid", u.userid, "imgaddr", u.imgaddr);
    }

    static Object cares(String parent) {
        List<Object> l = new ArrayList<>();
        for (Store.Category c : st().categories)
            if (c.parent.equals(parent)) l.add(obj("id", c.id, "title", c.title, "imgaddr", c.imgaddr));
        return l;
    }

    static Object update(Req r) {
        User u = st().users.get(r.p("userid"));
        if (u == null) return obj("userid", "", "imgaddr", "", "result_err", "用户不存在");
        if (!r.p("nickname").isEmpty()) u.nickname = r.p("nickname");
        if (!r.p("gender").isEmpty()) u.gender = r.p("gender");
        if (!r.p("ages").isEmpty()) u.ages = r.p("ages");
        if (!r.p("residecity").isEmpty()) u.residecity = r.p("residecity");
        if (!r.p("region").isEmpty()) u.region = r.p("region");
        if (!r.p("freetime").isEmpty()) u.freetime = r.p("freetime");
        if (r.files.containsKey("file")) u.imgaddr = r.files.get("file");
        return obj("userid", u.userid, "imgaddr", u.imgaddr);
    }

    /** nmomo: meetings the user had; ncomment: comments he wrote; nmomoed: meetings held as an expert. */
    static int[] counters(User u) {
        Prof p = st().profOfUser(u.userid);
        int nmomo = st().stats(o -> o.userid.equals(u.userid))[0];
        int ncomment = (int) st().comments.stream().filter(c -> c.userid.equals(u.userid)).count();
        int nmomoed = p == null ? 0 : st().stats(o -> o.hjid.equals(p.hjid))[0];
        return new int[]{nmomo, ncomment, nmomoed};
    }

    static Object getUser(Req r) {
        User u = st().users.get(r.p("userid"));
        if (u == null) return err("用户不存在");
        int[] c = counters(u);
        return obj("userid", u.userid, "pid", u.phone, "nickname", u.nickname, "imgaddr", u.imgaddr, "gender", u.gender,
                "ages", u.ages, "residecity", u.residecity, "region", u.region, "nmomo", c[0], "ncomment", c[1],
                "freetime", u.freetime, "nmomoed", c[2]);
    }

    static Map<String, Object> profJson(Prof p, User u) {
        return obj("id", p == null ? "" : p.hjid, "idnum", p == null ? "" : p.idnum, "honorary", p == null ? "" : p.honorary,
                "spec", p == null ? "" : p.spec, "createtime", p == null ? "" : p.createtime,
                "longitude", p == null || p.lng == null ? "" : String.valueOf(p.lng),
                "latitude", p == null || p.lat == null ? "" : String.valueOf(p.lat), "freetime", u.freetime,
                "pid", p == null ? u.phone : p.pid, "nickname", u.nickname, "gender", u.gender, "ages", u.ages,
                "residecity", u.residecity, "region", u.region, "school", p == null ? "" : p.school,
                "company", p == null ? "" : p.company, "workyears", p == null ? "" : p.workyears,
                "status", p == null ? "" : p.status, "identification1", p == null ? "" : p.identification1,
                "identification2", p == null ? "" : p.identification2, "identification3", p == null ? "" : p.identification3,
                "prizeimg", p == null ? "" : p.prizeimg, "refusereason", p == null ? "" : p.refusereason,
                "hjmedia", p == null ? "" : p.hjmedia);
    }

    /** A skill as AlterManagerBean.HjSkill / GetDetailInfoBean.HJSkillEntity read it (price in yuan, timespan in hours). */
    static Map<String, Object> skillDetail(Skill s) {
        if (s == null) return obj("skillid", "", "id_carecate", "", "title_carecate", "", "title", "", "skillmedia", "",
                "price", "", "timespan", "", "skillspec", "", "status", "", "upperlimit", "", "parentid", "",
                "hasskilltime", "no", "skillplace", "", "parenttitle", "", "islock", "");
        return obj("skillid", s.skillid, "id_carecate", s.carepoiid, "title_carecate", st().categoryTitle(s.carepoiid),
                "title", s.title, "skillmedia", s.skillmedia, "price", s.price, "timespan", s.timespan,
                "skillspec", s.skillspec, "status", s.status, "upperlimit", s.upperlimit, "parentid", s.hjid,
                "hasskilltime", s.timesSet ? "yes" : "no", "skillplace", s.skillplace,
                "parenttitle", st().parentTitle(s.carepoiid), "islock", s.islock);
    }

    static Object detailInfo(Req r) {
        User u = st().users.get(r.p("userid"));
        if (u == null) return err("用户不存在", "prof", obj(), "hJSkill", obj(), "userInfo", obj());
        Prof p = st().profOfUser(u.userid);
        int[] c = counters(u);
        Map<String, Object> info = obj("userid", u.userid, "pid", u.phone, "nickname", u.nickname, "imgaddr", u.imgaddr,
                "gender", u.gender, "ages", u.ages, "residecity", u.residecity, "region", u.region,
                "nmomo", String.valueOf(c[0]), "ncomment", String.valueOf(c[1]), "freetime", u.freetime,
                "nmomoed", String.valueOf(c[2]), "isopen", p != null && !p.selling ? "1" : "0");
        return obj("prof", profJson(p, u), "hJSkill", skillDetail(p == null ? null : st().skills.get(p.appSkill)),
                "userInfo", info, "isopen", p != null && !p.selling ? "1" : "0");
    }

    static Prof profFor(User u) {
        Prof p = st().profOfUser(u.userid);
        if (p == null) {
            p = new Prof();
            p.hjid = String.valueOf(st().nextHj++);
            p.userid = u.userid;
            p.pid = u.phone;
            p.status = Store.UNFINISHED;
            p.createtime = Store.now();
            st().profs.put(p.hjid, p);
        }
        return p;
    }

    /** Step 1 (basic data) and step 3 (the introduction spec, with school, company, honorary) of the application. */
    static Object applyHj(Req r) {
        User u = st().users.get(r.p("userid"));
        if (u == null) return obj("hjid", "", "skillid", "", "userid", "", "result_err", "用户不存在");
        Prof p = profFor(u);
        if (!r.p("nickname").isEmpty()) u.nickname = r.p("nickname");
        if (!r.p("ages").isEmpty()) u.ages = r.p("ages");
        if (!r.p("gender").isEmpty()) u.gender = r.p("gender");
        if (!r.p("residecity").isEmpty()) u.residecity = r.p("residecity");
        if (!r.p("school").isEmpty()) p.school = r.p("school");
        if (!r.p("company").isEmpty()) p.company = r.p("company");
        if (!r.p("honorary").isEmpty()) p.honorary = r.p("honorary");
        if (!r.p("spec").isEmpty()) p.spec = r.p("spec");
        if (!r.p("workyears").isEmpty()) p.workyears = r.p("workyears");
        if (!r.p("pid").isEmpty()) p.pid = r.p("pid");
        if (p.appSkill == null || !st().skills.containsKey(p.appSkill)) {
            Skill s = new Skill();
            s.skillid = String.valueOf(st().nextSkill++);
            s.hjid = p.hjid;
            s.status = Store.APPROVED.equals(p.status) ? "3" : "1";
            st().skills.put(s.skillid, s);
            p.appSkill = s.skillid;
        }
        return obj("hjid", p.hjid, "skillid", p.appSkill, "userid", u.userid);
    }

    static void fillSkill(Skill s, Req r) {
        if (r.has("carepoiid")) s.carepoiid = r.p("carepoiid");
        if (r.has("skilltitle")) s.title = r.p("skilltitle");
        if (r.has("timespan")) s.timespan = r.p("timespan");
        if (r.has("upperlimit")) s.upperlimit = r.p("upperlimit");
        if (r.has("price")) s.price = r.p("price");
        if (r.has("skillplace")) s.skillplace = r.p("skillplace");
        if (r.has("skillspec")) s.skillspec = r.p("skillspec");
        if (!r.p("islock").isEmpty()) s.islock = r.p("islock");
    }

    /** Step 4: the application's skill; the application then waits for an operator (待审核). */
    static Object updateSkill(Req r) {
        Skill s = st().skills.get(r.p("skillid"));
        if (s == null || !s.hjid.equals(r.p("hjid"))) return err("技能不存在");
        fillSkill(s, r);
        Prof p = st().profs.get(s.hjid);
        if (Store.UNFINISHED.equals(p.status) || "已驳回".equals(p.status)) {
            p.status = Store.PENDING;
            p.applytime = Store.now();
            p.refusereason = "";
        }
        return ok("skillid", s.skillid, "hjid", p.hjid);
    }

    static Object isBecomeHj(Req r) {
        Prof p = st().profOfUser(r.p("userid"));
        if (p == null) return obj("applystatus", "", "reason", "", "statuscontent", "您还没有申请成为行家", "applyrecord", "");
        Skill s = st().skills.get(p.appSkill);
        String content = switch (p.status) {
            case Store.APPROVED -> "您的申请已通过审核";
            case Store.PENDING -> "您的申请已提交，正在等待审核";
            case "已驳回" -> "您的申请未通过审核";
            default -> "申请资料尚未填写完整";
        };
        String record = "申请时间：" + (p.applytime.isEmpty() ? p.createtime : p.applytime)
                + (s == null || s.title.isEmpty() ? "" : "\n申请技能：" + s.title);
        return obj("applystatus", p.status, "reason", p.refusereason, "statuscontent", content, "applyrecord", record);
    }

    static Object isBecomeHjNew(Req r) {
        Prof p = st().profOfUser(r.p("userid"));
        return p == null ? obj("result_code", "1", "applystatus", "") : obj("result_code", "0", "applystatus", p.status);
    }

    /** cate hj (+hjid): the expert's cover; skill (+skillid): the skill's picture; identification1-3 / prizeimg (+userid): certificates. */
    static Object uploadImg(Req r) {
        String url = r.files.values().stream().findFirst().orElse("");
        String cate = r.p("cate");
        if (url.isEmpty()) return err("没有收到文件", cate.isEmpty() ? "imgaddr" : cate, "");
        // a request that names several cates gives the picture to each one
        for (String c : r.has("cate") ? r.all("cate") : List.of(cate)) switch (cate = c.trim()) {
            case "hj" -> {
                Prof p = st().profs.get(r.p("hjid"));
                if (p == null) return err("行家不存在", "hj", "");
                p.hjmedia = url;
            }
            case "skill" -> {
                Skill s = st().skills.get(r.p("skillid"));
                if (s == null) return err("技能不存在", "skill", "");
                s.skillmedia = url;
            }
            case "identification1", "identification2", "identification3", "prizeimg" -> {
                User u = st().users.get(r.p("userid"));
                if (u == null) return err("用户不存在", cate, "");
                Prof p = profFor(u);
                if (cate.equals("identification1")) p.identification1 = url;
                else if (cate.equals("identification2")) p.identification2 = url;
                else if (cate.equals("identification3")) p.identification3 = url;
                else p.prizeimg = url;
            }
            default -> {
                return err("未知的图片类别: " + cate, "imgaddr", url);
            }
        }
        return ok(cate, url, "imgaddr", url);
    }

    static Object feedBack(Req r) {
        if (r.p("suggestspec").isEmpty()) return err("意见内容为空");
        st().feedback.add(Map.of("versionid", r.p("versionid"), "suggestspec", r.p("suggestspec"),
                "versiontype", r.p("versiontype"), "phonetype", r.p("phonetype"), "createtime", Store.now()));
        return ok("feedbackid", String.valueOf(st().feedback.size()));
    }

    /** balance = the expert's paid orders' prices less withdrawals. */
    static Object myMoney(Req r) {
        String userid = r.p("userid");
        Prof p = st().profOfUser(userid);
        double in = p == null ? 0 : st().income(p.hjid), out = st().withdrawn(userid);
        return obj("balance", Math.round((in - out) * 100) / 100.0, "totalin", Math.round(in * 100) / 100.0,
                "totalout", Math.round(out * 100) / 100.0, "userid", userid);
    }

    static Object transferMoney(Req r) {
        String userid = r.p("userid");
        Prof p = st().profOfUser(userid);
        if (st().users.get(userid) == null || p == null) return obj("status", "您还不是行家，不能提现", "result_code", "-1");
        double amount = Store.dbl(r.p("amount"), -1);
        double balance = st().income(p.hjid) - st().withdrawn(userid);
        if (amount <= 0) return obj("status", "提现金额不正确", "result_code", "-1");
        if (amount > balance + 1e-9) return obj("status", "余额不足，提现失败", "result_code", "-1");
        if (r.p("accountto").isEmpty()) return obj("status", "请填写提现账户", "result_code", "-1");
        Withdrawal w = new Withdrawal();
        w.id = String.valueOf(st().nextWithdrawal++);
        w.userid = userid;
        w.amount = Store.money(amount);
        w.accountto = r.p("accountto");
        w.name = r.p("name").isEmpty() ? r.p(" name") : r.p("name");
        w.status = "审批中";
        w.createtime = Store.now();
        st().withdrawals.add(w);
        return obj("status", "提现申请已提交，审批中", "result_code", "0", "amount", w.amount,
                "balance", Math.round((balance - amount) * 100) / 100.0);
    }
}
