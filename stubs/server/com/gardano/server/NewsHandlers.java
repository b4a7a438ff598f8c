package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The endpoints of news and events: the news list grouped by publishing day ("news" rows, grouped
 * by show_time), the event list ("activities" rows) and the event page's sign-up
 * (order/addorderbyact: a free event enrols the caller in "activity_enrolls", a paid one makes an
 * unpaid order of type 4 in "orders" first). Lists come newest first, 10 a page (news: 10 days).
 */
final class NewsHandlers {

    private NewsHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        server.on("news/getnewslistsp13", request -> {
            Map<String, List<JsonObject>> days = new LinkedHashMap<>();
            for (JsonObject news : newestFirst(store.table("news"), "addtime")) {
                String day = news.get("show_time").getAsString();
                if (!days.containsKey(day)) {
                    days.put(day, new ArrayList<>());
                }
                JsonObject article = new JsonObject();
                for (String key : new String[]{"news_id", "title", "introduction", "image_url", "html_url", "addtime"}) {
                    article.add(key, news.get(key));
                }
                days.get(day).add(article);
            }
            List<JsonObject> groups = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> day : days.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("show_time", day.getKey());
                JsonArray articles = new JsonArray();
                day.getValue().forEach(articles::add);
                group.add("article_list", articles);
                groups.add(group);
            }
            return HonorHandlers.page(groups, request.param("page_num"));
        });

        // The old app's flat news list, newest first, 10 a page; its key for the id is "new_id".
        server.on("news/getnewslist", request -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject news : newestFirst(store.table("news"), "addtime")) {
                JsonObject row = new JsonObject();
                row.add("new_id", news.get("news_id"));
                for (String key : new String[]{"html_url", "addtime", "title", "image_url", "introduction"}) {
                    row.add(key, news.get(key));
                }
                list.add(row);
            }
            return HonorHandlers.page(list, request.param("page_num"));
        });

        server.on("activity/getactivitylist", request -> {
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject activity : newestFirst(store.table("activities"), "starttime")) {
                JsonObject event = new JsonObject();
                for (String key : new String[]{"activity_id", "title", "image_url", "html_url", "locale", "starttime", "enroll_num"}) {
                    event.add(key, activity.get(key));
                }
                events.add(event);
            }
            return HonorHandlers.page(events, request.param("page_num"));
        });

        // The event page's sign-up, refused to a user already signed up for the event; its answer
        // is what the page hands to the app's addOrder call.
        server.on("order/addorderbyact", request -> {
            JsonObject user = request.requireUser();
            JsonObject activity = store.find("activities", "activity_id", request.param("activity_id"));
            if (activity == null) {
                throw new ApiServer.ApiException("404", "活动不存在");
            }
            for (JsonObject enrolment : store.findAll("activity_enrolls", "user_id", user.get("user_id").getAsString())) {
                if (enrolment.get("activity_id").getAsString().equals(activity.get("activity_id").getAsString())) {
                    throw new ApiServer.ApiException("402", "您已报名该活动");
                }
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            boolean free = "0".equals(activity.get("price").getAsString());
            JsonObject result = new JsonObject();
            if (free) {
                enrol(store, user.get("user_id").getAsString(), activity, 0);
                result.addProperty("order_id", "");
                result.addProperty("status", 1);
            } else {
                JsonObject order = new JsonObject();
                order.addProperty("order_id", "A" + System.currentTimeMillis() + store.table("orders").size());
                order.addProperty("user_id", user.get("user_id").getAsString());
                order.addProperty("type", "4");
                order.addProperty("status", "0");
                order.addProperty("activity_id", activity.get("activity_id").getAsString());
                order.addProperty("quantity", "1");
                order.addProperty("amount", String.format(Locale.US, "%.2f",
                        Integer.parseInt(activity.get("price").getAsString()) / 100.0));
                order.addProperty("addtime", now);
                store.table("orders").add(order);
                result.addProperty("order_id", order.get("order_id").getAsString());
                result.addProperty("status", 0);
            }
            return result;
        });
    }

    /**
     * Enrols the user in the event ("activity_enrolls", status 1 = upcoming) with its voucher page
     * and counts the sign-up; pay_type 0 for a free event. Also for the payment endpoints once an
     * event's order (type 4) is paid.
     */
    static JsonObject enrol(Store store, String userId, JsonObject activity, int payType) {
        List<JsonObject> enrolments = store.table("activity_enrolls");
        String id = String.valueOf(enrolments.size() + 1);
        JsonObject enrolment = new JsonObject();
        enrolment.addProperty("id", id);
        enrolment.addProperty("user_id", userId);
        enrolment.addProperty("activity_id", activity.get("activity_id").getAsString());
        enrolment.addProperty("status", "1");
        enrolment.addProperty("is_free", "0".equals(activity.get("price").getAsString()) ? "1" : "0");
        enrolment.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        enrolment.addProperty("my_url", "http://h5.service.example/activity/voucher.html?id=" + id);
        enrolment.addProperty("pay_type", payType);
        enrolments.add(enrolment);
        activity.addProperty("enroll_num",
                String.valueOf(Integer.parseInt(activity.get("enroll_num").getAsString()) + 1));
        return enrolment;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, String timeKey) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> b.get(timeKey).getAsString().compareTo(a.get(timeKey).getAsString()));
        return sorted;
    }
}
