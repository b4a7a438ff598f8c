package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The user's own courses: enrolments ("user_courses") with their lesson log ("lesson_records",
 * status "0" attended, "1" leave), leave and its cancelling, the timetable by date and a running
 * lesson's live camera ("class_cameras"); also the user's cards ("user_cards"), class tickets
 * ("ticket_accounts", "ticket_logs") and events ("activity_enrolls").
 *
 * A lesson is a date on which one of the class's weekly lessons falls. The lessons recorded before
 * today are the past; from today on the class meets each week until the enrolment's all_lesson
 * lessons (plus the leaves taken) are used up ("0": no end). Leave may be asked for a coming
 * lesson more than 24 hours ahead, at most twice an enrolment, once the leave protocol of the
 * current version is accepted.
 */
final class MyCourseHandlers {

    private static final String[] WEEK_NAMES = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int MAX_LEAVES = 2;

    private MyCourseHandlers() {
    }

    /** One lesson of an enrolment: its number, date and time ("HH:mm-HH:mm"). */
    static final class Lesson {
        final int number;
        final LocalDate date;
        final String time;

        Lesson(int number, LocalDate date, String time) {
            this.number = number;
            this.date = date;
            this.time = time;
        }

        LocalDateTime start() {
            return date.atTime(LocalTime.parse(time.substring(0, time.indexOf('-'))));
        }

