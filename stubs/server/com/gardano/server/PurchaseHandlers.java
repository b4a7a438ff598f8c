/*
 * Endpoints that create an order all go through newOrder, fill it from the class, card or ticket
 * package, and answer with orderBean, which gives back only order_id and student_ids.
 * class/addToClass instead enrols at once with order id "0". Prices are worked out in fen, with
 * lessonPrice dividing the class amount by lesson_num using integer division. After payment,
 * deliver switches on the order type (6 enrol, 7 add lessons, 2 cards, 3 and 5 tickets, 4 event)
 * and reuses enrol, addCards and changeTickets. changeTickets writes to the last account row it
 * finds for the user and branch, creating one at zero when there is none, while tickets sums only
 * the rows that usable accepts. ownStudents drops ids that are not the caller's but throws 501 for
 * a student who is already enrolled.
 */
package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.gardano.server.OrderHandlers.fen;
import static com.gardano.server.OrderHandlers.newOrder;
import static com.gardano.server.OrderHandlers.now;
import static com.gardano.server.OrderHandlers.number;
import static com.gardano.server.OrderHandlers.text;
import static com.gardano.server.OrderHandlers.yuan;

/**
 * The endpoints that start a purchase: joining a class with class tickets (class/addToClass), the
 * start dates and lesson packages of a class, orders for a special (cash) course, its renewal, a
 * membership card and class tickets, the cards of a course and the ticket packages of a branch.
 * A class meets once a week from start_lesson: lesson k on start_lesson + 7(k-1) days, lesson_num
 * lessons, each costing amount / lesson_num (lesson packages in fen). What a paid order buys is
 * handed out by deliver.
 * Class tickets are rows of "ticket_accounts" (one per user and branch) logged in "ticket_logs".
 */
final class PurchaseHandlers {

    private PurchaseHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The lessons a student may start from: each with the count of lessons left from it.
        server.on("class/getStartClassDate", request -> {
            request.requireUser();
            List<JsonObject> starts = new ArrayList<>();
            JsonObject klass = existingClass(store, request.param("class_id"));
            for (int lesson = 1; lesson <= number(text(klass, "lesson_num")); lesson++) {
                starts.add(start(klass, lesson));
            }
            return starts;
        });

        // The start dates with their packages: all lessons left, at the class's price a lesson.
        server.on("class/getstartclassprice", request -> {
            request.requireUser();
            JsonObject klass = existingClass(store, request.param("class_id"));
            String courseType = courseType(store, klass);
            List<JsonObject> starts = new ArrayList<>();
            for (int lesson = 1; lesson <= number(text(klass, "lesson_num")); lesson++) {
                JsonObject start = start(klass, lesson);
                start.getAsJsonArray("lesson_arr").add(lessonPackage(klass, courseType,
                        number(text(klass, "lesson_num")) - lesson + 1, "1", "报名至结课"));
                starts.add(start);
            }
            return starts;
        });

        // The class as the cash order screen shows it, with the caller's students already in it,
        // tickets at its branch, wallet, and an unpaid order for it ("0" none).
        server.on("class/getclassbyidsp12", request -> {
            JsonObject user = request.requireUser();
            JsonObject klass = existingClass(store, request.param("class_id"));
            JsonObject detail = ClassHandlers.classBean(store, klass);
            JsonObject course = store.find("courses", "course_id", text(klass, "course_id"));
            detail.addProperty("course_logo", text(course, "logo"));
            detail.addProperty("introduction", text(course, "introduction"));
            detail.addProperty("is_use_ticket", text(course, "is_use_ticket"));
            JsonObject branch = detail.getAsJsonObject("branch");
            detail.addProperty("locale", text(branch, "locale"));
            detail.addProperty("latitude", text(branch, "latitude"));
            detail.addProperty("longitude", text(branch, "longitude"));
            detail.addProperty("classroom_name", text(store.find("classrooms", "room_id", text(klass, "room_id")), "name"));
            detail.addProperty("class_room", text(branch, "locale"));
            detail.addProperty("teacher_name", text(detail.getAsJsonObject("teacher"), "teacher_name"));
            detail.addProperty("teacher_logo", text(detail.getAsJsonObject("teacher"), "logo"));
            detail.addProperty("student_ids", String.join(",", enrolled(store, user, klass)));
            detail.addProperty("ticket_num", String.valueOf(tickets(store, user, text(klass, "branch_id"))));
            detail.addProperty("yue", yuan(number(text(user, "yue"))));
            detail.add("start_price", new JsonArray());
            String orderId = "0";
            for (JsonObject order : store.findAll("orders", "user_id", text(user, "user_id"))) {
                if ("6".equals(text(order, "type")) && text(klass, "class_id").equals(text(order, "class_id"))
                        && "0".equals(OrderHandlers.status(order))) {
                    orderId = text(order, "order_id");
                }
            }
            detail.addProperty("order_id", orderId);
            return detail;
        });

