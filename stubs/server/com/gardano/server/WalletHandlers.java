package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.gardano.server.OrderHandlers.yuan;

/**
 * The endpoints of the wallet: the balance with its ledger (user/getbalancelist), the recharge
 * packages, exchange codes and recharges (module "recharge") and the caller's coupons
 * (coupon/getmycoupons). A balance is the "yue" of the user's row, in fen; a ledger row of
 * "balance_logs" holds its change and the balance after it in yuan. A recharge ("recharges") is
 * paid through Alipay or WeChat, a payment of the Store that stays unpaid; once paid it adds the
 * package's money and rebate, and the deductions of its exchange code ("recharge_codes", then
 * used), to the balance.
 */
final class WalletHandlers {

    private WalletHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The balance and a page of the ledger, newest first; the old screens (no vcode) get the
        // ledger alone.
        server.on("user/getbalancelist", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> logs = new ArrayList<>(store.findAll("balance_logs", "user_id", text(user, "user_id")));
            logs.sort(Comparator.comparing(row -> text(row, "time_id")));
            Collections.reverse(logs);
            List<JsonObject> page = BranchHandlers.page(logs, request.param("page_num"));
            if (request.param("vcode").isEmpty()) {
                return page;
            }
            JsonArray list = new JsonArray();
            for (JsonObject row : page) {
                list.add(row);
            }
            JsonObject balance = new JsonObject();
            balance.addProperty("yue", text(user, "yue"));
            balance.add("log_list", list);
            return balance;
        });

        server.on("recharge/getrecharge", request -> {
            request.requireUser();
            return store.table("recharge_packages");
        });

        // What an exchange code takes off (adds to) a recharge of the package.
        server.on("recharge/checkcode", request -> {
            request.requireUser();
            rechargePackage(store, request);
            JsonObject answer = new JsonObject();
            answer.addProperty("deductions", text(exchangeCode(store, request.param("code_str")), "deductions"));
            return answer;
        });

        // A recharge of the package (with an exchange code or none), to be paid by Alipay
        // (pay_type 1) or WeChat (2).
        server.on("recharge/setrecharge", request -> {
            final JsonObject user = request.requireUser();
            JsonObject pack = rechargePackage(store, request);
            String codeStr = request.param("code_str");
            final JsonObject code = codeStr.isEmpty() ? null : exchangeCode(store, codeStr);
            String payType = request.param("pay_type");
            if (!"1".equals(payType) && !"2".equals(payType)) {
                throw new ApiServer.ApiException("501", "请选择支付方式");
            }
            final JsonObject recharge = new JsonObject();
            recharge.addProperty("recharge_id", String.valueOf(store.table("recharges").size() + 1));
            recharge.addProperty("user_id", text(user, "user_id"));
            recharge.addProperty("re_id", text(pack, "re_id"));
            recharge.addProperty("money", text(pack, "money"));
            recharge.addProperty("rebate", text(pack, "rebate"));
            recharge.addProperty("code_str", codeStr);
            recharge.addProperty("pay_type", payType);
            recharge.addProperty("status", "0");
            recharge.addProperty("addtime", now());
            store.table("recharges").add(recharge);
            String paymentId = "R" + (store.table("payments").size() + 1) + "-" + text(recharge, "recharge_id");
            JsonObject payment = new JsonObject();
            payment.addProperty("payment_id", paymentId);
            payment.addProperty("recharge_id", text(recharge, "recharge_id"));
            payment.addProperty("channel", payType);
            payment.addProperty("amount", yuan(fen(pack, "money")));
            store.addPayment(payment, () -> {
                long added = fen(recharge, "money") + fen(recharge, "rebate");
                if (code != null && "0".equals(text(code, "used"))) {
                    code.addProperty("used", "1");
                    added += fen(code, "deductions");
                }
                long yue = fen(user, "yue") + added;
                user.addProperty("yue", String.valueOf(yue));
                recharge.addProperty("status", "1");
                JsonObject log = new JsonObject();
                log.addProperty("id", String.valueOf(store.table("balance_logs").size() + 1));
                log.addProperty("user_id", text(user, "user_id"));
                log.addProperty("change", yuan(added));
                log.addProperty("order_id", text(recharge, "recharge_id"));
                log.addProperty("yue", yuan(yue));
                log.addProperty("remark", "充值");
                log.addProperty("time_id", now());
                store.table("balance_logs").add(log);
            });
            return OrderHandlers.payRequest(payType, paymentId, "充值", fen(pack, "money"));
        });

        // The caller's coupons by page: type "1" those usable now, "0" the used and expired ones
        // (a coupon past its end_date counts as expired, status "2"); each with its days left and
        // its dates, a discount coupon (type "1") with its 折 as coupon_money.
        server.on("coupon/getmycoupons", request -> {
            JsonObject user = request.requireUser();
            String today = today();
            List<JsonObject> coupons = new ArrayList<>();
            for (JsonObject row : store.findAll("coupons", "user_id", text(user, "user_id"))) {
                JsonObject coupon = row.deepCopy();
                String end = text(coupon, "end_date");
                if ("0".equals(text(coupon, "status")) && end.compareTo(today) < 0) {
                    coupon.addProperty("status", "2");
                }
                if ("1".equals(text(coupon, "type"))) {
                    coupon.addProperty("coupon_money", text(coupon, "coupon_scale"));
                }
                if ("1".equals(request.param("type")) == "0".equals(text(coupon, "status"))) {
                    addDates(coupon);
                    coupons.add(coupon);
                }
            }
            return BranchHandlers.page(coupons, request.param("page_num"));
        });
    }

    /** The package of re_id (the new screens send it under the key ""); 401 when there is none. */
    private static JsonObject rechargePackage(Store store, ApiRequest request) throws ApiServer.ApiException {
        String reId = request.param("re_id").isEmpty() ? request.param("") : request.param("re_id");
        JsonObject pack = store.find("recharge_packages", "re_id", reId);
        if (pack == null) {
            throw new ApiServer.ApiException("401", "充值套餐不存在");
        }
        return pack;
    }

    /** The exchange code, not yet used; 503 when unknown, 504 when used. */
    private static JsonObject exchangeCode(Store store, String codeStr) throws ApiServer.ApiException {
        JsonObject code = codeStr.isEmpty() ? null : store.find("recharge_codes", "code_str", codeStr);
        if (code == null) {
            throw new ApiServer.ApiException("503", "兑换码不存在");
        }
        if (!"0".equals(text(code, "used"))) {
            throw new ApiServer.ApiException("504", "兑换码已使用");
        }
        return code;
    }

    /** Adds a coupon's days left (overday) and its dates (date_des), as the coupon lists show them. */
    static void addDates(JsonObject coupon) {
        String end = text(coupon, "end_date");
        coupon.addProperty("overday", String.valueOf(daysBetween(today(), end)));
        coupon.addProperty("date_des", text(coupon, "start_date") + "至" + end);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static long daysBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            return Math.round((format.parse(to).getTime() - format.parse(from).getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String text(JsonObject row, String key) {
        return CommunityHandlers.text(row, key);
    }

    private static long fen(JsonObject row, String key) {
        String value = text(row, key);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static String now() {
        return CommunityHandlers.now();
    }
}
