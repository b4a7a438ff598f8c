package com.gardano.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of module "student": the caller's children, rows of "students" (user_id is the
 * parent), 10 a page in the order they were added.
 */
final class StudentHandlers {

    private static final int PAGE_SIZE = 10;

    private StudentHandlers() {
    }

    static void register(final ApiServer server) {
        final Store store = server.store();

        // Page page_num (1-based, "" = 1) of the caller's children.
        server.on("student/getstudents", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> students = store.findAll("students", "user_id", CommunityHandlers.text(user, "user_id"));
            if ("2".equals(request.param("from"))) {
                // The renewal screen: one student (student_id) with the benefits that apply.
                JsonObject student = store.find("students", "student_id", request.param("student_id"));
                if (student == null || !students.contains(student)) {
                    throw new ApiServer.ApiException("404", "学员不存在");
                }
                JsonObject bean = student.deepCopy();
                bean.add("benefit", new com.google.gson.JsonArray());
                return bean;
            }
            String pageNum = request.param("page_num").trim();
            int from = (pageNum.isEmpty() ? 0 : Math.max(0, Integer.parseInt(pageNum) - 1)) * PAGE_SIZE;
            List<JsonObject> result = new ArrayList<>();
            for (int i = from; i < students.size() && i < from + PAGE_SIZE; i++) {
                JsonObject student = new JsonObject();
                for (String key : new String[] {"student_id", "name", "birthday", "gender", "relation", "logo"}) {
                    student.addProperty(key, CommunityHandlers.text(students.get(i), key));
                }
                result.add(student);
            }
            return result;
        });
    }
}