        // Enrols the students (comma list) from the chosen start, paid for with the class tickets
        // of the branch: one a lesson for each of them, lesson_num lessons ("0": one); 213 when
        // the caller's tickets there don't cover it.
        server.on("class/addToClass", request -> {
            JsonObject user = request.requireUser();
            JsonObject klass = existingClass(store, request.param("class_id"));
            List<String> students = ownStudents(store, user, klass, request.param("student_id"));
            int lessons = Math.max(1, number(request.param("lesson_num")));
            if (tickets(store, user, text(klass, "branch_id")) < students.size() * lessons) {
                throw new ApiServer.ApiException("213", "课次券不足，是否购买课次券？");
            }
            for (String student : students) {
                enrol(store, user, klass, student, "0", lessons);
            }
            return "报名成功";
        });

        // Renewal packages of a special course: a whole term or half of one.
        server.on("class/getfeemoneysp22", request -> {
            request.requireUser();
            JsonObject klass = existingClass(store, request.param("class_id"));
            String courseType = courseType(store, klass);
            int term = number(text(klass, "lesson_num"));
            List<JsonObject> packages = new ArrayList<>();
            if (term >= 2) {
                packages.add(lessonPackage(klass, courseType, term / 2, "0", "续费半期"));
            }
            packages.add(lessonPackage(klass, courseType, term, "1", "续费一期"));
            return packages;
        });

        // A special (cash) course order: quantity lessons from lesson_no for each student.
        server.on("order/addorder", request -> {
            JsonObject user = request.requireUser();
            JsonObject klass = existingClass(store, request.param("class_id"));
            List<String> students = ownStudents(store, user, klass, request.param("student_ids"));
            int quantity = number(request.param("quantity"));
            if (quantity <= 0) {
                throw new ApiServer.ApiException("501", "请选择课时");
            }
            JsonObject order = newOrder(store, user, "6", lessonPrice(klass) * quantity * students.size());
            classOrder(order, klass, String.join(",", students));
            order.addProperty("lesson_no", request.param("lesson_no"));
            order.addProperty("lesson_date", request.param("lesson_date"));
            order.addProperty("quantity", String.valueOf(quantity));
            return orderBean(order);
        });

        // A renewal order of a student's special course: lesson_num × buy_num lessons, paid with
        // the branch's class tickets when use_ticket is "1".
        server.on("order/addordersp22", request -> {
            JsonObject user = request.requireUser();
            JsonObject klass = existingClass(store, request.param("class_id"));
            String student = request.param("student_id");
            if (!enrolled(store, user, klass).contains(student)) {
                throw new ApiServer.ApiException("501", "该学员未报名此班级");
            }
            int quantity = number(request.param("lesson_num")) * Math.max(1, number(request.param("buy_num")));
            boolean useTickets = "1".equals(request.param("use_ticket"));
            if (useTickets && tickets(store, user, text(klass, "branch_id")) < quantity) {
                throw new ApiServer.ApiException("213", "课次券不足");
            }
            JsonObject order = newOrder(store, user, "7", useTickets ? 0 : lessonPrice(klass) * quantity);
            classOrder(order, klass, student);
            order.addProperty("quantity", String.valueOf(quantity));
            if (useTickets) {
                order.addProperty("ticket_num", String.valueOf(quantity));
                order.addProperty("use_ticket", "使用" + quantity + "张课次券");
            }
            return orderBean(order);
        });

        // A membership card order: a time card for each student, or time_num count cards.
        server.on("order/addordersp14", request -> {
            JsonObject user = request.requireUser();
            JsonObject card = store.find("cards", "card_id", request.param("card_id"));
            if (card == null) {
                throw new ApiServer.ApiException("404", "会员卡不存在");
            }
            int count;
            if ("1".equals(text(card, "type"))) {
                count = ownStudents(store, user, null, request.param("student_ids")).size();
            } else {
                count = number(request.param("time_num"));
            }
            if (count <= 0) {
                throw new ApiServer.ApiException("501", "请选择学员或数量");
            }
            JsonObject order = newOrder(store, user, "2", (long) number(text(card, "price")) * count);
            order.addProperty("card_id", text(card, "card_id"));
            order.addProperty("course_id", text(card, "course_id"));
            order.addProperty("branch_id", request.param("branch_id"));
            order.addProperty("student_ids", "1".equals(text(card, "type")) ? request.param("student_ids") : "");
            order.addProperty("quantity", String.valueOf(count));
            return orderBean(order);
        });

