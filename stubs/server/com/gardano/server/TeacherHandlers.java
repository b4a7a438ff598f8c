package com.gardano.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of module "teacher": the teachers, all or those of one branch, paged; a user's
 * favourite teachers (rows of "teacher_favourites": user_id, teacher_id), added or removed one by
 * one, listed with "iscollect" 1.
 */
final class TeacherHandlers {

    private TeacherHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The teachers teaching at branch_id ("0" or none: all), 10 a page.
        server.on("teacher/getteacherlist", request -> {
            String branchId = request.param("branch_id");
            List<JsonObject> teachers = new ArrayList<>();
            for (JsonObject teacher : store.table("teachers")) {
                boolean teaches = branchId.isEmpty() || "0".equals(branchId);
                for (JsonElement branch : teacher.getAsJsonArray("branches")) {
                    teaches |= branch.getAsString().equals(branchId);
                }
                if (teaches) {
                    JsonObject row = teacher.deepCopy();
                    row.remove("branches");
                    JsonObject user = request.user();
                    row.addProperty("iscollect", user != null
                            && favourite(store, user, teacher.get("teacher_id").getAsString()) != null ? 1 : 0);
                    teachers.add(row);
                }
            }
            return BranchHandlers.page(teachers, request.param("page_num"));
        });

        // Type "1" makes the teacher a favourite of the caller, "2" removes it; answers whether it
        // is a favourite now.
        server.on("teacher/collectteacher", request -> {
            JsonObject user = request.requireUser();
            String teacherId = request.param("teacher_id");
            if (store.find("teachers", "teacher_id", teacherId) == null) {
                throw new ApiServer.ApiException("601", "老师不存在");
            }
            JsonObject favourite = favourite(store, user, teacherId);
            if ("1".equals(request.param("type"))) {
                if (favourite == null) {
                    favourite = new JsonObject();
                    favourite.addProperty("user_id", user.get("user_id").getAsString());
                    favourite.addProperty("teacher_id", teacherId);
                    store.table("teacher_favourites").add(favourite);
                }
                return true;
            }
            if ("2".equals(request.param("type"))) {
                store.table("teacher_favourites").remove(favourite);
                return false;
            }
            throw new ApiServer.ApiException("602", "参数错误");
        });

        // The caller's favourite teachers, in the order they were added, 10 a page.
        server.on("teacher/getcollectteacherlist", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> teachers = new ArrayList<>();
            for (JsonObject favourite : store.findAll("teacher_favourites", "user_id", user.get("user_id").getAsString())) {
                JsonObject row = store.find("teachers", "teacher_id", favourite.get("teacher_id").getAsString()).deepCopy();
                row.remove("branches");
                row.addProperty("iscollect", 1);
                teachers.add(row);
            }
            return BranchHandlers.page(teachers, request.param("page_num"));
        });
    }

    private static JsonObject favourite(Store store, JsonObject user, String teacherId) {
        for (JsonObject row : store.findAll("teacher_favourites", "user_id", user.get("user_id").getAsString())) {
            if (teacherId.equals(row.get("teacher_id").getAsString())) {
                return row;
            }
        }
        return null;
    }
}
