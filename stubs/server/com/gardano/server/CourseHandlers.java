package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The endpoints of module "course" for the catalogue: dance categories, their courses, a course;
 * and the old app's trial booking of a class: the rooms where a course is taught, their classes
 * by weekday, and a trial lesson booked into a class (rows of "class_trials", one per user and
 * class, listed by order/getbespeaklist).
 */
final class CourseHandlers {

    private CourseHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The dance categories, the tabs of the course catalogue.
        server.on("course/getdance", request -> {
            List<JsonObject> dances = new ArrayList<>();
            for (JsonObject dance : store.table("dances")) {
                dances.add(dance.deepCopy());
            }
            return dances;
        });

        // The courses of one dance with the banners shown over them.
        server.on("course/getcourselist", request -> {
            String danceId = request.param("dance_id");
            JsonArray banners = new JsonArray();
            for (JsonObject banner : store.findAll("banners", "dance_id", danceId)) {
                banners.add(banner.deepCopy());
            }
            JsonArray courses = new JsonArray();
            for (JsonObject course : store.findAll("courses", "dance_id", danceId)) {
                courses.add(course.deepCopy());
            }
            JsonObject list = new JsonObject();
            list.add("banners", banners);
            list.add("courses", courses);
            return list;
        });

        // One course with its age requirement and show list.
        server.on("course/getcourseinfo", request -> {
            JsonObject course = store.find("courses", "course_id", request.param("course_id"));
            if (course == null) {
                throw new ApiServer.ApiException("401", "课程不存在");
            }
            JsonObject detail = new JsonObject();
            detail.add("courses", course.deepCopy());
            return detail;
        });

        // The rooms where classes of the course meet, with their branch's address and position.
        server.on("course/getschoolroom", request -> {
            List<JsonObject> rooms = new ArrayList<>();
            for (JsonObject room : store.table("classrooms")) {
                if (!classesOf(store, request.param("course_id"), room.get("room_id").getAsString()).isEmpty()) {
                    JsonObject branch = store.find("branches", "branch_id", room.get("branch_id").getAsString());
                    JsonObject row = new JsonObject();
                    row.add("room_id", room.get("room_id"));
                    row.add("name", room.get("name"));
                    row.add("locale", branch.get("locale"));
                    row.add("latitude", branch.get("latitude"));
                    row.add("longitude", branch.get("longitude"));
                    rooms.add(row);
                }
            }
            return rooms;
        });

