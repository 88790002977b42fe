// Replacement for the app's own server (not available): orders through their statuses (apply, approve, place, delay, pay, meet, finish, comment, cancel, refund), the order lists of both sides and the free course times.
package hangjia.server;

import hangjia.server.Server.Req;
import hangjia.server.Store.Comment;
import hangjia.server.Store.Order;
import hangjia.server.Store.Prof;
import hangjia.server.Store.Skill;
import hangjia.server.Store.User;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static hangjia.server.Server.err;
import static hangjia.server.Server.obj;
import static hangjia.server.Server.ok;
import static hangjia.server.Server.route;

final class OrderApi {
    static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MM-dd");

    static void register() {
        route("/hjIf/order/selecttimes.do", OrderApi::selectTimes);
        route("/hjIf/order/asertordertime.do", OrderApi::assertTime);
        route("/hjIf/order/apply.do", OrderApi::apply);
        // user side
        route("/hjIf/order/ings.do", r -> userList(r, o -> Store.active(o)));
        route("/hjIf/order/needcomments.do", r -> userList(r, o -> o.status == 4));
        route("/hjIf/order/his.do", r -> userList(r, o -> o.status == 5 || o.status < 0));
        // expert side
        route("/hjIf/order/hja.do", r -> expertList(r, o -> o.status == 0));
        route("/hjIf/order/hjtabb.do", r -> expertList(r, o -> o.status == 2 || o.status == 3));
        route("/hjIf/order/hjtabc.do", r -> expertList(r, o -> o.status == 1 || o.status == 4));
        route("/hjIf/order/hjhis.do", r -> expertList(r, o -> o.status == 5 || o.status < 0));
        route("/hjIf/order/getOrdernum.do", OrderApi::orderNum);
        route("/hjIf/order/hjOrderDetail.do", r -> withOrder(r, o -> hjOrder(o)));
        route("/hjIf/order/orderinfoforpaying.do", r -> withOrder(r, OrderApi::paying));
        route("/hjIf/order/orderinfoforpayed.do", r -> withOrder(r, OrderApi::payed));
        // moves
        route("/hjIf/order/hjApproveMeet.do", r -> move(r, 0, 1));
        route("/hjIf/order/createorderaddr.do", OrderApi::setPlace);
        route("/hjIf/order/delayordertime.do", OrderApi::delay);
        route("/hjIf/order/canPay.do", OrderApi::canPay);
        route("/hjIf/order/weixinPrePay.do", OrderApi::prePay);
        route("/hjIf/order/wxPaySuccess.do", r -> move(r, 1, 2));
        route("/hjIf/order/hjHaveMeeted.do", r -> move(r, 2, 3));
        route("/hjIf/order/hjFinished.do", r -> move(r, 3, 4));
        route("/hjIf/comment/save.do", OrderApi::comment);
        route("/hjIf/order/cancelorder.do", OrderApi::cancel);
        route("/hjIf/pay/refund.do", OrderApi::refund);
    }

    static Store st() { return Store.get(); }

    static String statusA(Order o) { return o.status == Store.CANCELLED ? "已取消" : o.status == Store.REFUNDED ? "已退订" : Store.A[o.status]; }

    static String statusB(Order o) { return o.status == Store.CANCELLED ? "已取消" : o.status == Store.REFUNDED ? "已退订" : Store.B[o.status]; }

    static String statusC(Order o) { return o.status == Store.CANCELLED ? "已取消" : o.status == Store.REFUNDED ? "已退订" : Store.C[o.status]; }

    static String place(Order o) { return o.addresshj.isEmpty() ? o.address : o.addresshj; }

