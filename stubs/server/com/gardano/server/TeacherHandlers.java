package com.gardano.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The endpoints of module "teacher": the teachers, all or those of one branch, paged. */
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
                    teachers.add(row);
                }
            }
            return BranchHandlers.page(teachers, request.param("page_num"));
        });
    }
}
