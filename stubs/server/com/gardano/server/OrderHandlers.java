package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The endpoints of module "order" (pay, list and cancel the caller's orders), the coupons that fit
 * an order (coupon/getcouponsp14) and the SMS code for paying from the wallet (user/sendsmsbyyue).
 * Orders are rows of "orders": amount in yuan (text), addtime; an unpaid order expires
 * ORDER_MINUTES after addtime (status 3). Paying spends a coupon, then the wallet ("yue" of the
 * user, fen, logged in "balance_logs") when asked for with the SMS code, and the rest goes to
 * Alipay/WeChat through Store.addPayment; once all is paid, what the order buys is handed out
 * (PurchaseHandlers.deliver).
 */
final class OrderHandlers {

    static final int ORDER_MINUTES = 15;
    static final String PAID_WITHOUT_THIRD_PARTY = "artseedpayok";
    private static final int PAGE_SIZE = 10;

    private OrderHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // A 6-digit code to the caller's phone; pay calls that spend the wallet check it.
        server.on("user/sendsmsbyyue", request -> {
            JsonObject user = request.requireUser();
            store.newSmsCode(text(user, "phone"));
            return "验证码已发送";
        });

        server.on("order/getpaymoney", request -> paySummary(store, request.requireUser(), request.param("order_id")));

        server.on("order/payorder", request -> pay(store, request));
        server.on("order/payTicketOrder", request -> pay(store, request));

        // An event order paid with class tickets: the event's ticket count from the caller's
        // tickets at a branch that has enough; 213 when none has.
        server.on("order/payActivityOderByTicket", request -> {
            JsonObject user = request.requireUser();
            JsonObject order = payableOrder(store, user, request.param("order_id"));
            JsonObject activity = store.find("activities", "activity_id", text(order, "activity_id"));
            int needed = Math.max(1, number(text(activity, "ticket")));
            for (JsonObject account : store.findAll("ticket_accounts", "user_id", text(user, "user_id"))) {
                if (PurchaseHandlers.usable(account) && number(text(account, "total")) >= needed) {
                    PurchaseHandlers.changeTickets(store, user, text(account, "branch_id"), -needed, "1",
                            "活动报名" + text(activity, "title"), "");
                    order.addProperty("pay_type", "课次券");
                    paid(store, order);
                    return PAID_WITHOUT_THIRD_PARTY;
                }
            }
            throw new ApiServer.ApiException("213", "课次券不足，请先购买课次券");
        });

        // The caller's orders, newest first, 10 a page.
        server.on("order/getOrderList", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> orders = new ArrayList<>(store.findAll("orders", "user_id", text(user, "user_id")));
            orders.sort((a, b) -> text(b, "addtime").compareTo(text(a, "addtime")));
            int page = request.param("page_num").isEmpty() ? 1 : Math.max(1, number(request.param("page_num")));
            List<JsonObject> result = new ArrayList<>();
            for (int i = (page - 1) * PAGE_SIZE; i < orders.size() && i < page * PAGE_SIZE; i++) {
                result.add(listItem(store, orders.get(i)));
            }
            return result;
        });

        // Cancels an unpaid order of the caller.
        server.on("order/delorder", request -> {
            JsonObject user = request.requireUser();
            JsonObject order = ownOrder(store, user, request.param("order_id"));
            if (!"0".equals(status(order))) {
                throw new ApiServer.ApiException("501", "订单无法取消");
            }
            order.addProperty("status", "2");
            return "订单已取消";
        });

        // The caller's usable coupons split by whether the order reaches their minimum spend;
        // coupon_money is what the coupon takes off this order (fen); each with its dates.
        server.on("coupon/getcouponsp14", request -> {
            JsonObject user = request.requireUser();
            JsonObject order = ownOrder(store, user, request.param("order_id"));
            JsonArray inuse = new JsonArray();
            JsonArray nouse = new JsonArray();
            for (JsonObject coupon : usableCoupons(store, user)) {
                JsonObject item = coupon.deepCopy();
                item.addProperty("coupon_money", String.valueOf(discount(coupon, fen(text(order, "amount")))));
                WalletHandlers.addDates(item);
                (fits(coupon, order) ? inuse : nouse).add(item);
            }
            JsonObject result = new JsonObject();
            result.add("inuse", inuse);
            result.add("nouse", nouse);
            return result;
        });
    }

    /** order/getpaymoney: what the payment screens show of an order; 536 when it can't be paid. */
    private static JsonObject paySummary(Store store, JsonObject user, String orderId) throws ApiServer.ApiException {
        JsonObject order = payableOrder(store, user, orderId);
        JsonObject summary = new JsonObject();
        for (String key : new String[] {"order_id", "type", "status", "amount", "class_id", "branch_id", "quantity",
                "use_ticket"}) {
            summary.addProperty(key, text(order, key));
        }
        summary.addProperty("yue", yuan(number(text(user, "yue"))));
        int coupons = 0;
        for (JsonObject coupon : usableCoupons(store, user)) {
            coupons += fits(coupon, order) ? 1 : 0;
        }
        summary.addProperty("coupons", String.valueOf(coupons));
        summary.addProperty("over_time", secondsLeft(order));
        JsonObject branch = store.find("branches", "branch_id", text(order, "branch_id"));
        summary.addProperty("branch_name", text(branch, "name"));
        summary.addProperty("locale", text(branch, "locale"));
        summary.addProperty("latitude", text(branch, "latitude"));
        summary.addProperty("longitude", text(branch, "longitude"));
        summary.addProperty("Phone", text(branch, "phone"));
        summary.addProperty("course_name", title(store, order));
        summary.addProperty("course_title", title(store, order));
        String names = studentNames(store, text(order, "student_ids"));
        summary.addProperty("students", names);
        summary.addProperty("student_names", names);
        JsonObject klass = store.find("classes", "class_id", text(order, "class_id"));
        summary.addProperty("start_lesson", text(order, "lesson_date").isEmpty() ? text(klass, "start_lesson")
                : text(order, "lesson_date"));
        JsonObject teacher = store.find("teachers", "teacher_id", text(klass, "teacher_id"));
        summary.addProperty("teacher_name", text(teacher, "teacher_name"));
        JsonObject room = store.find("classrooms", "room_id", text(klass, "room_id"));
        summary.addProperty("classroom_name", text(room, "name"));
        summary.addProperty("ticket_num", text(order, "ticket_num").isEmpty() ? "0" : text(order, "ticket_num"));
        JsonObject activity = store.find("activities", "activity_id", text(order, "activity_id"));
        summary.addProperty("pay_type", "4".equals(text(order, "type")) && number(text(activity, "ticket")) > 0 ? "4" : "");
        return summary;
    }

    /**
     * order/payorder and order/payTicketOrder: a coupon (coupon_id, "0" none) first, then the
     * wallet when is_yue is "1" (the SMS code in vercode), the rest by pay_type: "0" nothing
     * more (the wallet must cover it), "1" Alipay, "2" WeChat.
     */
    private static Object pay(final Store store, ApiRequest request) throws ApiServer.ApiException {
        final JsonObject user = request.requireUser();
        final JsonObject order = payableOrder(store, user, request.param("order_id"));
        long due = fen(text(order, "amount"));
        final JsonObject coupon;
        String couponId = request.param("coupon_id");
        if (couponId.isEmpty() || "0".equals(couponId)) {
            coupon = null;
        } else {
            coupon = store.find("coupons", "coupon_id", couponId);
            if (coupon == null || !usableCoupons(store, user).contains(coupon)) {
                throw new ApiServer.ApiException("502", "优惠券不可用");
            }
            if (!fits(coupon, order)) {
                throw new ApiServer.ApiException("502", "订单金额未达到优惠券的使用条件");
            }
            due = Math.max(0, due - discount(coupon, due));
        }
        long wallet = "1".equals(request.param("is_yue")) ? Math.min(due, number(text(user, "yue"))) : 0;
        if (wallet > 0 && !request.param("vercode").equals(store.smsCode(text(user, "phone")))) {
            throw new ApiServer.ApiException("107", "验证码错误");
        }
        final long fromWallet = wallet;
        final long rest = due - wallet;
        String payType = request.param("pay_type");
        if (rest > 0 && !"1".equals(payType) && !"2".equals(payType)) {
            throw new ApiServer.ApiException("502", "余额不足");
        }
        final String channel = rest == 0 ? (fromWallet > 0 ? "余额" : coupon != null ? "优惠券" : "课次券")
                : "1".equals(payType) ? "支付宝" : "微信支付";
        Runnable work = () -> {
            if (fromWallet > 0) {
                long yue = number(text(user, "yue")) - fromWallet;
                user.addProperty("yue", String.valueOf(yue));
                JsonObject log = new JsonObject();
                log.addProperty("id", String.valueOf(store.table("balance_logs").size() + 1));
                log.addProperty("user_id", text(user, "user_id"));
                log.addProperty("change", "-" + yuan(fromWallet));
                log.addProperty("order_id", text(order, "order_id"));
                log.addProperty("yue", yuan(yue));
                log.addProperty("remark", "支付订单" + text(order, "order_id"));
                log.addProperty("time_id", now());
                store.table("balance_logs").add(log);
            }
            if (coupon != null) {
                coupon.addProperty("status", "1");
                order.addProperty("coupon_id", text(coupon, "coupon_id"));
            }
            order.addProperty("pay_type", channel);
            paid(store, order);
        };
        if (rest == 0) {
            work.run();
            return PAID_WITHOUT_THIRD_PARTY;
        }
        String paymentId = "P" + (store.table("payments").size() + 1) + "-" + text(order, "order_id");
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_id", paymentId);
        payment.addProperty("order_id", text(order, "order_id"));
        payment.addProperty("channel", payType);
        payment.addProperty("amount", yuan(rest));
        store.addPayment(payment, work);
        return payRequest(payType, paymentId, title(store, order), rest);
    }

    /**
     * What the app hands to the pay SDK for a payment of fen: Alipay's order string (pay_type 1),
     * else WeChat's pay request.
     */
    static JsonObject payRequest(String payType, String paymentId, String subject, long fen) {
        JsonObject answer = new JsonObject();
        if ("1".equals(payType)) {
            answer.addProperty("param", "out_trade_no=\"" + paymentId + "\"&subject=\"" + subject
                    + "\"&total_fee=\"" + yuan(fen) + "\"");
        } else {
            answer.addProperty("appid", "YOUR_WX_APP_ID");
            answer.addProperty("partnerid", "1900000001");
            answer.addProperty("prepayid", paymentId);
            answer.addProperty("package", "Sign=WXPay");
            answer.addProperty("packageValue", "Sign=WXPay");
            answer.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            answer.addProperty("sign", Integer.toHexString((paymentId + fen).hashCode()));
        }
        return answer;
    }

    /** Marks the order paid and hands out what it buys. */
    private static void paid(Store store, JsonObject order) {
        order.addProperty("status", "1");
        order.addProperty("buy_time", now());
        PurchaseHandlers.deliver(store, order);
    }

    /** The caller's order; 536 when there is none. */
    static JsonObject ownOrder(Store store, JsonObject user, String orderId) throws ApiServer.ApiException {
        JsonObject order = store.find("orders", "order_id", orderId);
        if (order == null || !text(user, "user_id").equals(text(order, "user_id"))) {
            throw new ApiServer.ApiException("536", "订单不存在");
        }
        return order;
    }

    /** The caller's order while it can still be paid; 536 once paid, cancelled or expired. */
    private static JsonObject payableOrder(Store store, JsonObject user, String orderId) throws ApiServer.ApiException {
        JsonObject order = ownOrder(store, user, orderId);
        String status = status(order);
        if ("3".equals(status)) {
            throw new ApiServer.ApiException("536", "订单已过期，请重新下单");
        }
        if (!"0".equals(status)) {
            throw new ApiServer.ApiException("536", "1".equals(status) ? "订单已支付" : "订单已取消");
        }
        return order;
    }

    /** The order's status, an unpaid order past its time turned expired ("3") first. */
    static String status(JsonObject order) {
        if ("0".equals(text(order, "status")) && secondsLeft(order) == 0) {
            order.addProperty("status", "3");
        }
        return text(order, "status");
    }

    /** Seconds an unpaid order has left before it expires. */
    private static int secondsLeft(JsonObject order) {
        try {
            long added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text(order, "addtime")).getTime();
            return (int) Math.max(0, (added + ORDER_MINUTES * 60000L - System.currentTimeMillis()) / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    private static JsonObject listItem(Store store, JsonObject order) {
        JsonObject item = new JsonObject();
        status(order);
        for (String key : new String[] {"order_id", "type", "status", "branch_id", "class_id", "course_id", "quantity",
                "give_number", "amount", "addtime", "buy_time", "pay_type"}) {
            item.addProperty(key, text(order, key));
        }
        JsonObject branch = store.find("branches", "branch_id", text(order, "branch_id"));
        item.addProperty("branch_name", text(branch, "name"));
        JsonObject klass = store.find("classes", "class_id", text(order, "class_id"));
        item.addProperty("class_name", text(klass, "class_name"));
        item.addProperty("course_name", title(store, order));
        String names = studentNames(store, text(order, "student_ids"));
        item.addProperty("students", names);
        item.addProperty("student_names", names);
        return item;
    }

    /** What the order buys, as its screens name it. */
    private static String title(Store store, JsonObject order) {
        switch (text(order, "type")) {
            case "2":
                return text(store.find("cards", "card_id", text(order, "card_id")), "name");
            case "3":
                return "续买课次券";
            case "4":
                return text(store.find("activities", "activity_id", text(order, "activity_id")), "title");
            case "5":
                return "购买课次券";
            default:
                JsonObject klass = store.find("classes", "class_id", text(order, "class_id"));
                return text(store.find("courses", "course_id", text(klass, "course_id")), "name");
        }
    }

    static String studentNames(Store store, String studentIds) {
        StringBuilder names = new StringBuilder();
        for (String id : studentIds.split(",")) {
            JsonObject student = store.find("students", "student_id", id.trim());
            if (student != null) {
                names.append(names.length() > 0 ? "," : "").append(text(student, "name"));
            }
        }
        return names.toString();
    }

    /** The caller's coupons not used and within their dates. */
    private static List<JsonObject> usableCoupons(Store store, JsonObject user) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        List<JsonObject> coupons = new ArrayList<>();
        for (JsonObject coupon : store.findAll("coupons", "user_id", text(user, "user_id"))) {
            if ("0".equals(text(coupon, "status")) && text(coupon, "start_date").compareTo(today) <= 0
                    && text(coupon, "end_date").compareTo(today) >= 0) {
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    /** Whether the order reaches the coupon's minimum spend (ambit, fen). */
    private static boolean fits(JsonObject coupon, JsonObject order) {
        return fen(text(order, "amount")) >= number(text(coupon, "ambit"));
    }

    /** What the coupon takes off an amount (fen): cash coupon_money, or the discount of coupon_scale (折). */
    private static long discount(JsonObject coupon, long amount) {
        if ("1".equals(text(coupon, "type"))) {
            return amount - Math.round(amount * Double.parseDouble(text(coupon, "coupon_scale")) / 10);
        }
        return Math.min(amount, number(text(coupon, "coupon_money")));
    }

    static String text(JsonObject row, String key) {
        return CommunityHandlers.text(row, key);
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Yuan text ("60.00", "1800") to fen. */
    static long fen(String yuan) {
        return yuan.isEmpty() ? 0 : new BigDecimal(yuan).movePointRight(2).longValue();
    }

    /** Fen to yuan text: whole yuan without decimals ("1800"), else two ("12.50"). */
    static String yuan(long fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : BigDecimal.valueOf(fen, 2).toPlainString();
    }

    static String now() {
        return CommunityHandlers.now();
    }

    /** A new order of the caller, unpaid, with the next number. */
    static JsonObject newOrder(Store store, JsonObject user, String type, long amountFen) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", String.valueOf(20000 + store.table("orders").size() + 1));
        order.addProperty("user_id", text(user, "user_id"));
        order.addProperty("type", type);
        order.addProperty("status", "0");
        order.addProperty("amount", yuan(amountFen));
        order.addProperty("addtime", now());
        store.table("orders").add(order);
        return order;
    }
}
