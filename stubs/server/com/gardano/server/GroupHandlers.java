package com.gardano.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of the class group chats: the caller's groups (rows of "groups", whose "members"
 * are user ids; net_groupid is the group's team on the IM service) and the search for a user to
 * add to a group ("user/searchuser").
 */
final class GroupHandlers {

    private GroupHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The groups the caller belongs to.
        server.on("group/getgrouplist", request -> {
            String userId = CommunityHandlers.text(request.requireUser(), "user_id");
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject row : store.table("groups")) {
                for (JsonElement member : row.getAsJsonArray("members")) {
                    if (userId.equals(member.getAsString())) {
                        JsonObject group = row.deepCopy();
                        group.remove("members");
                        groups.add(group);
                    }
                }
            }
            return groups;
        });

        // The user whose phone or name is the word; null when there is none.
        server.on("user/searchuser", request -> {
            request.requireUser();
            String word = request.param("word").trim();
            JsonObject user = store.find("users", "phone", word);
            if (user == null) {
                user = store.find("users", "name", word);
            }
            if (user == null) {
                return null;
            }
            JsonObject result = new JsonObject();
            for (String key : new String[]{"user_id", "name", "phone", "logo", "net_account"}) {
                result.addProperty(key, CommunityHandlers.text(user, key));
            }
            return result;
        });
    }
}
