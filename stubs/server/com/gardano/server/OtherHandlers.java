/*
 * other/addquestion stores the caller's content and phone_info as a new "questions" row stamped
 * with the current time.
 */
package com.gardano.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The endpoints of module "other": the users' feedback, kept as rows of "questions". */
final class OtherHandlers {

    private OtherHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        server.on("other/addquestion", request -> {
            JsonObject user = request.requireUser();
            JsonObject question = new JsonObject();
            question.addProperty("question_id", UserHandlers.nextId(store.table("questions"), "question_id"));
            question.addProperty("user_id", user.get("user_id").getAsString());
            question.addProperty("content", request.param("content"));
            question.addProperty("phone_info", request.param("phone_info"));
            question.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            store.table("questions").add(question);
            return "提交成功";
        });
    }
}