        LocalDateTime end() {
            return date.atTime(LocalTime.parse(time.substring(time.indexOf('-') + 1)));
        }
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        server.on("course/getmycourselistsp15", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> enrolments = new ArrayList<>(store.findAll("user_courses", "user_id", text(user, "user_id")));
            enrolments.sort((a, b) -> text(b, "buy_time").compareTo(text(a, "buy_time")));
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject enrolment : BranchHandlers.page(enrolments, request.param("page_num"))) {
                courses.add(courseBean(store, enrolment));
            }
            return courses;
        });

        // The enrolment with the coming lessons open to leave (leava_table) and whether leave may
        // be asked: "0" yes, "2" no (leave_hide says why), "3" no table at all.
        server.on("course/getcoursedetailssp24", request -> {
            JsonObject enrolment = ownEnrolment(store, request);
            JsonObject bean = courseBean(store, enrolment);
            String status = text(enrolment, "status");
            JsonArray table = new JsonArray();
            String leaveStatus = "3";
            if ("0".equals(status) || "3".equals(status) || "2".equals(status)) {
                for (Lesson lesson : leaveTable(store, enrolment)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("lesson_no", String.valueOf(lesson.number));
                    row.addProperty("lesson_date", lesson.date.toString());
                    row.addProperty("time", lesson.time);
                    row.addProperty("status", leaveRecord(store, enrolment, lesson.number) != null ? 1 : 0);
                    table.add(row);
                }
                leaveStatus = "2".equals(status) ? "2" : "0";
            }
            bean.add("leava_table", table);
            bean.addProperty("leave_status", leaveStatus);
            bean.addProperty("leave_hide", "2".equals(status) ? "退班申请处理中，不能请假" : "");
            return bean;
        });

        // The lesson log, newest lesson first, 10 a page.
        server.on("class/getClassTablesp24", request -> {
            JsonObject enrolment = ownEnrolment(store, request);
            List<JsonObject> records = new ArrayList<>(records(store, enrolment));
            records.sort((a, b) -> Integer.parseInt(text(b, "lesson_no")) - Integer.parseInt(text(a, "lesson_no")));
            List<JsonObject> log = new ArrayList<>();
            for (JsonObject record : BranchHandlers.page(records, request.param("page_num"))) {
                JsonObject row = new JsonObject();
                row.addProperty("lesson_date", text(record, "lesson_date"));
                row.addProperty("lesson_num", text(record, "lesson_no"));
                row.addProperty("lesson_time", text(record, "lesson_time"));
                row.addProperty("status", text(record, "status"));
                log.add(row);
            }
            return log;
        });

        server.on("user/confirmUserProtocol", request -> {
            JsonObject user = request.requireUser();
            String version = request.param("protocol_version");
            if (version.isEmpty()) {
                throw new ApiServer.ApiException("400", "协议版本不能为空");
            }
            user.addProperty("protocol_version", version);
            return version;
        });

        server.on("course/postleaveapplysp24", request -> {
            JsonObject user = request.requireUser();
            JsonObject enrolment = ownEnrolment(store, request);
            JsonObject protocol = store.config().getAsJsonObject("protocol");
            String current = protocol.has("qj_protocol_version") ? text(protocol, "qj_protocol_version") : text(protocol, "protocol_version");
            if (number(text(user, "protocol_version")) < number(current)) {
                throw new ApiServer.ApiException("400", "请先阅读并同意最新的请假须知");
            }
            String status = text(enrolment, "status");
            if (!"0".equals(status) && !"3".equals(status)) {
                throw new ApiServer.ApiException("400", "当前课程不能请假");
            }
            Lesson lesson = null;
            for (Lesson coming : leaveTable(store, enrolment)) {
                if (String.valueOf(coming.number).equals(request.param("lesson_no"))) {
                    lesson = coming;
                }
            }
            if (lesson == null) {
                throw new ApiServer.ApiException("400", "请假需在上课前24小时申请");
            }
            if (leaveRecord(store, enrolment, lesson.number) != null) {
                throw new ApiServer.ApiException("400", "该节课已请假");
            }
            int leaves = 0;
            for (JsonObject record : records(store, enrolment)) {
                leaves += "1".equals(text(record, "status")) ? 1 : 0;
            }
            if (leaves >= MAX_LEAVES) {
                throw new ApiServer.ApiException("400", "每期课程最多请假" + MAX_LEAVES + "次");
            }
            JsonObject record = new JsonObject();
            record.addProperty("user_course_id", text(enrolment, "user_course_id"));
            record.addProperty("lesson_no", String.valueOf(lesson.number));
            record.addProperty("lesson_date", lesson.date.toString());
            record.addProperty("lesson_time", lesson.time);
            record.addProperty("status", "1");
            store.table("lesson_records").add(record);
            enrolment.addProperty("status", "3");
            JsonObject answer = new JsonObject();
            answer.addProperty("group_id", groupId(enrolment));
            answer.addProperty("hide_msg", "请假成功：" + lesson.date + " 第" + lesson.number + "节课不扣课时");
            return answer;
        });

        // Leave is undone by the enrolment's group_id and the lesson's number.
        server.on("course/cancelleaveapplysp24", request -> {
            JsonObject user = request.requireUser();
            for (JsonObject enrolment : store.findAll("user_courses", "user_id", text(user, "user_id"))) {
                if (!groupId(enrolment).equals(request.param("group_id"))) {
                    continue;
                }
                JsonObject record = leaveRecord(store, enrolment, number(request.param("lesson_no")));
                if (record == null) {
                    continue;
                }
                if (!LocalDate.parse(text(record, "lesson_date")).isAfter(LocalDate.now())) {
                    throw new ApiServer.ApiException("400", "课程已开始，不能取消请假");
                }
                store.table("lesson_records").remove(record);
                boolean onLeave = false;
                for (JsonObject other : records(store, enrolment)) {
                    onLeave |= "1".equals(text(other, "status"));
                }
                if (!onLeave && "3".equals(text(enrolment, "status"))) {
                    enrolment.addProperty("status", "0");
                }
                return "success";
            }
            throw new ApiServer.ApiException("404", "没有这条请假记录");
        });

        // The days of the year on which the user's students have a lesson (not on leave).
        server.on("class/getmyclassdate", request -> {
            JsonObject user = request.requireUser();
            String year = request.param("year");
            TreeSet<String> days = new TreeSet<>();
            for (JsonObject enrolment : store.findAll("user_courses", "user_id", text(user, "user_id"))) {
                for (Lesson lesson : timetable(store, enrolment)) {
                    if (lesson.date.toString().startsWith(year + "-")) {
                        days.add(lesson.date.toString());
                    }
                }
            }
            return new ArrayList<>(days);
        });

        server.on("class/getclassbydate", request -> {
            JsonObject user = request.requireUser();
            LocalDate day = LocalDate.parse(request.param("pre_date"));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject enrolment : store.findAll("user_courses", "user_id", text(user, "user_id"))) {
                for (Lesson lesson : timetable(store, enrolment)) {
                    if (lesson.date.equals(day)) {
                        items.add(timetableItem(store, enrolment, lesson));
                    }
                }
            }
            items.sort((a, b) -> text(a, "start_time").compareTo(text(b, "start_time")));
            return items;
        });

        // The camera of a class one of the user's students is in, while today's lesson runs:
        // play_time is the seconds left (0 once it is over).
        server.on("class/getplayinfo", request -> {
            JsonObject user = request.requireUser();
            String classId = request.param("class_id");
            JsonObject camera = store.find("class_cameras", "class_id", classId);
            if (camera == null) {
                throw new ApiServer.ApiException("404", "该班级没有视频设备");
            }
            Lesson today = null;
            for (JsonObject enrolment : store.findAll("user_courses", "user_id", text(user, "user_id"))) {
                if (!classId.equals(text(enrolment, "class_id"))) {
                    continue;
                }
                for (Lesson lesson : timetable(store, enrolment)) {
                    if (lesson.date.equals(LocalDate.now())) {
                        today = lesson;
                    }
                }
            }
            if (today == null) {
                throw new ApiServer.ApiException("400", "今天没有这个班级的课");
            }
            LocalDateTime now = LocalDateTime.now();
            if (now.isBefore(today.start())) {
                throw new ApiServer.ApiException("400", "还未到上课时间，" + today.time.substring(0, today.time.indexOf('-')) + "开始");
            }
            JsonObject klass = store.find("classes", "class_id", classId);
            JsonObject info = new JsonObject();
            info.addProperty("accessToken", UUID.randomUUID().toString().replace("-", ""));
            info.addProperty("cameraId", text(camera, "cameraId"));
            info.addProperty("cameraName", text(camera, "cameraName"));
            info.addProperty("deviceId", text(camera, "deviceId"));
            info.addProperty("class_info", text(klass, "class_name"));
            info.addProperty("play_time", Math.max(0, ChronoUnit.SECONDS.between(now, today.end())));
            info.addProperty("level", number(text(camera, "level")));
            info.addProperty("videoLevel", number(text(camera, "level")));
            info.addProperty("shareStatus", 0);
            info.addProperty("status", 1);
            return info;
        });

        // The user's cards ("start_end": "yyyy-MM-dd至yyyy-MM-dd"); status "2" once past the end.
        server.on("card/getmycardlist", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject card : store.findAll("user_cards", "user_id", text(user, "user_id"))) {
                JsonObject bean = new JsonObject();
                bean.addProperty("type", text(card, "type"));
                String startEnd = text(card, "start_end");
                String end = startEnd.contains("至") ? startEnd.substring(startEnd.indexOf('至') + 1) : "";
                boolean expired = !end.isEmpty() && LocalDate.parse(end).isBefore(LocalDate.now());
                bean.addProperty("status", expired ? "2" : text(card, "status"));
                bean.addProperty("count", card.has("count") ? text(card, "count") : "0");
                bean.addProperty("course_id", text(card, "course_id"));
                bean.addProperty("course_name", text(store.find("courses", "course_id", text(card, "course_id")), "name"));
                bean.addProperty("branch_id", text(card, "branch_id"));
                bean.addProperty("branch_name", text(store.find("branches", "branch_id", text(card, "branch_id")), "name"));
                bean.addProperty("start_end", startEnd);
                bean.add("student", studentBean(store, text(card, "student_id")));
                cards.add(bean);
            }
            return cards;
        });

        // Class tickets per branch; status "1" valid, "0" once past exp_date.
        server.on("user/getUserTicketList", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> accounts = new ArrayList<>();
            for (JsonObject account : store.findAll("ticket_accounts", "user_id", text(user, "user_id"))) {
                JsonObject bean = new JsonObject();
                bean.addProperty("branch_id", text(account, "branch_id"));
                bean.addProperty("branch_name", text(store.find("branches", "branch_id", text(account, "branch_id")), "name"));
                bean.addProperty("total", text(account, "total"));
                boolean expired = LocalDate.parse(text(account, "exp_date")).isBefore(LocalDate.now());
                bean.addProperty("status", expired ? "0" : text(account, "status"));
                bean.addProperty("exp_date", text(account, "exp_date"));
                accounts.add(bean);
            }
            return accounts;
        });

        // The ticket ledger of one branch, newest first, 10 a page.
        server.on("user/getUserTicketLoglist", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> logs = new ArrayList<>();
            for (JsonObject log : store.findAll("ticket_logs", "user_id", text(user, "user_id"))) {
                if (text(log, "branch_id").equals(request.param("branch_id"))) {
                    logs.add(log);
                }
            }
            logs.sort((a, b) -> {
                int byDate = text(b, "happen_date").compareTo(text(a, "happen_date"));
                return byDate != 0 ? byDate : number(text(b, "id")) - number(text(a, "id"));
            });
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject log : BranchHandlers.page(logs, request.param("page_num"))) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "type", "happen_date", "content", "change_count"}) {
                    row.addProperty(key, text(log, key));
                }
                page.add(row);
            }
            return page;
        });

        // The events the user signed up for, newest sign-up first; status by the event's day
        // ("1" to come, "2" today, "3" over) unless cancelled ("4") or used up ("5").
        server.on("activity/getmyactivity", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> enrolments = new ArrayList<>(store.findAll("activity_enrolls", "user_id", text(user, "user_id")));
            enrolments.sort((a, b) -> text(b, "addtime").compareTo(text(a, "addtime")));
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject enrolment : BranchHandlers.page(enrolments, request.param("page_num"))) {
                JsonObject activity = store.find("activities", "activity_id", text(enrolment, "activity_id"));
                JsonObject bean = new JsonObject();
                bean.addProperty("id", text(enrolment, "id"));
                bean.addProperty("activity_id", text(activity, "activity_id"));
                bean.addProperty("title", text(activity, "title"));
                int price = number(text(activity, "price"));
                bean.addProperty("price", price % 100 == 0 ? String.valueOf(price / 100) : String.format("%.2f", price / 100.0));
                bean.addProperty("price_name", text(activity, "price_name"));
                String status = text(enrolment, "status");
                if (!"4".equals(status) && !"5".equals(status)) {
                    LocalDate day = LocalDate.parse(text(activity, "starttime").substring(0, 10));
                    status = day.isAfter(LocalDate.now()) ? "1" : day.equals(LocalDate.now()) ? "2" : "3";
                }
                bean.addProperty("status", status);
                bean.addProperty("is_free", text(enrolment, "is_free"));
                bean.addProperty("addtime", text(enrolment, "addtime"));
                bean.addProperty("starttime", text(activity, "starttime"));
                bean.addProperty("locale", text(activity, "locale"));
                bean.addProperty("my_url", text(activity, "html_url") + "&enroll_id=" + text(enrolment, "id"));
                bean.addProperty("ticket", text(activity, "ticket"));
                bean.addProperty("pay_type", number(text(enrolment, "pay_type")));
                events.add(bean);
            }
            return events;
        });
    }

    /** The caller's enrolment named by user_course_id; 115 without login, 404 when not theirs. */
    static JsonObject ownEnrolment(Store store, ApiRequest request) throws ApiServer.ApiException {
        JsonObject user = request.requireUser();
        JsonObject enrolment = store.find("user_courses", "user_course_id", request.param("user_course_id"));
        if (enrolment == null || !text(user, "user_id").equals(text(enrolment, "user_id"))) {
            throw new ApiServer.ApiException("404", "没有找到这门课程");
        }
        return enrolment;
    }

    /** An enrolment as the app shows it (MyCourses). */
    static JsonObject courseBean(Store store, JsonObject enrolment) {
        JsonObject klass = store.find("classes", "class_id", text(enrolment, "class_id"));
        JsonObject course = store.find("courses", "course_id", text(klass, "course_id"));
        JsonObject bean = new JsonObject();
        bean.addProperty("user_course_id", text(enrolment, "user_course_id"));
        bean.addProperty("order_id", text(enrolment, "order_id"));
        bean.addProperty("class_id", text(klass, "class_id"));
        JsonObject courseBean = new JsonObject();
        for (String key : new String[]{"course_id", "name", "logo", "course_type", "is_use_ticket", "type"}) {
            courseBean.addProperty(key, text(course, key));
        }
        bean.add("course", courseBean);
        JsonObject classInfo = new JsonObject();
        classInfo.addProperty("id", text(klass, "class_id"));
        classInfo.addProperty("name", text(klass, "class_name"));
        JsonArray lessons = new JsonArray();
        for (JsonElement element : klass.getAsJsonArray("lessons")) {
            JsonObject lesson = new JsonObject();
            lesson.addProperty("week", WEEK_NAMES[element.getAsJsonObject().get("week").getAsInt()]);
            lesson.addProperty("when_lesson", text(element.getAsJsonObject(), "when_lesson"));
            lessons.add(lesson);
        }
        classInfo.add("lessons", lessons);
        classInfo.addProperty("start_lesson", text(klass, "start_lesson"));
        classInfo.addProperty("lesson_num", text(enrolment, "all_lesson"));
        classInfo.addProperty("lesson_time", text(klass, "lesson_time"));
        // A ticket class costs tickets a lesson; the others their price in fen a lesson.
        classInfo.addProperty("price", "0".equals(text(course, "course_type")) ? ticketsPerLesson(klass) : String.valueOf(pricePerLesson(klass)));
        bean.add("class_info", classInfo);
        JsonObject branch = store.find("branches", "branch_id", text(klass, "branch_id"));
        JsonObject branchBean = new JsonObject();
        for (String key : new String[]{"branch_id", "name", "phone", "locale"}) {
            branchBean.addProperty(key, text(branch, key));
        }
        bean.add("branch", branchBean);
        JsonObject teacher = new JsonObject();
        teacher.addProperty("name", text(store.find("teachers", "teacher_id", text(klass, "teacher_id")), "teacher_name"));
        bean.add("teacher", teacher);
        JsonObject student = studentBean(store, text(enrolment, "student_id"));
        student.addProperty("id", text(enrolment, "student_id"));
        bean.add("student", student);
        for (String key : new String[]{"status", "xf_status", "no_audit_reason", "refund_id", "all_lesson", "buy_time", "lesson_end"}) {
            bean.addProperty(key, text(enrolment, key));
        }
        bean.addProperty("my_lesson", String.valueOf(attended(store, enrolment)));
        bean.addProperty("group_id", groupId(enrolment));
        JsonObject tickets = null;
        for (JsonObject account : store.findAll("ticket_accounts", "user_id", text(enrolment, "user_id"))) {
            tickets = text(account, "branch_id").equals(text(klass, "branch_id")) ? account : tickets;
        }
        bean.addProperty("ticket_num", tickets == null ? "0" : text(tickets, "total"));
        return bean;
    }

    private static JsonObject studentBean(Store store, String studentId) {
        JsonObject student = store.find("students", "student_id", studentId);
        JsonObject bean = new JsonObject();
        bean.addProperty("student_id", studentId);
        bean.addProperty("name", text(student, "name"));
        bean.addProperty("logo", text(student, "logo"));
        return bean;
    }

    static JsonObject timetableItem(Store store, JsonObject enrolment, Lesson lesson) {
        JsonObject klass = store.find("classes", "class_id", text(enrolment, "class_id"));
        JsonObject course = store.find("courses", "course_id", text(klass, "course_id"));
        JsonObject branch = store.find("branches", "branch_id", text(klass, "branch_id"));
        JsonObject item = new JsonObject();
        item.addProperty("class_id", text(klass, "class_id"));
        item.addProperty("title", text(klass, "class_name"));
        item.add("students", studentBean(store, text(enrolment, "student_id")));
        item.addProperty("start_lesson", text(klass, "start_lesson"));
        item.addProperty("start_time", lesson.time);
        item.addProperty("lesson_no", String.valueOf(lesson.number));
        item.addProperty("lesson_num", text(enrolment, "all_lesson"));
        item.addProperty("branch_name", text(branch, "name"));
        item.addProperty("branch_local", text(branch, "locale"));
        item.addProperty("branch_longitude", text(branch, "longitude"));
        item.addProperty("branch_latitude", text(branch, "latitude"));
        item.addProperty("classroom_name", text(store.find("classrooms", "room_id", text(klass, "room_id")), "name"));
        boolean camera = store.find("class_cameras", "class_id", text(klass, "class_id")) != null;
        item.addProperty("can_play", camera && lesson.date.equals(LocalDate.now()) ? "1" : "0");
        item.addProperty("course_type", text(course, "course_type"));
        return item;
    }

    static List<JsonObject> records(Store store, JsonObject enrolment) {
        return store.findAll("lesson_records", "user_course_id", text(enrolment, "user_course_id"));
    }

    static int attended(Store store, JsonObject enrolment) {
        int count = 0;
        for (JsonObject record : records(store, enrolment)) {
            count += "0".equals(text(record, "status")) ? 1 : 0;
        }
        return count;
    }

    private static JsonObject leaveRecord(Store store, JsonObject enrolment, int lessonNo) {
        for (JsonObject record : records(store, enrolment)) {
            if ("1".equals(text(record, "status")) && number(text(record, "lesson_no")) == lessonNo) {
                return record;
            }
        }
        return null;
    }

    /** The lessons from today on: weekly, until all_lesson plus the leaves are used up. */
    static List<Lesson> coming(Store store, JsonObject enrolment) {
        JsonObject klass = store.find("classes", "class_id", text(enrolment, "class_id"));
        LocalDate today = LocalDate.now();
        int last = 0;
        int leaves = 0;
        for (JsonObject record : records(store, enrolment)) {
            if (LocalDate.parse(text(record, "lesson_date")).isBefore(today)) {
                last = Math.max(last, number(text(record, "lesson_no")));
            } else {
                leaves += "1".equals(text(record, "status")) ? 1 : 0;
            }
        }
        int total = number(text(enrolment, "all_lesson"));
        List<Lesson> lessons = new ArrayList<>();
        for (LocalDate day = today; day.isBefore(today.plusDays(400)); day = day.plusDays(1)) {
            List<String> times = new ArrayList<>();
            for (JsonElement element : klass.getAsJsonArray("lessons")) {
                if (DayOfWeek.of(element.getAsJsonObject().get("week").getAsInt()) == day.getDayOfWeek()) {
                    times.add(text(element.getAsJsonObject(), "when_lesson"));
                }
            }
            times.sort(null);
            for (String time : times) {
                if (total > 0 && last + lessons.size() >= total + leaves) {
                    return lessons;
                }
                lessons.add(new Lesson(last + lessons.size() + 1, day, time));
            }
        }
        return lessons;
    }

    /** The next three lessons that start more than 24 hours from now. */
    static List<Lesson> leaveTable(Store store, JsonObject enrolment) {
        List<Lesson> table = new ArrayList<>();
        LocalDateTime limit = LocalDateTime.now().plusHours(24);
        for (Lesson lesson : coming(store, enrolment)) {
            if (lesson.start().isAfter(limit) && table.size() < 3) {
                table.add(lesson);
            }
        }
        return table;
    }

    /** The lessons a student attended and, while the enrolment runs, those to come not on leave. */
    static List<Lesson> timetable(Store store, JsonObject enrolment) {
        List<Lesson> lessons = new ArrayList<>();
        for (JsonObject record : records(store, enrolment)) {
            if ("0".equals(text(record, "status"))) {
                lessons.add(new Lesson(number(text(record, "lesson_no")), LocalDate.parse(text(record, "lesson_date")),
                        text(record, "lesson_time")));
            }
        }
        String status = text(enrolment, "status");
        if ("0".equals(status) || "2".equals(status) || "3".equals(status)) {
            for (Lesson lesson : coming(store, enrolment)) {
                if (leaveRecord(store, enrolment, lesson.number) == null) {
                    lessons.add(lesson);
                }
            }
        }
        return lessons;
    }

    /** The class's price of one lesson in fen (its price over its lessons). */
    static int pricePerLesson(JsonObject klass) {
        int lessons = number(text(klass, "lesson_num"));
        return lessons > 0 ? number(text(klass, "price")) / lessons : number(text(klass, "price"));
    }

    static String ticketsPerLesson(JsonObject klass) {
        return klass.has("lesson_ticket") ? text(klass, "lesson_ticket") : "1";
    }

    /** The id the app's leave calls name an enrolment by: its group_id, else its own id. */
    static String groupId(JsonObject enrolment) {
        String group = text(enrolment, "group_id");
        return group.isEmpty() ? text(enrolment, "user_course_id") : group;
    }

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    /** The row's value as text, "" when the row or the key is missing. */
    static String text(JsonObject row, String key) {
        return CommunityHandlers.text(row, key);
    }

    static int number(String value) {
        try {
            return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
