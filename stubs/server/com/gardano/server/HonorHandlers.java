package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The endpoints of the honor wall (module "honors"). Honors are rows of "honors", each of one
 * user; the first uploaded photo is the certificate ("prize_img", its size read from the image),
 * the others its "img_list". A user's wall lists the user's own honors, pinned ones ("istop" "1")
 * first, then newest first, 10 a page; the prize categories are the rows of "prize_types". The
 * old app names the caller by "user_id" instead of a token (see owner).
 */
final class HonorHandlers {

    private static final int PAGE_SIZE = 10;
    private static final String PAGE_HOST = "http://h5.service.example/";

    private HonorHandlers() {
    }

    static void register(final ApiServer server) {
        final Store store = server.store();

        server.on("honors/gethonorlist", request -> {
            JsonObject user = owner(store, request);
            List<JsonObject> honors = new ArrayList<>(store.findAll("honors", "user_id",
                    CommunityHandlers.text(user, "user_id")));
            Collections.reverse(honors);
            honors.sort((a, b) -> CommunityHandlers.text(b, "istop").compareTo(CommunityHandlers.text(a, "istop")));
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject row : page(honors, request.param("page_num"))) {
                result.add(row.deepCopy());
            }
            return result;
        });

        server.on("honors/getprizetype", request -> page(store.table("prize_types"), request.param("page_num")));

        // A new honor of the caller, from its certificate photo (the first file) and its prize type.
        server.on("honors/addhonor", request -> {
            JsonObject user = owner(store, request);
            if (request.files().isEmpty()) {
                throw new ApiServer.ApiException("401", "请上传获奖证书照片");
            }
            if (request.param("prize_type").trim().isEmpty()) {
                throw new ApiServer.ApiException("402", "请选择获奖类型");
            }
            String id = CommunityHandlers.nextId(store.table("honors"), "honor_id");
            BufferedImage certificate = image(request.files().get(0).bytes);
            JsonArray images = new JsonArray();
            for (int i = 1; i < request.files().size(); i++) {
                images.add(server.keep("honor_" + id, request.files().get(i).bytes));
            }
            JsonObject row = new JsonObject();
            row.addProperty("honor_id", Integer.parseInt(id));
            row.addProperty("user_id", CommunityHandlers.text(user, "user_id"));
            for (String key : new String[] {"student_id", "prize_people", "prize_name", "prize_type", "prize_level",
                    "prize_rank", "get_prize_time", "content", "is_show"}) {
                row.addProperty(key, request.param(key));
            }
            row.addProperty("prize_img", server.keep("honor_" + id, request.files().get(0).bytes));
            row.addProperty("prize_img_width", certificate == null ? 0 : certificate.getWidth());
            row.addProperty("prize_img_height", certificate == null ? 0 : certificate.getHeight());
            row.add("img_list", images);
            row.add("video_url", new JsonArray());
            row.addProperty("istop", "0");
            row.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            row.addProperty("html_url", PAGE_HOST + "honor/detail.html?honor_id=" + id);
            row.addProperty("share_title", "");
            row.addProperty("share_des", "");
            store.table("honors").add(row);
            return row.deepCopy();
        });

        // One honor of the caller (the old app's detail screen).
        server.on("honors/getonehonor", request -> ownHonor(store, owner(store, request), request.param("honor_id")).deepCopy());

        // Pins the caller's honor to the top of the wall, or unpins it; answers the new "istop".
        server.on("honors/uphonor", request -> {
            JsonObject honor = ownHonor(store, owner(store, request), request.param("honor_id"));
            String istop = "1".equals(CommunityHandlers.text(honor, "istop")) ? "0" : "1";
            honor.addProperty("istop", istop);
            return Integer.parseInt(istop);
        });

        // Deletes the caller's own honor and the community posts that share it.
        server.on("honors/delhonor", request -> {
            JsonObject user = owner(store, request);
            JsonObject honor = store.find("honors", "honor_id", request.param("honor_id"));
            if (honor == null) {
                throw new ApiServer.ApiException("404", "荣誉不存在");
            }
            if (!CommunityHandlers.text(honor, "user_id").equals(CommunityHandlers.text(user, "user_id"))) {
                throw new ApiServer.ApiException("403", "只能删除自己的荣誉");
            }
            store.table("honors").remove(honor);
            store.table("communities").removeAll(store.findAll("communities", "honor_id",
                    CommunityHandlers.text(honor, "honor_id")));
            return "删除成功";
        });
    }

    /** The caller: the user of the token, or for the old app's calls the user of "user_id"; else 115. */
    static JsonObject owner(Store store, ApiRequest request) throws ApiServer.ApiException {
        JsonObject user = request.user();
        if (user == null && !request.param("user_id").isEmpty()) {
            user = store.find("users", "user_id", request.param("user_id"));
        }
        if (user == null) {
            throw new ApiServer.ApiException("115", "请先登录");
        }
        return user;
    }

    /** The caller's own honor of "honor_id", or 404. */
    static JsonObject ownHonor(Store store, JsonObject user, String honorId) throws ApiServer.ApiException {
        JsonObject honor = store.find("honors", "honor_id", honorId);
        if (honor == null || !CommunityHandlers.text(honor, "user_id").equals(CommunityHandlers.text(user, "user_id"))) {
            throw new ApiServer.ApiException("404", "荣誉不存在");
        }
        return honor;
    }

    /** Page page_num (1-based, "" = 1) of the rows. */
    static List<JsonObject> page(List<JsonObject> rows, String pageNum) {
        int page = pageNum.trim().isEmpty() ? 1 : Math.max(1, Integer.parseInt(pageNum.trim()));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }
}
