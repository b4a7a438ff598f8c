package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The endpoints of module "class" for the timetable: a branch's classes of a course by weekday. */
final class ClassHandlers {

    private ClassHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The classes of the course at the branch. The weekday comes under the empty key ("" or
        // "0": every day, "1".."7"); is_start "1" keeps the classes under way, "0" those still
        // enrolling. have_weeks: the weekdays on which any of the course's classes there meet.
        server.on("class/getclasslistbyweek", request -> {
            String week = request.param("");
            String start = request.param("is_start");
            TreeSet<String> haveWeeks = new TreeSet<>();
            List<JsonObject> classes = new ArrayList<>();
            for (JsonObject klass : store.findAll("classes", "branch_id", request.param("branch_id"))) {
                if (!klass.get("course_id").getAsString().equals(request.param("course_id"))) {
                    continue;
                }
                boolean onDay = week.isEmpty() || "0".equals(week);
                for (JsonElement lesson : klass.getAsJsonArray("lessons")) {
                    String day = lesson.getAsJsonObject().get("week").getAsString();
                    haveWeeks.add(day);
                    onDay |= day.equals(week);
                }
                String status = klass.get("status").getAsString();
                if (onDay && (start.isEmpty() || ("1".equals(start) ? "2" : "1").equals(status))) {
                    classes.add(classBean(store, klass));
                }
            }
            JsonArray weeks = new JsonArray();
            for (String day : haveWeeks) {
                weeks.add(day);
            }
            JsonObject list = new JsonObject();
            list.add("have_weeks", weeks);
            JsonArray page = new JsonArray();
            for (JsonObject klass : BranchHandlers.page(classes, request.param("page_num"))) {
                page.add(klass);
            }
            list.add("class_list", page);
            return list;
        });
    }

    /** A class as the app shows it: with its course, teacher, branch and count of pupils. */
    static JsonObject classBean(Store store, JsonObject klass) {
        JsonObject bean = klass.deepCopy();
        JsonObject course = store.find("courses", "course_id", klass.get("course_id").getAsString());
        bean.addProperty("course_name", course.get("name").getAsString());
        bean.addProperty("course_type", course.get("course_type").getAsString());
        JsonArray lessons = new JsonArray();
        for (JsonElement element : klass.getAsJsonArray("lessons")) {
            JsonObject lesson = new JsonObject();
            lesson.addProperty("week", element.getAsJsonObject().get("week").getAsString());
            lesson.addProperty("when_lesson", element.getAsJsonObject().get("when_lesson").getAsString());
            lessons.add(lesson);
        }
        bean.add("lessons", lessons);
        JsonObject teacher = store.find("teachers", "teacher_id", klass.get("teacher_id").getAsString());
        JsonObject teacherBean = new JsonObject();
        teacherBean.addProperty("teacher_id", teacher.get("teacher_id").getAsString());
        teacherBean.addProperty("teacher_name", teacher.get("teacher_name").getAsString());
        teacherBean.addProperty("logo", teacher.get("logo").getAsString());
        bean.add("teacher", teacherBean);
        bean.add("branch", store.find("branches", "branch_id", klass.get("branch_id").getAsString()).deepCopy());
        bean.addProperty("pupils_num",
                String.valueOf(store.findAll("user_courses", "class_id", klass.get("class_id").getAsString()).size()));
        return bean;
    }
}