    /** The skill's course times by weekday for the 7 coming days (from tomorrow), less the times already booked. */
    static Object selectTimes(Req r) {
        Skill s = st().skills.get(r.p("skillid"));
        List<Object> days = new ArrayList<>();
        LocalDate today = Store.clock().toLocalDate();
        for (int d = 1; d <= 7; d++) {
            LocalDate day = today.plusDays(d);
            int w = Store.weekIndex(day);
            List<Object> slots = new ArrayList<>();
            if (s != null) {
                for (String bt : s.times.get(w)) {
                    LocalDateTime t = day.atTime(java.time.LocalTime.parse(bt));
                    if (!st().bookable(s, t, "")) continue;
                    slots.add(obj("begintime", bt, "displaytime", day.format(MD) + " " + bt, "canClick", true,
                            "numman", String.valueOf(st().taken(s, t, "")), "ordertime", t.format(Store.DT),
                            "upperlimit", s.upperlimit));
                }
            }
            days.add(obj("orginBeginday", day.toString(), "beginday", day.format(MD), "skillid", r.p("skillid"),
                    "timespan", s == null ? "" : s.timespan, "weekid", Store.WEEK[w], "skilltimes", slots));
        }
        return days;
    }

    /** Does the user already have an order at that time? */
    static Object assertTime(Req r) {
        LocalDateTime t = Store.parseTime(r.p("time"));
        if (t == null) return err("约见时间不正确");
        if (!t.isAfter(Store.clock())) return err("约见时间已过，请重新选择");
        for (Order o : st().orders.values()) {
            LocalDateTime ot = Store.parseTime(o.time);
            if (!o.userid.equals(r.p("userid")) || !Store.active(o) || ot == null) continue;
            LocalDateTime oend = ot.plusMinutes((long) (Store.hours(o.timespan) * 60));
            if (!t.isBefore(ot) && t.isBefore(oend)) return err("您在该时间已有约见（订单" + o.orderid + "）");
        }
        return ok();
    }

    static Object apply(Req r) {
        User u = st().users.get(r.p("userid"));
        Skill s = st().skills.get(r.p("skillid"));
        if (u == null) return obj("orderid", "", "result_code", "-1", "result_err", "请先登录");
        if (s == null || !st().published(s)) return obj("orderid", "", "result_code", "-1", "result_err", "技能不存在");
        Prof p = st().profs.get(s.hjid);
        if (p.userid.equals(u.userid)) return obj("orderid", "", "result_code", "-1", "result_err", "行家不能约见自己");
        if (!p.selling) return obj("orderid", "", "result_code", "-1", "result_err", "该行家暂停接单");
        LocalDateTime t = Store.parseTime(r.p("time"));
        if (t == null) return obj("orderid", "", "result_code", "-1", "result_err", "约见时间不正确");
        if (!st().bookable(s, t, "")) return obj("orderid", "", "result_code", "-1", "result_err", "该时间不可预约，请重新选择");
        Set<String> addr = new LinkedHashSet<>();
        for (String a : r.all("address")) if (a != null && !a.trim().isEmpty() && !a.trim().equals("null")) addr.add(a.trim());
        Order o = new Order();
        o.orderid = String.valueOf(st().nextOrder++);
        o.userid = u.userid;
        o.skillid = s.skillid;
        o.hjid = s.hjid;
        o.time = t.format(Store.DT);
        o.price = s.price;
        o.timespan = s.timespan;
        o.title = s.title;
        o.createtime = Store.now();
        o.appointmentspec = r.p("appointmentspec");
        o.venuesid = r.p("venuesid");
        o.address = String.join("，", addr);
        if (o.address.isEmpty() && !o.venuesid.isEmpty())
            st().venues.stream().filter(v -> String.valueOf(v.id).equals(o.venuesid)).findFirst()
                    .ifPresent(v -> o.address = v.detailedaddress);
        if (o.address.isEmpty()) o.address = s.skillplace;
        o.status = 0;
        st().orders.put(o.orderid, o);
        return obj("orderid", o.orderid, "result_code", "0", "result_err", "ok");
    }

    /** UOrder, the customer's view: the expert's name and picture. */
    static Map<String, Object> uOrder(Order o) {
        Prof p = st().profs.get(o.hjid);
        User e = st().userOfProf(p);
        return obj("id", o.orderid, "hjuserid", p.userid, "nickname", e.nickname, "imgaddr", e.imgaddr,
                "honorary", p.honorary, "title", o.title, "price", o.price, "timespan", o.timespan,
                "statusa", statusA(o), "statusc", statusC(o), "createtime", o.createtime, "time", o.time);
    }

