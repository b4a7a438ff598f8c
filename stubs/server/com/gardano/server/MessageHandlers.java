package com.gardano.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The endpoints of a user's system messages (module "message"): rows of "notices" with the
 * owner's user_id and "read" ("0" unread, "1" read).
 */
final class MessageHandlers {

    private MessageHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The caller's messages, newest first; listing them marks them read.
        server.on("message/getmessagelist", request -> {
            JsonObject user = request.requireUser();
            List<JsonObject> notices = new ArrayList<>(store.findAll("notices", "user_id", user.get("user_id").getAsString()));
            notices.sort((a, b) -> Long.compare(Long.parseLong(b.get("message_timestamp").getAsString()),
                    Long.parseLong(a.get("message_timestamp").getAsString())));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject notice : notices) {
                notice.addProperty("read", "1");
                JsonObject item = new JsonObject();
                for (String key : new String[]{"notice_id", "name", "content", "logo", "message_timestamp"}) {
                    item.add(key, notice.get(key));
                }
                list.add(item);
            }
            return list;
        });

        // Deletes the caller's messages among message_ids (comma-joined).
        server.on("message/delmessage", request -> {
            JsonObject user = request.requireUser();
            List<String> ids = Arrays.asList(request.param("message_ids").split(","));
            store.table("notices").removeIf(notice -> ids.contains(notice.get("notice_id").getAsString())
                    && notice.get("user_id").getAsString().equals(user.get("user_id").getAsString()));
            return "删除成功";
        });

        // The caller's count of unread messages.
        server.on("message/getnewmsgnum", request -> {
            JsonObject user = request.requireUser();
            int unread = 0;
            for (JsonObject notice : store.findAll("notices", "user_id", user.get("user_id").getAsString())) {
                if ("0".equals(notice.get("read").getAsString())) {
                    unread++;
                }
            }
            JsonObject num = new JsonObject();
            num.addProperty("msg_num", String.valueOf(unread));
            return num;
        });
    }
}
