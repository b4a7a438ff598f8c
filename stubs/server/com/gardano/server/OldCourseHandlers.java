/*
 * Serves the older course screens from the in-memory Store tables: register binds each endpoint to
 * the ApiServer, reads the request's params and answers with JSON rows built from classes,
 * courses, teachers, branches and enrolments. The two purchase endpoints share pay, which first
 * takes the coupon off the amount in fen and then the balance, after checking the SMS code. It
 * then either runs paid at once or hands paid to Store.addPayment as the work to run once the
 * payment counts as paid. paid is where the purchase changes state: it marks the order and coupon
 * used, lowers the balance with a log row, and adds one user_courses row per student. So the
 * course-list endpoints only show a purchase after paid has run.
 */
package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The endpoints only the older screens call (dances/ClassesListActivity, ConfirmBuyCourseActivity):
 * a branch's courses and classes, a user's favourite branches (rows of "branch_favourites":
 * user_id, branch_id), one class with what the buyer needs, and the one-step course purchase
 * (course/buycourse, course/payorderagain). A purchase is a row of "orders" (type "1", status "0"
 * unpaid, "1" paid); paid, each of its students becomes a row of "user_courses". Balance (user
 * "yue", fen) needs the SMS code of user/sendsmsbyyue (OrderHandlers); what the balance doesn't
 * cover goes to an Alipay/WeChat payment of the Store, which stays unpaid until a test marks it
 * paid. The old course list (course/getmycourselist) shows the enrolments in its own status codes.
 */
final class OldCourseHandlers {

    /** The answer of a purchase the balance (and coupon) paid in full. */
    static final String PAID_BY_BALANCE = "artseedpayok";

    /**
     * An enrolment's status ("0" running, "1" finished, "2" leaving, "3" on leave, "4" left) in the
     * old course list's codes ("4" running, "0" finished, "7" leaving, "8" left).
     */
    private static final String[] OLD_STATUS = {"4", "0", "7", "4", "8"};