    /** Time to the meeting as HJOrderInfo shows it ("2天3小时后约见"), for orders that wait for the meeting. */
    static String tdiff(Order o) {
        LocalDateTime t = Store.parseTime(o.time);
        if (o.status != 2 || t == null) return "";
        long h = (long) Math.ceil(Duration.between(Store.clock(), t).toMinutes() / 60.0);
        if (h <= 0) return "已到约见时间";
        return (h / 24 > 0 ? h / 24 + "天" : "") + (h % 24 > 0 ? h % 24 + "小时" : "") + "后约见";
    }

    /** HJOrderInfo, the expert's view: the customer's name, phone and picture. */
    static Map<String, Object> hjOrder(Order o) {
        User u = st().users.get(o.userid);
        Skill s = st().skills.get(o.skillid);
        return obj("orderid", o.orderid, "pid", u.phone, "nickname", u.nickname, "imgaddr", u.imgaddr, "title", o.title,
                "price", o.price, "time", o.time, "address", place(o), "statusb", statusB(o), "tdiff", tdiff(o),
                "createtime", o.createtime, "residecity", u.residecity, "region", u.region,
                "islock", s == null ? "0" : s.islock, "skillid", o.skillid, "timehj", o.timehj,
                "operators", o.status == 2 && !Store.parseTime(o.time).isAfter(Store.clock()) ? "已与学员见面" : o.status == 3 ? "授课完毕" : "",
                "appointmentspec", o.appointmentspec);
    }

    static Object userList(Req r, Predicate<Order> f) {
        String userid = r.p("userid");
        return Store.page(st().ordersWhere(o -> o.userid.equals(userid) && f.test(o)), r.p("nBegin")).stream()
                .map(OrderApi::uOrder).collect(Collectors.toList());
    }

    static Object expertList(Req r, Predicate<Order> f) {
        Prof p = st().profOfUser(r.p("userid"));
        if (p == null) return new ArrayList<>();
        return Store.page(st().ordersWhere(o -> o.hjid.equals(p.hjid) && f.test(o)), r.p("nBegin")).stream()
                .map(OrderApi::hjOrder).collect(Collectors.toList());
    }

    static Object orderNum(Req r) {
        Prof p = st().profOfUser(r.p("hjuserid"));
        long fresh = 0, open = 0;
        if (p != null) {
            for (Order o : st().orders.values()) {
                if (!o.hjid.equals(p.hjid)) continue;
                if (o.status == 0) fresh++;
                if (o.status == 2 || o.status == 3) open++;
            }
        }
        return obj("新订单", String.valueOf(fresh), "未完成", String.valueOf(open));
    }

    interface View { Object of(Order o); }

    static Object withOrder(Req r, View v) {
        Order o = st().orders.get(r.p("orderid"));
        return o == null ? err("订单不存在") : v.of(o);
    }

    static Map<String, Object> paying(Order o) {
        User e = st().userOfProf(st().profs.get(o.hjid));
        return obj("orderid", o.orderid, "title", o.title, "nickname", e.nickname, "time", o.time, "price", o.price,
                "addresshj", o.addresshj, "address", o.address, "statusa", statusA(o));
    }

    static Map<String, Object> payed(Order o) {
        Prof p = st().profs.get(o.hjid);
        User e = st().userOfProf(p);
        return obj("orderid", o.orderid, "nickname", e.nickname, "imgaddr", e.imgaddr, "honorary", p.honorary,
                "title", o.title, "timespan", o.timespan, "statusa", statusA(o), "time", o.time, "address", place(o),
                "hjpid", p.pid);
    }

    /** One step of the order (answers both shapes the app reads: result_code/result_err and isOK). */
    static Object move(Req r, int from, int to) {
        Order o = st().orders.get(r.p("orderid"));
        if (o == null) return err("订单不存在", "isOK", "false", "success", "false");
        if (o.status != from)
            return err("订单当前状态为" + statusB(o) + "，不能进行此操作", "isOK", "false", "success", "false");
        o.status = to;
        if (to == 2) o.paytime = Store.now();
        return ok("isOK", "true", "success", "true", "orderid", o.orderid, "statusa", statusA(o), "statusb", statusB(o));
    }