        // A class ticket order for a package of the branch: type "0" buy (5), "1" renew (3).
        server.on("order/addTicketOrder", request -> {
            JsonObject user = request.requireUser();
            JsonObject ticketPackage = store.find("ticket_packages", "tp_id", request.param("tp_id"));
            if (ticketPackage == null || !text(ticketPackage, "branch_id").equals(request.param("branch_id"))) {
                throw new ApiServer.ApiException("404", "课次券套餐不存在");
            }
            int count = number(text(ticketPackage, "number"));
            JsonObject order = newOrder(store, user, "1".equals(request.param("type")) ? "3" : "5",
                    (long) number(text(ticketPackage, "price")) * count);
            order.addProperty("branch_id", text(ticketPackage, "branch_id"));
            order.addProperty("tp_id", text(ticketPackage, "tp_id"));
            order.addProperty("quantity", String.valueOf(count));
            order.addProperty("give_number", text(ticketPackage, "give_number"));
            return orderBean(order);
        });

        server.on("card/getcardlist", request -> store.findAll("cards", "course_id", request.param("course_id")));

        // The course's classes at the branch by weekday, which a card lets one attend.
        server.on("card/getcardbybranch", request -> {
            List<JsonObject> days = new ArrayList<>();
            for (int week = 1; week <= 7; week++) {
                JsonArray list = new JsonArray();
                for (JsonObject klass : store.findAll("classes", "branch_id", request.param("branch_id"))) {
                    for (JsonElement lesson : klass.getAsJsonArray("lessons")) {
                        if (text(klass, "course_id").equals(request.param("course_id"))
                                && number(lesson.getAsJsonObject().get("week").getAsString()) == week) {
                            JsonObject item = new JsonObject();
                            item.addProperty("when_lesson", text(lesson.getAsJsonObject(), "when_lesson"));
                            item.addProperty("class_name", text(klass, "class_name"));
                            item.addProperty("classroom_name",
                                    text(store.find("classrooms", "room_id", text(klass, "room_id")), "name"));
                            list.add(item);
                        }
                    }
                }
                if (list.size() > 0) {
                    JsonObject day = new JsonObject();
                    day.addProperty("week", week);
                    day.add("week_list", list);
                    days.add(day);
                }
            }
            return days;
        });

        server.on("branch/getAllBranchList", request -> store.table("branches"));

