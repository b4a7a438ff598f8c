package com.gardano.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of module "student": the caller's children, rows of "students" (user_id is the
 * parent), 10 a page in the order they were added; adding, editing and deleting one (the photo
 * uploaded with the form becomes its logo).
 */
final class StudentHandlers {

    private static final int PAGE_SIZE = 10;

    private StudentHandlers() {
    }

    static void register(final ApiServer server) {
        final Store store = server.store();

        // Page page_num (1-based, "" = 1) of the caller's children.
        server.on("student/getstudents", request -> {
            // The old booking screen names the caller by "user_id" instead of a token.
            JsonObject user = HonorHandlers.owner(store, request);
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

        // A new child of the caller: name, gender and birthday are needed, relation is free text.
        server.on("student/addstudent", request -> {
            JsonObject user = request.requireUser();
            checkForm(request);
            JsonObject student = new JsonObject();
            student.addProperty("student_id", UserHandlers.nextId(store.table("students"), "student_id"));
            student.addProperty("user_id", CommunityHandlers.text(user, "user_id"));
            for (String key : FIELDS) {
                student.addProperty(key, request.param(key));
            }
            student.addProperty("logo", "");
            savePhoto(server, request, student);
            store.table("students").add(student);
            return bean(student);
        });

        // Changes one of the caller's children; 201 when nothing differs and no photo came.
        server.on("student/editstudent", request -> {
            JsonObject student = own(store, request);
            checkForm(request);
            boolean changed = !request.files().isEmpty();
            for (String key : FIELDS) {
                changed |= !request.param(key).equals(CommunityHandlers.text(student, key));
                student.addProperty(key, request.param(key));
            }
            if (!changed) {
                throw new ApiServer.ApiException("201", "学员信息未修改");
            }
            savePhoto(server, request, student);
            return bean(student);
        });

        // Deletes one of the caller's children, unless it is still enrolled in a class.
        server.on("student/delstudent", request -> {
            JsonObject student = own(store, request);
            for (JsonObject enrolment : store.findAll("user_courses", "student_id", CommunityHandlers.text(student, "student_id"))) {
                String status = CommunityHandlers.text(enrolment, "status");
                if (!"1".equals(status) && !"4".equals(status)) {
                    throw new ApiServer.ApiException("203", "该学员已报名课程，不能删除");
                }
            }
            store.table("students").remove(student);
            return "删除成功";
        });
    }

    private static final String[] FIELDS = {"name", "birthday", "gender", "relation"};

    private static void checkForm(ApiRequest request) throws ApiServer.ApiException {
        if (request.param("name").trim().isEmpty()) {
            throw new ApiServer.ApiException("202", "请输入学员姓名");
        }
        if (!"M".equals(request.param("gender")) && !"F".equals(request.param("gender"))) {
            throw new ApiServer.ApiException("204", "请选择学员性别");
        }
        if (request.param("birthday").isEmpty()) {
            throw new ApiServer.ApiException("205", "请选择学员生日");
        }
    }

    /** The caller's child named by student_id; 206 when it is no child of the caller. */
    private static JsonObject own(Store store, ApiRequest request) throws ApiServer.ApiException {
        JsonObject user = request.requireUser();
        JsonObject student = store.find("students", "student_id", request.param("student_id"));
        if (student == null || !CommunityHandlers.text(student, "user_id").equals(CommunityHandlers.text(user, "user_id"))) {
            throw new ApiServer.ApiException("206", "学员不存在");
        }
        return student;
    }

    /** Keeps the uploaded photo, if any, and makes its address the child's logo. */
    private static void savePhoto(ApiServer server, ApiRequest request, JsonObject student) {
        if (!request.files().isEmpty()) {
            student.addProperty("logo", server.keep("student_" + CommunityHandlers.text(student, "student_id"),
                    request.files().get(0).bytes));
        }
    }

    private static JsonObject bean(JsonObject student) {
        JsonObject bean = student.deepCopy();
        bean.remove("user_id");
        return bean;
    }
}