    private OldCourseHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The courses that have classes at the branch, each with their teachers there.
        server.on("branch/getcourselistbybranch", request -> {
            String branchId = request.param("branch_id");
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject course : store.table("courses")) {
                JsonArray teachers = new JsonArray();
                List<String> seen = new ArrayList<>();
                for (JsonObject klass : classesOf(store, branchId, text(course, "course_id"))) {
                    JsonObject teacher = store.find("teachers", "teacher_id", text(klass, "teacher_id"));
                    if (teacher != null && !seen.contains(text(teacher, "teacher_id"))) {
                        seen.add(text(teacher, "teacher_id"));
                        teachers.add(teacherRow(teacher));
                    }
                }
                if (seen.isEmpty()) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (String key : new String[] {"course_id", "name", "logo", "introduction", "dance_id"}) {
                    row.addProperty(key, text(course, key));
                }
                JsonObject dance = store.find("dances", "dance_id", text(course, "dance_id"));
                row.addProperty("dance_name", dance == null ? "" : text(dance, "name"));
                row.add("teacher", teachers);
                courses.add(row);
            }
            return courses;
        });

        // The classes of a course at a branch, of one teacher ("0": all), 10 a page.
        server.on("course/getclassbyct", request -> {
            List<JsonObject> classes = new ArrayList<>();
            for (JsonObject klass : classesOf(store, request.param("branch_id"), request.param("course_id"))) {
                String teacherId = request.param("teacher_id");
                if (teacherId.isEmpty() || "0".equals(teacherId) || teacherId.equals(text(klass, "teacher_id"))) {
                    classes.add(classRow(store, klass));
                }
            }
            return BranchHandlers.page(classes, request.param("page_num"));
        });

        // Type "1" makes the branch a favourite of the caller, "2" removes it; answers whether it
        // is a favourite now.
        server.on("branch/collectbranch", request -> {
            JsonObject user = request.requireUser();
            String branchId = request.param("branch_id");
            if (store.find("branches", "branch_id", branchId) == null) {
                throw new ApiServer.ApiException("404", "网点不存在");
            }
            JsonObject favourite = favourite(store, text(user, "user_id"), branchId);
            if ("1".equals(request.param("type"))) {
                if (favourite == null) {
                    favourite = new JsonObject();
                    favourite.addProperty("user_id", text(user, "user_id"));
                    favourite.addProperty("branch_id", branchId);
                    store.table("branch_favourites").add(favourite);
                }
                return true;
            }
            if ("2".equals(request.param("type"))) {
                store.table("branch_favourites").remove(favourite);
                return false;
            }
            throw new ApiServer.ApiException("97", "参数错误");
        });

        // One class for the buyer: its course, teacher, branch and room, the caller's balance
        // (yuan), students already in it, usable coupons and the caller's unpaid order for it.
        server.on("course/getclassbyid", request -> {
            JsonObject user = request.requireUser();
            JsonObject klass = store.find("classes", "class_id", request.param("class_id"));
            if (klass == null) {
                throw new ApiServer.ApiException("401", "班级不存在");
            }
            JsonObject row = classRow(store, klass);
            JsonObject course = store.find("courses", "course_id", text(klass, "course_id"));
            row.addProperty("course_id", text(klass, "course_id"));
            row.addProperty("course_logo", course == null ? "" : text(course, "logo"));
            row.addProperty("introduction", course == null ? "" : text(course, "introduction"));
            row.addProperty("branch_id", text(klass, "branch_id"));
            row.addProperty("teacher_id", text(klass, "teacher_id"));
            row.addProperty("teacher_name", row.getAsJsonObject("teacher").get("teacher_name").getAsString());
            row.addProperty("teacher_logo", row.getAsJsonObject("teacher").get("logo").getAsString());
            JsonObject branch = row.getAsJsonObject("branch");
            for (String key : new String[] {"locale", "latitude", "longitude"}) {
                row.addProperty(key, branch.has(key) ? branch.get(key).getAsString() : "");
            }
            row.addProperty("class_room", row.get("classroom_name").getAsString());
            row.addProperty("old_price", text(klass, "old_price"));
            row.addProperty("rebate", text(klass, "rebate"));
            row.addProperty("yue", yuan(Long.parseLong(text(user, "yue"))));
            List<String> enrolled = new ArrayList<>();
            for (JsonObject enrolment : store.findAll("user_courses", "class_id", text(klass, "class_id"))) {
                if (text(enrolment, "user_id").equals(text(user, "user_id"))) {
                    enrolled.add(text(enrolment, "student_id"));
                }
            }
            row.addProperty("student_ids", String.join(",", enrolled));
            row.addProperty("coupons", String.valueOf(usableCoupons(store, user).size()));
            JsonObject order = new JsonObject();
            order.addProperty("order_id", "");
            order.addProperty("student_ids", "");
            for (JsonObject open : store.findAll("orders", "class_id", text(klass, "class_id"))) {
                if (text(open, "user_id").equals(text(user, "user_id")) && "0".equals(text(open, "status"))) {
                    order.addProperty("order_id", text(open, "order_id"));
                    order.addProperty("student_ids", text(open, "student_ids"));
                }
            }
            row.add("order", order);
            return row;
        });

        // The caller's enrolments, newest first, 10 a page, as the old course list reads them: each
        // also carries its class under "class".
        server.on("course/getmycourselist", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> enrolments = new ArrayList<>(store.findAll("user_courses", "user_id", text(user, "user_id")));
            enrolments.sort((a, b) -> text(b, "buy_time").compareTo(text(a, "buy_time")));
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject enrolment : BranchHandlers.page(enrolments, request.param("page_num"))) {
                JsonObject course = MyCourseHandlers.courseBean(store, enrolment);
                course.add("class", course.has("class_info") ? course.get("class_info").deepCopy() : new JsonObject());
                course.addProperty("status", OLD_STATUS[Integer.parseInt(text(course, "status"))]);
                courses.add(course);
            }
            return courses;
        });

        // The old "my classes": every lesson of the caller's enrolments, attended and to come,
        // in date order, with its date as start_lesson and the student's name, 10 a page.
        server.on("order/getmyclasslist", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> lessons = new ArrayList<>();
            for (JsonObject enrolment : store.findAll("user_courses", "user_id", text(user, "user_id"))) {
                for (MyCourseHandlers.Lesson lesson : MyCourseHandlers.timetable(store, enrolment)) {
                    JsonObject item = MyCourseHandlers.timetableItem(store, enrolment, lesson);
                    item.addProperty("students", text(item.getAsJsonObject("students"), "name"));
                    item.addProperty("start_lesson", lesson.date.toString());
                    lessons.add(item);
                }
            }
            lessons.sort((a, b) -> (text(a, "start_lesson") + text(a, "start_time")).compareTo(text(b, "start_lesson") + text(b, "start_time")));
            return BranchHandlers.page(lessons, request.param("page_num"));
        });

        // A new order for the class and students, paid at once (see pay).
        server.on("course/buycourse", request -> {
            // The older baoming purchase names the caller by "user_id" instead of a token.
            JsonObject user = HonorHandlers.owner(store, request);
            JsonObject klass = store.find("classes", "class_id", request.param("class_id"));
            if (klass == null) {
                throw new ApiServer.ApiException("401", "班级不存在");
            }
            String[] studentIds = request.param("student_ids").isEmpty() ? new String[0]
                    : request.param("student_ids").split(",");
            if (studentIds.length == 0) {
                throw new ApiServer.ApiException("201", "请选择学员");
            }
            int pupils = store.findAll("user_courses", "class_id", text(klass, "class_id")).size();
            if ("3".equals(text(klass, "status")) || pupils + studentIds.length > Integer.parseInt(text(klass, "pupils_max"))) {
                throw new ApiServer.ApiException("501", "本班级报名已满！");
            }
            for (String studentId : studentIds) {
                JsonObject student = store.find("students", "student_id", studentId);
                if (student == null || !text(student, "user_id").equals(text(user, "user_id"))) {
                    throw new ApiServer.ApiException("202", "学员不存在");
                }
                for (JsonObject enrolment : store.findAll("user_courses", "student_id", studentId)) {
                    if (text(enrolment, "class_id").equals(text(klass, "class_id"))) {
                        throw new ApiServer.ApiException("206", text(student, "name") + "已报名该班级");
                    }
                }
            }
            JsonObject order = new JsonObject();
            order.addProperty("order_id", newId(store, "orders", "order_id"));
            order.addProperty("user_id", text(user, "user_id"));
            order.addProperty("type", "1");
            order.addProperty("status", "0");
            order.addProperty("branch_id", text(klass, "branch_id"));
            order.addProperty("class_id", text(klass, "class_id"));
            order.addProperty("course_id", text(klass, "course_id"));
            order.addProperty("student_ids", request.param("student_ids"));
            long fen = Math.round(Double.parseDouble(text(klass, "amount")) * 100) * studentIds.length;
            order.addProperty("amount", yuan(fen));
            order.addProperty("addtime", now());
            store.table("orders").add(order);
            return pay(store, user, order, request);
        });

        // Pays the caller's unpaid order again (see pay).
        server.on("course/payorderagain", request -> {
            JsonObject user = request.requireUser();
            JsonObject order = store.find("orders", "order_id", request.param("order_id"));
            if (order == null || !text(order, "user_id").equals(text(user, "user_id")) || !"0".equals(text(order, "status"))) {
                throw new ApiServer.ApiException("536", "订单不存在或已支付");
            }
            return pay(store, user, order, request);
        });
    }

    /**
     * Pays the order: the coupon (coupon_id, "0" none) comes off first, then with is_yue "1" the
     * balance (needs the SMS code as vercode); what is left goes to Alipay (pay_type "1") or
     * WeChat ("2") and stays unpaid until the provider's notice; nothing left, the order is paid.
     */
    private static Object pay(Store store, JsonObject user, JsonObject order, ApiRequest request)
            throws ApiServer.ApiException {
        long due = Math.round(Double.parseDouble(text(order, "amount")) * 100);
        String couponId = request.param("coupon_id");
        JsonObject coupon = null;
        if (!couponId.isEmpty() && !"0".equals(couponId)) {
            coupon = store.find("coupons", "coupon_id", couponId);
            if (coupon == null || !usableCoupons(store, user).contains(coupon) || due < Long.parseLong(text(coupon, "ambit"))) {
                throw new ApiServer.ApiException("502", "优惠券不可用");
            }
            due = "1".equals(text(coupon, "type"))
                    ? Math.round(due * Double.parseDouble(text(coupon, "coupon_money")) / 10)
                    : Math.max(0, due - Long.parseLong(text(coupon, "coupon_money")));
        }
        long fromBalance = 0;
        if ("1".equals(request.param("is_yue")) && due > 0) {
            String code = store.smsCode(text(user, "phone"));
            if (code == null || !code.equals(request.param("vercode"))) {
                throw new ApiServer.ApiException("107", "验证码错误");
            }
            fromBalance = Math.min(due, Long.parseLong(text(user, "yue")));
            due -= fromBalance;
        }
        String payType = request.param("pay_type");
        if (due > 0 && !"1".equals(payType) && !"2".equals(payType)) {
            throw new ApiServer.ApiException("502", "请选择支付方式");
        }
        order.addProperty("coupon_id", coupon == null ? "0" : couponId);
        order.addProperty("is_yue", request.param("is_yue"));
        order.addProperty("yue_used", yuan(fromBalance));
        order.addProperty("pay_type", payType);
        final JsonObject usedCoupon = coupon;
        final long balance = fromBalance;
        Runnable paidWork = () -> paid(store, user, order, usedCoupon, balance);
        if (due == 0) {
            paidWork.run();
            return PAID_BY_BALANCE;
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_id", "C" + newId(store, "payments", "payment_id"));
        payment.addProperty("order_id", text(order, "order_id"));
        payment.addProperty("channel", payType);
        payment.addProperty("amount", yuan(due));
        store.addPayment(payment, paidWork);
        JsonObject reply = new JsonObject();
        if ("1".equals(payType)) {
            // Unlike an Alipay app-payment order string, which carries the merchant's app id and a
            // signature, this param holds only the payment id, the amount and the order id, with
            // no signature.
            reply.addProperty("param", "out_trade_no=" + payment.get("payment_id").getAsString()
                    + "&total_fee=" + yuan(due) + "&subject=" + text(order, "order_id"));
        } else {
            // No call goes to WeChat here: appid and partnerid are fixed values, and prepayid,
            // noncestr and sign all repeat the payment id. A real WeChat app payment gets its
            // prepayid from WeChat's order API and computes sign over these fields with the
            // merchant key.
            String id = payment.get("payment_id").getAsString();
            reply.addProperty("appid", "wx-stand-in");
            reply.addProperty("partnerid", "stand-in");
            reply.addProperty("prepayid", id);
            reply.addProperty("package", "Sign=WXPay");
            reply.addProperty("packageValue", "Sign=WXPay");
            reply.addProperty("noncestr", id);
            reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reply.addProperty("sign", id);
        }
        return reply;
    }

    /** What a paid order buys: the balance and coupon are spent, each student joins the class. */
    private static void paid(Store store, JsonObject user, JsonObject order, JsonObject coupon, long fromBalance) {
        order.addProperty("status", "1");
        order.addProperty("buy_time", now());
        if (coupon != null) {
            coupon.addProperty("status", "1");
        }
        if (fromBalance > 0) {
            long left = Long.parseLong(text(user, "yue")) - fromBalance;
            user.addProperty("yue", String.valueOf(left));
            JsonObject log = new JsonObject();
            log.addProperty("id", String.valueOf(store.table("balance_logs").size() + 1));
            log.addProperty("user_id", text(user, "user_id"));
            log.addProperty("change", "-" + yuan(fromBalance));
            log.addProperty("order_id", text(order, "order_id"));
            log.addProperty("yue", yuan(left));
            log.addProperty("remark", "购买课程");
            log.addProperty("time_id", now());
            store.table("balance_logs").add(log);
        }
        for (String studentId : text(order, "student_ids").split(",")) {
            JsonObject enrolment = new JsonObject();
            enrolment.addProperty("user_course_id", String.valueOf(store.table("user_courses").size() + 1));
            enrolment.addProperty("user_id", text(user, "user_id"));
            enrolment.addProperty("student_id", studentId);
            enrolment.addProperty("class_id", text(order, "class_id"));
            enrolment.addProperty("course_id", text(order, "course_id"));
            enrolment.addProperty("order_id", text(order, "order_id"));
            enrolment.addProperty("status", "0");
            enrolment.addProperty("xf_status", "0");
            enrolment.addProperty("all_lesson", text(store.find("classes", "class_id", text(order, "class_id")), "lesson_num"));
            enrolment.addProperty("buy_time", text(order, "buy_time"));
            for (String key : new String[] {"lesson_end", "group_id", "refund_id", "no_audit_reason"}) {
                enrolment.addProperty(key, "");
            }
            store.table("user_courses").add(enrolment);
        }
    }

    /** The first number past the table's row count that no row of it has as its id yet. */
    private static String newId(Store store, String table, String key) {
        int id = store.table(table).size() + 1;
        while (store.find(table, key, String.valueOf(id)) != null || store.find(table, key, "C" + id) != null) {
            id++;
        }
        return String.valueOf(id);
    }

    /** Whether the branch is one of the user's favourites: "1" or "0". */
    static String isFavourite(Store store, JsonObject user, String branchId) {
        return user != null && favourite(store, text(user, "user_id"), branchId) != null ? "1" : "0";
    }

    private static JsonObject favourite(Store store, String userId, String branchId) {
        for (JsonObject row : store.findAll("branch_favourites", "user_id", userId)) {
            if (text(row, "branch_id").equals(branchId)) {
                return row;
            }
        }
        return null;
    }

    private static List<JsonObject> classesOf(Store store, String branchId, String courseId) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonObject klass : store.findAll("classes", "branch_id", branchId)) {
            if (text(klass, "course_id").equals(courseId)) {
                classes.add(klass);
            }
        }
        return classes;
    }

    /** A class as the old lists read it (ClassesNew), with its teacher, branch and room. */
    private static JsonObject classRow(Store store, JsonObject klass) {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"class_id", "class_name", "price", "amount", "old_amount", "discount_type",
                "sale_info", "status", "caninsert", "pupils_max", "minage", "maxage", "lesson_num", "lesson_time",
                "start_lesson"}) {
            row.addProperty(key, text(klass, key));
        }
        row.addProperty("pupils_num", String.valueOf(store.findAll("user_courses", "class_id", text(klass, "class_id")).size()));
        row.add("lessons", klass.has("lessons") ? klass.get("lessons").deepCopy() : new JsonArray());
        JsonObject course = store.find("courses", "course_id", text(klass, "course_id"));
        row.addProperty("course_name", course == null ? "" : text(course, "name"));
        JsonObject room = store.find("classrooms", "room_id", text(klass, "room_id"));
        row.addProperty("classroom_name", room == null ? "" : text(room, "name"));
        JsonObject teacher = store.find("teachers", "teacher_id", text(klass, "teacher_id"));
        row.add("teacher", teacher == null ? new JsonObject() : teacherRow(teacher));
        JsonObject branch = store.find("branches", "branch_id", text(klass, "branch_id"));
        row.add("branch", branch == null ? new JsonObject() : branch.deepCopy());
        return row;
    }

    private static JsonObject teacherRow(JsonObject teacher) {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"teacher_id", "teacher_name", "logo"}) {
            row.addProperty(key, text(teacher, key));
        }
        return row;
    }

    /** The caller's coupons with status "0" whose end date hasn't passed. */
    private static List<JsonObject> usableCoupons(Store store, JsonObject user) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        List<JsonObject> usable = new ArrayList<>();
        for (JsonObject coupon : store.findAll("coupons", "user_id", text(user, "user_id"))) {
            if ("0".equals(text(coupon, "status")) && text(coupon, "end_date").compareTo(today) >= 0) {
                usable.add(coupon);
            }
        }
        return usable;
    }

    private static String yuan(long fen) {
        return String.format(Locale.US, "%d.%02d", fen / 100, fen % 100);
    }

    private static String now() {
        return CommunityHandlers.now();
    }

    private static String text(JsonObject row, String key) {
        return CommunityHandlers.text(row, key);
    }
}
