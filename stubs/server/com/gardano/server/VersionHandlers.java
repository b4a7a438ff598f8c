package com.gardano.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The endpoints of module "version": the app's version settings and the enabled pay channels. */
final class VersionHandlers {

    private VersionHandlers() {
    }

    static void register(ApiServer server) {
        final Store store = server.store();

        // The version settings of the config, with the caller's count of unread messages.
        server.on("version/checkversion", request -> {
            JsonObject version = store.config().getAsJsonObject("version").deepCopy();
            JsonObject user = request.user();
            int unread = 0;
            if (user != null) {
                for (JsonObject notice : store.findAll("notices", "user_id", user.get("user_id").getAsString())) {
                    if ("0".equals(notice.get("read").getAsString())) {
                        unread++;
                    }
                }
            }
            version.addProperty("message_num", String.valueOf(unread));
            return version;
        });

        // The texts of the user protocols (the config's "protocol"), asked for by protocol_version.
        server.on("version/getUserProtocol", request -> store.config().getAsJsonObject("protocol"));

        // The pay channels enabled in the config, for a logged-in payer.
        server.on("version/getpaytype", request -> {
            request.requireUser();
            List<JsonObject> types = new ArrayList<>();
            for (JsonElement element : store.config().getAsJsonArray("pay_types")) {
                JsonObject type = element.getAsJsonObject();
                if ("1".equals(type.get("enabled").getAsString())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", type.get("type").getAsString());
                    item.addProperty("name", type.get("name").getAsString());
                    types.add(item);
                }
            }
            return types;
        });
    }
}
