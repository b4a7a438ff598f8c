package com.gardano.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The endpoints of module "bespeak": free trial classes. The trial slots of a dance at a branch
 * (rows of "trial_slots", each meeting weekly: its next date is computed from today), and the
 * caller's trial requests (rows of "bespeaks"): by dance and branch (type 0) or into a class
 * (type 1), status 0 applying, 1 booked, 2 done, 3 closed, 5 cancelled.
 */
final class BespeakHandlers {

    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private BespeakHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The trial slots of the dance at the branch ("0": every branch), each on its next date.
        server.on("bespeak/getbespeaklistbydance", request -> {
            String branchId = request.param("branch_id");
            List<JsonObject> slots = new ArrayList<>();
            for (JsonObject slot : store.findAll("trial_slots", "dance_id", request.param("dance_id"))) {
                if (!branchId.isEmpty() && !"0".equals(branchId) && !branchId.equals(text(slot, "branch_id"))) {
                    continue;
                }
                int week = slot.get("week").getAsInt();
                JsonObject row = new JsonObject();
                row.addProperty("bespeak_id", text(slot, "slot_id"));
                row.addProperty("logo", text(slot, "logo"));
                row.addProperty("title", text(slot, "title"));
                row.addProperty("classroom_name", text(store.find("classrooms", "room_id", text(slot, "room_id")), "name"));
                row.addProperty("when_lesson", text(slot, "when_lesson"));
                row.addProperty("start_lesson", LocalDate.now()
                        .with(TemporalAdjusters.next(DayOfWeek.of(week))).toString());
                row.addProperty("week", WEEKDAYS[week - 1]);
                row.addProperty("pupils_num", text(slot, "pupils_num"));
                row.addProperty("pupils_max", text(slot, "pupils_max"));
                slots.add(row);
            }
            return BranchHandlers.page(slots, request.param("page_num"));
        });

        // The caller's children that already have an open request (applying or booked) for the
        // target: the dance at the branch (type 0) or the class (type 1).
        server.on("bespeak/getmybespeakstudents", request -> {
            JsonObject user = request.requireUser();
            List<String> students = new ArrayList<>();
            for (JsonObject bespeak : open(store, user, request)) {
                for (String id : text(bespeak, "student_ids").split(",")) {
                    if (!students.contains(id)) {
                        students.add(id);
                    }
                }
            }
            return students;
        });

