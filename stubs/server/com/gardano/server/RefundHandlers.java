package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.gardano.server.MyCourseHandlers.attended;
import static com.gardano.server.MyCourseHandlers.number;
import static com.gardano.server.MyCourseHandlers.ownEnrolment;
import static com.gardano.server.MyCourseHandlers.text;

/**
 * Leaving a class ("refunds"): the reasons offered ("refund_reasons") and what would come back
 * for the lessons not yet taken, the request (enrolment status "2", its refund_id set) and its
 * withdrawal (status back to "0"). A ticket class gives back its tickets (to the wallet side,
 * ref_yue); a cash course its price of the lessons left, either all to the wallet (ref_yue) or,
 * for the part paid in cash, to the original channel (ref_cash; pay_yue on the enrolment is the
 * part paid from the wallet, in fen). The school decides a request later, outside the app.
 */
final class RefundHandlers {

    private RefundHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        server.on("refund/getrefundreason", request -> {
            JsonObject enrolment = ownEnrolment(store, request);
            if (!"0".equals(text(enrolment, "status"))) {
                throw new ApiServer.ApiException("400", "当前课程不可退班");
            }
            JsonObject answer = new JsonObject();
            JsonArray reasons = new JsonArray();
            for (JsonObject reason : store.table("refund_reasons")) {
                reasons.add(text(reason, "reason"));
            }
            answer.add("reasons", reasons);
            JsonObject klass = store.find("classes", "class_id", text(enrolment, "class_id"));
            int left = Math.max(0, number(text(enrolment, "all_lesson")) - attended(store, enrolment));
            if (!cashCourse(store, enrolment)) {
                int tickets = left * number(MyCourseHandlers.ticketsPerLesson(klass));
                answer.add("ref_yue", amounts(String.valueOf(tickets), 0, 0, "剩余" + left + "节课退还课次券"));
                answer.add("ref_cash", null);
            } else {
                int total = left * MyCourseHandlers.pricePerLesson(klass);
                int yue = Math.min(total, number(text(enrolment, "pay_yue")));
                answer.add("ref_yue", amounts("0", 0, total, "剩余" + left + "节课全部退回钱包"));
                answer.add("ref_cash", total > yue ? amounts("0", total - yue, yue, "现金部分原路退回，3-7个工作日到账") : null);
            }
            return answer;
        });

        server.on("refund/setrefund", request -> apply(store, request, "1"));

        // A cash course's request; type "1" back to the wallet, "2" to the original channel.
        server.on("refund/setTsRefund", request -> {
            String type = request.param("type");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new ApiServer.ApiException("400", "请选择退还方式");
            }
            return apply(store, request, type);
        });

        server.on("refund/cancelrefund", request -> {
            // The older MyCoursesActivity names the request by refund_id instead of user_course_id.
            JsonObject enrolment = request.param("refund_id").isEmpty() ? ownEnrolment(store, request)
                    : store.find("user_courses", "refund_id", request.param("refund_id"));
            if (enrolment == null || !text(request.requireUser(), "user_id").equals(text(enrolment, "user_id"))) {
                throw new ApiServer.ApiException("404", "没有找到这门课程");
            }
            JsonObject refund = store.find("refunds", "refund_id", text(enrolment, "refund_id"));
            if (!"2".equals(text(enrolment, "status")) || refund == null || !"0".equals(text(refund, "status"))) {
                throw new ApiServer.ApiException("400", "没有待处理的退班申请");
            }
            refund.addProperty("status", "3");
            enrolment.addProperty("status", "0");
            enrolment.addProperty("refund_id", "");
            return MyCourseHandlers.courseBean(store, enrolment);
        });
    }

    private static Object apply(Store store, ApiRequest request, String type) throws ApiServer.ApiException {
        JsonObject enrolment = ownEnrolment(store, request);
        String reason = request.param("reason").trim();
        if (reason.isEmpty()) {
            throw new ApiServer.ApiException("400", "请选择退还原因");
        }
        if ("3".equals(text(enrolment, "status"))) {
            throw new ApiServer.ApiException("400", "请先取消请假后，再申请退班");
        }
        if (!"0".equals(text(enrolment, "status"))) {
            throw new ApiServer.ApiException("400", "当前课程不可退班");
        }
        JsonObject refund = new JsonObject();
        refund.addProperty("refund_id", String.valueOf(store.table("refunds").size() + 1));
        refund.addProperty("user_id", text(enrolment, "user_id"));
        refund.addProperty("user_course_id", text(enrolment, "user_course_id"));
        refund.addProperty("reason", reason);
        refund.addProperty("type", type);
        refund.addProperty("status", "0");
        refund.addProperty("addtime", MyCourseHandlers.now());
        store.table("refunds").add(refund);
        enrolment.addProperty("status", "2");
        enrolment.addProperty("refund_id", text(refund, "refund_id"));
        return "success";
    }

    private static boolean cashCourse(Store store, JsonObject enrolment) {
        JsonObject klass = store.find("classes", "class_id", text(enrolment, "class_id"));
        return "3".equals(text(store.find("courses", "course_id", text(klass, "course_id")), "course_type"));
    }

    private static JsonObject amounts(String ticket, int cash, int yue, String des) {
        JsonObject info = new JsonObject();
        info.addProperty("ticket", ticket);
        info.addProperty("cash", String.valueOf(cash));
        info.addProperty("coupon", "0");
        info.addProperty("yue", String.valueOf(yue));
        info.addProperty("des", des);
        return info;
    }
}
