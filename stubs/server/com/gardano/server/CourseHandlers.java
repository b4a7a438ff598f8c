package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The endpoints of module "course" for the catalogue: dance categories, their courses, a course. */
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
    }
}
