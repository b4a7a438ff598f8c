package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The endpoints of the community feed (modules "community" and "ccomment", and the feed's cover
 * photo "user/setuserbackground"). Posts are rows of "communities"; comments and likes rows of
 * "ccomments" (comment_type "0" a comment, "1" a like). A user's notices are the comments and likes
 * of others on the user's posts or replying to the user; the user row's "community_lastmsg_id" is
 * the last notice read. Lists come newest first, 10 a page.
 */
final class CommunityHandlers {

    private static final int PAGE_SIZE = 10;

    private CommunityHandlers() {
    }

    static void register(final ApiServer server) {
        final Store store = server.store();

        // The feed: posts older than lastcid ("0" = the newest page).
        server.on("community/getcommunitylist", request ->
                page(store, request.user(), store.table("communities"), request.param("lastcid")));

        // The posts of user_id.
        server.on("community/getmycommunitylist", request ->
                page(store, request.user(), store.findAll("communities", "user_id", request.param("user_id")),
                        request.param("lastcid")));

        server.on("community/getonecommunity", request ->
                post(store, request.user(), existingPost(store, request.param("community_id"))));

        // A new post of text and/or uploaded photos; an empty one is refused.
        server.on("community/addcommunity", request -> {
            JsonObject user = request.requireUser();
            String content = request.param("content").trim();
            if (content.isEmpty() && request.files().isEmpty()) {
                throw new ApiServer.ApiException("401", "请填写内容或图片");
            }
            String id = nextId(store.table("communities"), "community_id");
            JsonArray images = new JsonArray();
            for (int i = 0; i < request.files().size(); i++) {
                images.add(server.keep("community_" + id, request.files().get(i).bytes));
            }
            JsonObject row = new JsonObject();
            row.addProperty("community_id", id);
            row.addProperty("user_id", text(user, "user_id"));
            row.addProperty("content", content);
            row.add("img_list", images);
            row.add("video_url", new JsonArray());
            row.addProperty("honor_id", "0");
            row.addProperty("share_url", "");
            row.addProperty("add_time", now());
            store.table("communities").add(row);
            return post(store, user, row);
        });

        // Shares the caller's honor as a post: its text, its image and a link to the honor's page.
        server.on("community/sharecommunity", request -> {
            JsonObject user = HonorHandlers.owner(store, request);
            JsonObject honor = HonorHandlers.ownHonor(store, user, request.param("honor_id"));
            JsonObject row = new JsonObject();
            row.addProperty("community_id", nextId(store.table("communities"), "community_id"));
            row.addProperty("user_id", text(user, "user_id"));
            row.addProperty("content", request.param("content"));
            JsonArray images = new JsonArray();
            images.add(request.param("image_url"));
            row.add("img_list", images);
            row.add("video_url", new JsonArray());
            row.addProperty("honor_id", text(honor, "honor_id"));
            row.addProperty("share_url", text(honor, "html_url"));
            row.addProperty("add_time", now());
            store.table("communities").add(row);
            return "分享成功";
        });

        // Deletes the caller's own post with its comments and likes.
        server.on("community/delcommunity", request -> {
            JsonObject user = request.requireUser();
            JsonObject post = existingPost(store, request.param("community_id"));
            if (!text(post, "user_id").equals(text(user, "user_id"))) {
                throw new ApiServer.ApiException("403", "只能删除自己的动态");
            }
            store.table("communities").remove(post);
            store.table("ccomments").removeAll(store.findAll("ccomments", "community_id", text(post, "community_id")));
            return "删除成功";
        });

        server.on("ccomment/addcomment", request -> {
            JsonObject user = request.requireUser();
            JsonObject post = existingPost(store, request.param("community_id"));
            String content = request.param("content").trim();
            if (content.isEmpty()) {
                throw new ApiServer.ApiException("401", "请输入评论内容");
            }
            JsonObject row = newComment(store, user, post, "0", content);
            String replyTo = request.param("reply_user_id");
            row.addProperty("reply_user_id", replyTo.isEmpty() ? "0" : replyTo);
            return comment(store, row);
        });

        // Likes the post, or takes the caller's like back when there is one.
        server.on("ccomment/addpraise", request -> {
            JsonObject user = request.requireUser();
            JsonObject post = existingPost(store, request.param("community_id"));
            JsonObject like = myLike(store, text(user, "user_id"), text(post, "community_id"));
            if (like != null) {
                store.table("ccomments").remove(like);
                return comment(store, like);
            }
            return comment(store, newComment(store, user, post, "1", ""));
        });

        // Deletes the caller's own comment.
        server.on("ccomment/delcomment", request -> {
            JsonObject user = request.requireUser();
            JsonObject row = store.find("ccomments", "comment_id", request.param("comment_id"));
            if (row == null || !"0".equals(text(row, "comment_type"))) {
                throw new ApiServer.ApiException("404", "评论不存在");
            }
            if (!text(row, "user_id").equals(text(user, "user_id"))) {
                throw new ApiServer.ApiException("403", "只能删除自己的评论");
            }
            store.table("ccomments").remove(row);
            return "删除成功";
        });

        // The count of unread notices and the id of the newest notice.
        server.on("community/getmsgnum2", request -> {
            JsonObject user = request.requireUser();
            long read = number(text(user, "community_lastmsg_id"));
            int unread = 0;
            long newest = 0;
            for (JsonObject row : notices(store, text(user, "user_id"))) {
                long id = number(text(row, "comment_id"));
                newest = Math.max(newest, id);
                if (id > read) {
                    unread++;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("msgnum", String.valueOf(unread));
            result.addProperty("lastmsg_id", String.valueOf(newest));
            return result;
        });

        // With lastmsg_id: the unread notices up to it, which are then read. Without ("0"): the
        // notices older than min_id ("0" = the newest page).
        server.on("community/getmsglist2", request -> {
            JsonObject user = request.requireUser();
            long read = number(text(user, "community_lastmsg_id"));
            long upTo = number(request.param("lastmsg_id"));
            long before = number(request.param("min_id"));
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject row : notices(store, text(user, "user_id"))) {
                long id = number(text(row, "comment_id"));
                boolean wanted = upTo > 0 ? id > read && id <= upTo : before == 0 || id < before;
                if (wanted && (upTo > 0 || result.size() < PAGE_SIZE)) {
                    JsonObject notice = comment(store, row);
                    JsonObject post = store.find("communities", "community_id", text(row, "community_id"));
                    JsonArray images = post == null ? new JsonArray() : post.getAsJsonArray("img_list");
                    notice.addProperty("img_url", images.size() > 0 ? images.get(0).getAsString() : "");
                    result.add(notice);
                }
            }
            if (upTo > read) {
                user.addProperty("community_lastmsg_id", String.valueOf(upTo));
            }
            return result;
        });

        // The caller's new cover photo for the feed.
        server.on("user/setuserbackground", request -> {
            JsonObject user = request.requireUser();
            if (request.files().isEmpty()) {
                throw new ApiServer.ApiException("401", "请选择图片");
            }
            user.addProperty("community_backimg", server.keep("cover_" + text(user, "user_id"), request.files().get(0).bytes));
            JsonObject bean = user.deepCopy();
            bean.remove("password");
            bean.remove("community_lastmsg_id");
            return bean;
        });
    }

    private static Object page(Store store, JsonObject user, List<JsonObject> posts, String lastcid) {
        long before = number(lastcid);
        List<JsonObject> result = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0 && result.size() < PAGE_SIZE; i--) {
            JsonObject row = posts.get(i);
            if (before == 0 || number(text(row, "community_id")) < before) {
                result.add(post(store, user, row));
            }
        }
        return result;
    }