        // A new trial request for the caller's chosen children; none may have an open one for the
        // same target.
        server.on("bespeak/addbespeak", request -> {
            JsonObject user = request.requireUser();
            String type = request.param("type");
            if (!"0".equals(type) && !"1".equals(type)) {
                throw new ApiServer.ApiException("97", "参数错误");
            }
            if ("1".equals(type) ? store.find("classes", "class_id", request.param("class_id")) == null
                    : store.find("dances", "dance_id", request.param("dance_id")) == null
                    || store.find("branches", "branch_id", request.param("branch_id")) == null) {
                throw new ApiServer.ApiException("404", "预约的课程不存在");
            }
            if (request.param("student_ids").isEmpty()) {
                throw new ApiServer.ApiException("207", "请先选择学员");
            }
            if (request.param("phone").trim().isEmpty()) {
                throw new ApiServer.ApiException("97", "请输入联系电话");
            }
            List<String> booked = new ArrayList<>();
            for (JsonObject bespeak : open(store, user, request)) {
                booked.addAll(Arrays.asList(text(bespeak, "student_ids").split(",")));
            }
            for (String id : request.param("student_ids").split(",")) {
                JsonObject student = store.find("students", "student_id", id);
                if (student == null || !text(student, "user_id").equals(text(user, "user_id"))) {
                    throw new ApiServer.ApiException("206", "学员不存在");
                }
                if (booked.contains(id)) {
                    throw new ApiServer.ApiException("208", text(student, "name") + "已经预约过了");
                }
            }
            JsonObject bespeak = new JsonObject();
            bespeak.addProperty("bespeak_id", UserHandlers.nextId(store.table("bespeaks"), "bespeak_id"));
            bespeak.addProperty("user_id", text(user, "user_id"));
            bespeak.addProperty("type", type);
            for (String key : new String[] {"dance_id", "branch_id", "class_id", "student_ids", "phone", "remark"}) {
                bespeak.addProperty(key, request.param(key).trim());
            }
            if ("1".equals(type)) {
                JsonObject klass = store.find("classes", "class_id", request.param("class_id"));
                bespeak.addProperty("branch_id", text(klass, "branch_id"));
                bespeak.addProperty("dance_id", text(store.find("courses", "course_id", text(klass, "course_id")), "dance_id"));
            }
            bespeak.addProperty("status", "0");
            bespeak.addProperty("time_id", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            bespeak.addProperty("booking_date", "");
            bespeak.addProperty("booking_time", "");
            bespeak.addProperty("manager", "");
            store.table("bespeaks").add(bespeak);
            return "预约成功";
        });

        // The caller's trial requests, newest first, 10 a page.
        server.on("bespeak/getmybespeaklist", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject bespeak : store.findAll("bespeaks", "user_id", text(user, "user_id"))) {
                rows.add(bean(store, bespeak));
            }
            rows.sort(Comparator.comparing((JsonObject row) -> text(row, "time_id")).reversed());
            return BranchHandlers.page(rows, request.param("page_num"));
        });

        // Cancels one of the caller's requests; only one still applying (status 0) can be.
        server.on("bespeak/cancelbespeak", request -> {
            JsonObject user = request.requireUser();
            JsonObject bespeak = store.find("bespeaks", "bespeak_id", request.param("bespeak_id"));
            if (bespeak == null || !text(bespeak, "user_id").equals(text(user, "user_id"))) {
                throw new ApiServer.ApiException("404", "预约不存在");
            }
            if ("5".equals(text(bespeak, "status"))) {
                throw new ApiServer.ApiException("209", "该预约已取消");
            }
            if (!"0".equals(text(bespeak, "status"))) {
                throw new ApiServer.ApiException("209", "该预约已受理，不能取消");
            }
            bespeak.addProperty("status", "5");
            return bean(store, bespeak);
        });
    }

    /** The caller's requests, applying or booked, for the target the request names. */
    private static List<JsonObject> open(Store store, JsonObject user, ApiRequest request) {
        List<JsonObject> found = new ArrayList<>();
        String type = request.param("type");
        for (JsonObject bespeak : store.findAll("bespeaks", "user_id", text(user, "user_id"))) {
            String status = text(bespeak, "status");
            if (!type.equals(text(bespeak, "type")) || !("0".equals(status) || "1".equals(status))) {
                continue;
            }
            boolean same = "1".equals(type)
                    ? text(bespeak, "class_id").equals(request.param("class_id"))
                    : text(bespeak, "dance_id").equals(request.param("dance_id"))
                    && text(bespeak, "branch_id").equals(request.param("branch_id"));
            if (same) {
                found.add(bespeak);
            }
        }
        return found;
    }

    /** A request as the app shows it: with the names of its branch, dance, class and children. */
    private static JsonObject bean(Store store, JsonObject bespeak) {
        JsonObject bean = new JsonObject();
        bean.addProperty("bespeak_id", text(bespeak, "bespeak_id"));
        bean.addProperty("type", Integer.parseInt(text(bespeak, "type")));
        bean.addProperty("branch_name", text(store.find("branches", "branch_id", text(bespeak, "branch_id")), "name"));
        bean.addProperty("dance_name", text(store.find("dances", "dance_id", text(bespeak, "dance_id")), "name"));
        bean.addProperty("class_name", text(store.find("classes", "class_id", text(bespeak, "class_id")), "class_name"));
        bean.addProperty("time_id", text(bespeak, "time_id"));
        bean.addProperty("remark", text(bespeak, "remark"));
        List<String> names = new ArrayList<>();
        for (String id : text(bespeak, "student_ids").split(",")) {
            JsonObject student = store.find("students", "student_id", id);
            if (student != null) {
                names.add(text(student, "name"));
            }
        }
        bean.addProperty("student_name", String.join(",", names));
        bean.addProperty("status", Integer.parseInt(text(bespeak, "status")));
        bean.addProperty("booking_date", text(bespeak, "booking_date"));
        bean.addProperty("booking_time", text(bespeak, "booking_time"));
        bean.addProperty("manager", text(bespeak, "manager"));
        return bean;
    }

    private static String text(JsonObject row, String key) {
        return CommunityHandlers.text(row, key);
    }
}