        // The course's classes in the room ("0": every room): type "1" as one list, otherwise by
        // weekday, with the classes still enrolling (status "1") as the recommended ones.
        server.on("course/getclass", request -> {
            JsonObject course = store.find("courses", "course_id", request.param("course_id"));
            if (course == null) {
                throw new ApiServer.ApiException("401", "课程不存在");
            }
            List<JsonObject> classes = classesOf(store, request.param("course_id"), request.param("room_id"));
            JsonObject data = new JsonObject();
            data.add("course_name", course.get("name"));
            JsonArray all = new JsonArray();
            JsonObject byDay = new JsonObject();
            String[] days = {"Rmd", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat", "Sun"};
            for (String day : days) {
                byDay.add(day, new JsonArray());
            }
            for (JsonObject klass : classes) {
                JsonObject row = oldClass(store, klass);
                all.add(row);
                if ("1".equals(klass.get("status").getAsString())) {
                    byDay.getAsJsonArray("Rmd").add(row);
                }
                for (com.google.gson.JsonElement lesson : klass.getAsJsonArray("lessons")) {
                    byDay.getAsJsonArray(days[lesson.getAsJsonObject().get("week").getAsInt()]).add(row);
                }
            }
            data.add("class_list", "1".equals(request.param("type")) ? all : byDay);
            return data;
        });

        // A trial lesson of the class for the user; once per user and class, not when it is full.
        server.on("course/ordercourse", request -> {
            JsonObject user = store.find("users", "user_id", request.param("user_id"));
            if (user == null) {
                throw new ApiServer.ApiException("115", "请先登录");
            }
            JsonObject klass = store.find("classes", "class_id", request.param("class_id"));
            if (klass == null) {
                throw new ApiServer.ApiException("404", "班级不存在");
            }
            for (JsonObject trial : store.findAll("class_trials", "class_id", request.param("class_id"))) {
                if (trial.get("user_id").getAsString().equals(request.param("user_id"))) {
                    throw new ApiServer.ApiException("402", "您已预约过该班级");
                }
            }
            if (store.findAll("class_trials", "class_id", request.param("class_id")).size()
                    >= klass.get("pupils_max").getAsInt()) {
                throw new ApiServer.ApiException("403", "该班级已满");
            }
            JsonObject trial = new JsonObject();
            trial.addProperty("bespeak_id", CommunityHandlers.nextId(store.table("class_trials"), "bespeak_id"));
            trial.addProperty("user_id", request.param("user_id"));
            trial.addProperty("class_id", request.param("class_id"));
            trial.addProperty("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            store.table("class_trials").add(trial);
            return "预约成功";
        });

        // The user's trial lessons booked above, newest first, 10 a page (module "order" of the old
        // app, kept here beside the booking).
        server.on("order/getbespeaklist", request -> {
            List<JsonObject> trials = new ArrayList<>();
            for (JsonObject trial : store.findAll("class_trials", "user_id", request.param("user_id"))) {
                JsonObject klass = store.find("classes", "class_id", trial.get("class_id").getAsString());
                JsonObject course = store.find("courses", "course_id", klass.get("course_id").getAsString());
                JsonObject teacher = store.find("teachers", "teacher_id", klass.get("teacher_id").getAsString());
                JsonObject lesson = klass.getAsJsonArray("lessons").get(0).getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("bespeak_id", trial.get("bespeak_id"));
                row.add("start_lesson", klass.get("start_lesson"));
                row.add("title", course.get("name"));
                row.add("order_time", trial.get("order_time"));
                row.add("start_time", lesson.get("when_lesson"));
                row.add("course_id", course.get("course_id"));
                row.add("logo", course.get("logo"));
                row.addProperty("week", lesson.get("week").getAsString());
                row.add("teacher_name", teacher.get("teacher_name"));
                row.add("teacher_id", teacher.get("teacher_id"));
                row.add("class_name", klass.get("class_name"));
                row.addProperty("students", "");
                row.addProperty("isover", klass.get("start_lesson").getAsString().compareTo(
                        new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())) < 0 ? 1 : 0);
                JsonObject room = store.find("classrooms", "room_id", klass.get("room_id").getAsString());
                JsonObject branch = store.find("branches", "branch_id", klass.get("branch_id").getAsString());
                JsonObject roomObject = new JsonObject();
                roomObject.add("room_id", room.get("room_id"));
                roomObject.add("name", room.get("name"));
                roomObject.add("locale", branch.get("locale"));
                roomObject.add("latitude", branch.get("latitude"));
                roomObject.add("longitude", branch.get("longitude"));
                roomObject.add("course_id", course.get("course_id"));
                row.add("room_object", roomObject);
                trials.add(0, row);
            }
            return BranchHandlers.page(trials, request.param("page_num"));
        });
    }

    /** The course's classes meeting in the room ("" or "0": any room). */
    static List<JsonObject> classesOf(Store store, String courseId, String roomId) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonObject klass : store.findAll("classes", "course_id", courseId)) {
            if (roomId.isEmpty() || "0".equals(roomId) || roomId.equals(klass.get("room_id").getAsString())) {
                classes.add(klass);
            }
        }
        return classes;
    }

    /** A class as the old booking and purchase (baoming) screens read it. */
    static JsonObject oldClass(Store store, JsonObject klass) {
        JsonObject teacher = store.find("teachers", "teacher_id", klass.get("teacher_id").getAsString());
        JsonObject row = new JsonObject();
        for (String key : new String[] {"class_id", "class_name", "lesson_num", "lesson_time",
                "pupils_max", "start_lesson"}) {
            row.add(key, klass.get(key));
        }
        // They read the amount and the price (fen here) as whole yuan ("60", not "60.00").
        row.addProperty("amount", klass.get("amount").getAsBigDecimal().stripTrailingZeros().toPlainString());
        row.addProperty("price", klass.get("price").getAsBigDecimal().movePointLeft(2).stripTrailingZeros().toPlainString());
        row.addProperty("money_unit", "元");
        row.add("logo", teacher.get("logo"));
        row.addProperty("pupils_num", String.valueOf(store.findAll("class_trials", "class_id",
                klass.get("class_id").getAsString()).size()));
        row.add("teacher_name", teacher.get("teacher_name"));
        row.add("when_lesson", klass.getAsJsonArray("lessons").get(0).getAsJsonObject().get("when_lesson"));
        return row;
    }
}