        server.on("branch/getBranchTicketList", request -> {
            List<JsonObject> packages = new ArrayList<>();
            for (JsonObject ticketPackage : store.findAll("ticket_packages", "branch_id", request.param("branch_id"))) {
                if ("1".equals(text(ticketPackage, "is_show"))) {
                    packages.add(ticketPackage);
                }
            }
            return packages;
        });
    }

    /** Hands out what a paid order buys: enrolments, a renewal, cards, tickets or an event place. */
    static void deliver(Store store, JsonObject order) {
        JsonObject user = store.find("users", "user_id", text(order, "user_id"));
        JsonObject klass = store.find("classes", "class_id", text(order, "class_id"));
        switch (text(order, "type")) {
            case "6":
                for (String student : text(order, "student_ids").split(",")) {
                    enrol(store, user, klass, student, text(order, "order_id"), number(text(order, "quantity")));
                }
                break;
            case "7":
                for (JsonObject enrolment : store.findAll("user_courses", "class_id", text(order, "class_id"))) {
                    if (text(enrolment, "student_id").equals(text(order, "student_ids"))
                            && text(enrolment, "user_id").equals(text(user, "user_id"))) {
                        enrolment.addProperty("all_lesson", String.valueOf(number(text(enrolment, "all_lesson"))
                                + number(text(order, "quantity"))));
                        enrolment.addProperty("xf_status", "1");
                    }
                }
                if (number(text(order, "ticket_num")) > 0) {
                    changeTickets(store, user, text(klass, "branch_id"), -number(text(order, "ticket_num")), "4",
                            "续费" + text(klass, "class_name"), "");
                }
                break;
            case "2":
                addCards(store, user, order);
                break;
            case "3":
            case "5":
                JsonObject ticketPackage = store.find("ticket_packages", "tp_id", text(order, "tp_id"));
                changeTickets(store, user, text(order, "branch_id"),
                        number(text(order, "quantity")) + number(text(order, "give_number")),
                        "5".equals(text(order, "type")) ? "3" : "4", "购买课次券", text(ticketPackage, "exp_date"));
                break;
            case "4":
                String channel = text(order, "pay_type");
                NewsHandlers.enrol(store, text(user, "user_id"),
                        store.find("activities", "activity_id", text(order, "activity_id")),
                        "支付宝".equals(channel) ? 1 : "微信支付".equals(channel) ? 2 : "课次券".equals(channel) ? 4 : 0);
                break;
            default:
                break;
        }
    }

    private static void addCards(Store store, JsonObject user, JsonObject order) {
        JsonObject card = store.find("cards", "card_id", text(order, "card_id"));
        boolean timeCard = "1".equals(text(card, "type"));
        LocalDate today = LocalDate.now();
        String startEnd = today + "至" + today.plusDays(number(text(card, "duration")));
        List<String> holders = timeCard ? Arrays.asList(text(order, "student_ids").split(",")) : Arrays.asList("");
        for (String student : holders) {
            JsonObject row = new JsonObject();
            row.addProperty("user_card_id", String.valueOf(store.table("user_cards").size() + 1));
            row.addProperty("user_id", text(user, "user_id"));
            row.addProperty("card_id", text(card, "card_id"));
            row.addProperty("order_id", text(order, "order_id"));
            row.addProperty("type", text(card, "type"));
            row.addProperty("status", "1");
            row.addProperty("count", timeCard ? "0"
                    : String.valueOf(number(text(card, "count")) * number(text(order, "quantity"))));
            row.addProperty("course_id", text(card, "course_id"));
            row.addProperty("branch_id", text(order, "branch_id"));
            row.addProperty("start_end", startEnd);
            row.addProperty("student_id", student);
            store.table("user_cards").add(row);
        }
    }

    /** Adds (or, negative, takes) class tickets of the user at the branch, with a log row. */
    static void changeTickets(Store store, JsonObject user, String branchId, int change, String logType,
                              String content, String expDate) {
        JsonObject account = null;
        for (JsonObject row : store.findAll("ticket_accounts", "user_id", text(user, "user_id"))) {
            if (branchId.equals(text(row, "branch_id"))) {
                account = row;
            }
        }
        if (account == null) {
            account = new JsonObject();
            account.addProperty("user_id", text(user, "user_id"));
            account.addProperty("branch_id", branchId);
            account.addProperty("total", "0");
            account.addProperty("exp_date", expDate);
            account.addProperty("status", "1");
            store.table("ticket_accounts").add(account);
        }
        account.addProperty("total", String.valueOf(number(text(account, "total")) + change));
        if (expDate.compareTo(text(account, "exp_date")) > 0) {
            account.addProperty("exp_date", expDate);
            account.addProperty("status", "1");
        }
        JsonObject log = new JsonObject();
        log.addProperty("id", String.valueOf(store.table("ticket_logs").size() + 1));
        log.addProperty("user_id", text(user, "user_id"));
        log.addProperty("branch_id", branchId);
        log.addProperty("type", logType);
        log.addProperty("happen_date", now());
        log.addProperty("content", content);
        log.addProperty("change_count", (change > 0 ? "+" : "") + change);
        store.table("ticket_logs").add(log);
    }

    /** Whether a ticket account may be spent: valid and not past its date. */
    static boolean usable(JsonObject account) {
        return "1".equals(text(account, "status")) && text(account, "exp_date").compareTo(LocalDate.now().toString()) >= 0;
    }

    /** The user's usable class tickets at the branch. */
    private static int tickets(Store store, JsonObject user, String branchId) {
        int total = 0;
        for (JsonObject account : store.findAll("ticket_accounts", "user_id", text(user, "user_id"))) {
            if (branchId.equals(text(account, "branch_id")) && usable(account)) {
                total += number(text(account, "total"));
            }
        }
        return total;
    }

    private static void enrol(Store store, JsonObject user, JsonObject klass, String student, String orderId, int lessons) {
        JsonObject row = new JsonObject();
        row.addProperty("user_course_id", String.valueOf(store.table("user_courses").size() + 1));
        row.addProperty("user_id", text(user, "user_id"));
        row.addProperty("student_id", student);
        row.addProperty("class_id", text(klass, "class_id"));
        row.addProperty("course_id", text(klass, "course_id"));
        row.addProperty("order_id", orderId);
        row.addProperty("status", "0");
        row.addProperty("xf_status", "0");
        row.addProperty("my_lesson", "0");
        row.addProperty("all_lesson", String.valueOf(lessons));
        row.addProperty("buy_time", now());
        row.addProperty("lesson_end", lessonDate(klass, number(text(klass, "lesson_num"))));
        row.addProperty("ticket_num", "0");
        JsonObject group = store.find("groups", "class_id", text(klass, "class_id"));
        row.addProperty("group_id", text(group, "group_id"));
        row.addProperty("leave_status", "0");
        row.addProperty("leave_hide", "");
        row.addProperty("refund_id", "0");
        row.addProperty("no_audit_reason", "");
        store.table("user_courses").add(row);
    }

    /** The caller's students of the comma list; refuses others' and those already in the class. */
    private static List<String> ownStudents(Store store, JsonObject user, JsonObject klass, String ids)
            throws ApiServer.ApiException {
        List<String> students = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject student = store.find("students", "student_id", id.trim());
            if (student == null || !text(user, "user_id").equals(text(student, "user_id"))) {
                continue;
            }
            if (klass != null && enrolled(store, user, klass).contains(id.trim())) {
                throw new ApiServer.ApiException("501", text(student, "name") + "已报名此班级");
            }
            students.add(id.trim());
        }
        if (students.isEmpty()) {
            throw new ApiServer.ApiException("501", "请先选择学员");
        }
        return students;
    }

    /** Ids of the user's students enrolled in the class. */
    private static List<String> enrolled(Store store, JsonObject user, JsonObject klass) {
        List<String> ids = new ArrayList<>();
        for (JsonObject row : store.findAll("user_courses", "class_id", text(klass, "class_id"))) {
            if (text(user, "user_id").equals(text(row, "user_id")) && !"4".equals(text(row, "status"))) {
                ids.add(text(row, "student_id"));
            }
        }
        return ids;
    }

    private static JsonObject existingClass(Store store, String classId) throws ApiServer.ApiException {
        JsonObject klass = store.find("classes", "class_id", classId);
        if (klass == null) {
            throw new ApiServer.ApiException("404", "班级不存在");
        }
        return klass;
    }

    private static String courseType(Store store, JsonObject klass) {
        return text(store.find("courses", "course_id", text(klass, "course_id")), "course_type");
    }

    /** The class's price of one lesson, fen. */
    private static long lessonPrice(JsonObject klass) {
        return fen(text(klass, "amount")) / Math.max(1, number(text(klass, "lesson_num")));
    }

    private static String lessonDate(JsonObject klass, int lesson) {
        return LocalDate.parse(text(klass, "start_lesson")).plusWeeks(Math.max(0, lesson - 1)).toString();
    }

    private static JsonObject start(JsonObject klass, int lesson) {
        JsonObject start = new JsonObject();
        start.addProperty("class_id", text(klass, "class_id"));
        start.addProperty("lesson_date", lessonDate(klass, lesson));
        start.addProperty("lesson_no", lesson);
        start.addProperty("lesson_num", String.valueOf(number(text(klass, "lesson_num")) - lesson + 1));
        start.add("lesson_arr", new JsonArray());
        return start;
    }

    private static JsonObject lessonPackage(JsonObject klass, String courseType, int quantity, String isDefault,
                                            String info) {
        long price = lessonPrice(klass);
        long oldPrice = fen(text(klass, "old_amount")) / Math.max(1, number(text(klass, "lesson_num")));
        JsonObject lessons = new JsonObject();
        lessons.addProperty("quantity", String.valueOf(quantity));
        lessons.addProperty("price", String.valueOf(price));
        lessons.addProperty("money", String.valueOf(price * quantity));
        lessons.addProperty("old_money", String.valueOf(oldPrice * quantity));
        lessons.addProperty("info", info);
        lessons.addProperty("is_default", isDefault);
        lessons.addProperty("course_type", courseType);
        return lessons;
    }

    private static void classOrder(JsonObject order, JsonObject klass, String studentIds) {
        order.addProperty("class_id", text(klass, "class_id"));
        order.addProperty("course_id", text(klass, "course_id"));
        order.addProperty("branch_id", text(klass, "branch_id"));
        order.addProperty("student_ids", studentIds);
    }

    private static JsonObject orderBean(JsonObject order) {
        JsonObject bean = new JsonObject();
        bean.addProperty("order_id", text(order, "order_id"));
        bean.addProperty("student_ids", text(order, "student_ids"));
        return bean;
    }
}
