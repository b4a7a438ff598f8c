package com.gardano.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The endpoints of module "branch" for finding a branch: the areas of a city, the branches of a
 * city or area (what each offers for a course or a dance, its distance, sorted and paged), one
 * branch. An empty cityID stands for the city of the config ("version.cityID").
 */
final class BranchHandlers {

    static final int PAGE_SIZE = 10;

    private BranchHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The areas of the city, each with its count of branches that offer the course or dance.
        server.on("branch/getarealist", request -> {
            String cityId = city(store, request.param("cityID"));
            List<JsonObject> areas = new ArrayList<>();
            for (JsonObject area : store.findAll("areas", "cityID", cityId)) {
                int count = 0;
                for (JsonObject branch : store.findAll("branches", "areaID", area.get("areaID").getAsString())) {
                    if (offers(store, branch, request.param("type"), request.param("course_id"))) {
                        count++;
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("areaID", area.get("areaID").getAsString());
                row.addProperty("area", area.get("area").getAsString());
                row.addProperty("branch_num", String.valueOf(count));
                areas.add(row);
            }
            return areas;
        });

        // The branches of the city (or of one area), with hav_course and the distance from the
        // caller; sort "1" puts the nearest first; page_num pages by 10 ("" or "0": all).
        server.on("branch/getbranchlist", request -> {
            String cityId = city(store, request.param("cityID"));
            String areaId = request.param("areaID");
            List<JsonObject> branches = new ArrayList<>();
            for (JsonObject branch : store.findAll("branches", "cityID", cityId)) {
                if (!areaId.isEmpty() && !"0".equals(areaId) && !areaId.equals(branch.get("areaID").getAsString())) {
                    continue;
                }
                JsonObject row = branch.deepCopy();
                row.addProperty("hav_course", offers(store, branch, request.param("type"), request.param("course_id")) ? "1" : "0");
                row.addProperty("distance", distance(branch, request.param("latitude"), request.param("longitude")));
                row.addProperty("iscollect", OldCourseHandlers.isFavourite(store, request.user(), branch.get("branch_id").getAsString()));
                branches.add(row);
            }
            if ("1".equals(request.param("sort"))) {
                branches.sort(Comparator.comparingDouble(row -> row.get("distance").getAsString().isEmpty()
                        ? Double.MAX_VALUE : Double.parseDouble(row.get("distance").getAsString())));
            }
            return page(branches, request.param("page_num"));
        });

        // One branch.
        server.on("branch/getbranchinfo", request -> {
            JsonObject branch = store.find("branches", "branch_id", request.param("branch_id"));
            if (branch == null) {
                throw new ApiServer.ApiException("404", "网点不存在");
            }
            return branch.deepCopy();
        });
    }

    private static String city(Store store, String cityId) {
        return cityId.isEmpty() ? store.config().getAsJsonObject("version").get("cityID").getAsString() : cityId;
    }

    /**
     * Whether the branch has classes of the course (type "0", course_id a course) or of a course
     * of the dance (type "1", course_id a dance); any other type, or course_id "0", asks nothing.
     */
    static boolean offers(Store store, JsonObject branch, String type, String courseId) {
        if (courseId.isEmpty() || "0".equals(courseId) || !("0".equals(type) || "1".equals(type))) {
            return true;
        }
        for (JsonObject klass : store.findAll("classes", "branch_id", branch.get("branch_id").getAsString())) {
            String classCourse = klass.get("course_id").getAsString();
            if ("0".equals(type) && courseId.equals(classCourse)) {
                return true;
            }
            JsonObject course = store.find("courses", "course_id", classCourse);
            if ("1".equals(type) && course != null && courseId.equals(course.get("dance_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Metres from the given position to the branch ("" without a position: the old map sends the
     * text "null" before it knows one), haversine.
     */
    private static String distance(JsonObject branch, String latitude, String longitude) {
        if (!latitude.matches("-?[0-9.]+") || !longitude.matches("-?[0-9.]+")) {
            return "";
        }
        double lat1 = Math.toRadians(Double.parseDouble(latitude));
        double lat2 = Math.toRadians(branch.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(branch.get("longitude").getAsDouble() - Double.parseDouble(longitude));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(a))));
    }

    /** The 1-based page of PAGE_SIZE rows ("" or "0": every row); past the end, an empty page. */
    static <T> List<T> page(List<T> rows, String pageNum) {
        int page = pageNum.isEmpty() ? 0 : Integer.parseInt(pageNum);
        if (page <= 0) {
            return rows;
        }
        int from = Math.min((page - 1) * PAGE_SIZE, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size())));
    }
}