    /** The expert names another place before approving. */
    static Object setPlace(Req r) {
        Order o = st().orders.get(r.p("orderid"));
        if (o == null) return err("订单不存在");
        if (o.status > 1) return err("订单当前状态为" + statusB(o) + "，不能修改地点");
        if (r.p("addresshj").isEmpty()) return err("请输入新的约见地点");
        o.addresshj = r.p("addresshj");
        return ok("orderid", o.orderid, "addresshj", o.addresshj);
    }

    /** The expert moves a confirmed meeting, once, to another free course time of the skill. */
    static Object delay(Req r) {
        Order o = st().orders.get(r.p("orderid"));
        if (o == null) return err("订单不存在");
        if (o.status != 1 && o.status != 2) return err("订单当前状态为" + statusB(o) + "，不能延时");
        if (!o.timehj.isEmpty()) return err("该订单已经延时过一次");
        LocalDateTime t = Store.parseTime(r.p("timehj"));
        Skill s = st().skills.get(o.skillid);
        if (t == null || s == null || !st().bookable(s, t, o.orderid)) return err("该时间不可预约，请重新选择");
        o.timehj = t.format(Store.DT);
        o.time = o.timehj;
        return ok("orderid", o.orderid, "time", o.time);
    }

    static Object canPay(Req r) {
        Order o = st().orders.get(r.p("orderid"));
        if (o == null) return err("订单不存在");
        if (o.status != 1) return err("订单当前状态为" + statusA(o) + "，不能付款");
        LocalDateTime t = Store.parseTime(o.time);
        if (t != null && !t.isAfter(Store.clock())) return err("约见时间已过，不能付款");
        return ok("orderid", o.orderid, "price", o.price);
    }

    /** WeChat pre-payment data for an order that waits for payment (total_fee in fen). */
    static Object prePay(Req r) throws Exception {
        Order o = st().orders.get(r.p("orderid"));
        if (o == null) return err("订单不存在");
        if (o.status != 1) return err("订单当前状态为" + statusA(o) + "，不能付款");
        String nonce = new BigInteger(64, new SecureRandom()).toString(16);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is built here from the current second and the order id. In WeChat Pay it
        // is issued by WeChat's own unified-order call and is never built by the caller.
        String prepay = "wx" + ts + o.orderid;
        long fee = Math.round(Store.dbl(o.price, 0) * 100);
        String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                ("appid=wxhangjia&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay
                        + "&timestamp=" + ts).getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        return ok("appid", "wxhangjia", "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", ts, "sign", sign, "orderid", o.orderid, "total_fee", String.valueOf(fee));
    }

    static Object comment(Req r) {
        Order o = st().orders.get(r.p("orderid"));
        if (o == null) return err("订单不存在", "commentid", "");
        if (o.status != 4) return err("订单当前状态为" + statusA(o) + "，不能评价", "commentid", "");
        double score = Math.max(0, Math.min(5, Store.dbl(r.p("score"), 5)));
        Comment c = new Comment();
        c.commentid = String.valueOf(st().nextComment++);
        c.orderid = o.orderid;
        c.skillid = o.skillid;
        c.userid = o.userid;
        c.memo = r.p("memo");
        c.score = score;
        c.createtime = Store.now();
        st().comments.add(c);
        o.status = 5;
        return ok("commentid", c.commentid);
    }

    static Object cancel(Req r) {
        Order o = st().orders.get(r.p("orderid"));
        if (o == null) return obj("success", "false", "result", "订单不存在");
        if (o.status != 0 && o.status != 1) return obj("success", "false", "result", "订单当前状态为" + statusA(o) + "，不能取消");
        o.status = Store.CANCELLED;
        return obj("success", "true", "result", "订单已取消", "orderid", o.orderid);
    }

    /** A paid order not met yet is refunded (the price leaves the expert's wallet). */
    static Object refund(Req r) {
        Order o = st().orders.get(r.p("orderid"));
        if (o == null) return obj("success", "false", "result", "订单不存在");
        if (o.status != 2) return obj("success", "false", "result", "订单当前状态为" + statusA(o) + "，不能退款");
        o.reason = r.p("reason");
        o.reasonmemo = r.p("reasonmemo");
        o.status = Store.REFUNDED;
        return obj("success", "true", "result", "退款申请已提交", "orderid", o.orderid);
    }
}