    private static JsonObject existingPost(Store store, String communityId) throws ApiServer.ApiException {
        JsonObject post = store.find("communities", "community_id", communityId);
        if (post == null) {
            throw new ApiServer.ApiException("404", "动态不存在");
        }
        return post;
    }

    /** A post as the app reads it: its author, the viewer's like, its likes and comments, newest first. */
    private static JsonObject post(Store store, JsonObject viewer, JsonObject row) {
        JsonObject post = row.deepCopy();
        JsonObject author = store.find("users", "user_id", text(row, "user_id"));
        post.addProperty("name", text(author, "name"));
        post.addProperty("logo", text(author, "logo"));
        post.addProperty("community_backimg", text(author, "community_backimg"));
        post.addProperty("ispraise", viewer != null
                && myLike(store, text(viewer, "user_id"), text(row, "community_id")) != null ? 1 : 0);
        JsonArray likes = new JsonArray();
        JsonArray comments = new JsonArray();
        List<JsonObject> rows = store.findAll("ccomments", "community_id", text(row, "community_id"));
        for (int i = rows.size() - 1; i >= 0; i--) {
            ("1".equals(text(rows.get(i), "comment_type")) ? likes : comments).add(comment(store, rows.get(i)));
        }
        post.add("praise_list", likes);
        post.add("comment_list", comments);
        return post;
    }

    private static JsonObject comment(Store store, JsonObject row) {
        JsonObject comment = row.deepCopy();
        JsonObject author = store.find("users", "user_id", text(row, "user_id"));
        JsonObject replied = store.find("users", "user_id", text(row, "reply_user_id"));
        comment.addProperty("name", text(author, "name"));
        comment.addProperty("logo", text(author, "logo"));
        comment.addProperty("reply_user_name", text(replied, "name"));
        comment.addProperty("add_time", text(row, "comment_time"));
        comment.addProperty("img_url", "");
        return comment;
    }

    private static JsonObject newComment(Store store, JsonObject user, JsonObject post, String type, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("comment_id", nextId(store.table("ccomments"), "comment_id"));
        row.addProperty("community_id", text(post, "community_id"));
        row.addProperty("user_id", text(user, "user_id"));
        row.addProperty("target_id", text(post, "user_id"));
        row.addProperty("reply_user_id", "0");
        row.addProperty("content", content);
        row.addProperty("comment_type", type);
        row.addProperty("comment_time", now());
        store.table("ccomments").add(row);
        return row;
    }

    private static JsonObject myLike(Store store, String userId, String communityId) {
        for (JsonObject row : store.findAll("ccomments", "community_id", communityId)) {
            if ("1".equals(text(row, "comment_type")) && userId.equals(text(row, "user_id"))) {
                return row;
            }
        }
        return null;
    }

    /** Comments and likes by others on the user's posts or replying to the user, newest first. */
    private static List<JsonObject> notices(Store store, String userId) {
        List<JsonObject> rows = store.table("ccomments");
        List<JsonObject> result = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            if (!userId.equals(text(row, "user_id"))
                    && (userId.equals(text(row, "target_id")) || userId.equals(text(row, "reply_user_id")))) {
                result.add(row);
            }
        }
        return result;
    }

    static String nextId(List<JsonObject> rows, String key) {
        long max = 0;
        for (JsonObject row : rows) {
            max = Math.max(max, number(text(row, key)));
        }
        return String.valueOf(max + 1);
    }

    static String text(JsonObject row, String key) {
        if (row == null) {
            return "";
        }
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
