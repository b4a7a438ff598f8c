package com.gardano.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;

/**
 * The endpoints of the account (module "user"): SMS codes, register, login, logout, passwords and
 * the profile. Users are rows of "users" (phone and password as typed, a "token" while logged in);
 * what the app gets is the row without the password, its phone encrypted (the app decrypts it with
 * SignUtil.decrypt) and its count of usable coupons. An SMS code is printed on the console, the
 * stand-in for the text message.
 */
final class UserHandlers {

    private static final SecureRandom RANDOM = new SecureRandom();

    private UserHandlers() {
    }

    static void register(final ApiServer server) {
        final Store store = server.store();
        final ParamCipher cipher = new ParamCipher(store.config().get("param_key").getAsString());

        // A code for registering (type 1, phone not yet registered) or finding the password
        // (type 2, phone registered).
        server.on("user/resend", request -> {
            String phone = request.param("phone");
            JsonObject user = store.find("users", "phone", phone);
            if ("1".equals(request.param("type")) && user != null) {
                throw new ApiServer.ApiException("102", "该手机号已注册");
            }
            if ("2".equals(request.param("type")) && user == null) {
                throw new ApiServer.ApiException("104", "该手机号未注册");
            }
            System.out.println("SMS to " + phone + ": " + store.newSmsCode(phone));
            return "验证码已发送";
        });

        // A new account from the phone's register code; the reply is the logged-in user.
        server.on("user/registernew", request -> {
            String phone = request.param("phone");
            if (store.find("users", "phone", phone) != null) {
                throw new ApiServer.ApiException("102", "该手机号已注册");
            }
            checkSmsCode(store, phone, request.param("smscode"));
            String id = nextId(store.table("users"), "user_id");
            JsonObject user = new JsonObject();
            user.addProperty("user_id", id);
            user.addProperty("phone", phone);
            user.addProperty("password", request.param("password"));
            user.addProperty("token", newToken());
            user.addProperty("name", request.param("name"));
            user.addProperty("logo", "");
            user.addProperty("gender", "");
            user.addProperty("birthday", "");
            user.addProperty("yue", "0");
            user.addProperty("sms_verification", "true");
            user.addProperty("community_backimg", "");
            user.addProperty("net_account", "yzw_" + id);
            user.addProperty("net_token", newToken());
            user.addProperty("protocol_version", "0");
            store.table("users").add(user);
            return userBean(store, cipher, user);
        });

        // Phone and password; a user without a session gets a new token, one with a session keeps it.
        server.on("user/login", request -> {
            JsonObject user = store.find("users", "phone", request.param("phone"));
            if (user == null) {
                throw new ApiServer.ApiException("105", "该手机号未注册");
            }
            if (!user.get("password").getAsString().equals(request.param("password"))) {
                throw new ApiServer.ApiException("108", "密码错误");
            }
            if (user.get("token").getAsString().isEmpty()) {
                user.addProperty("token", newToken());
            }
            return userBean(store, cipher, user);
        });

        // Ends the session: the token no longer counts.
        server.on("user/loginout", request -> {
            request.requireUser().addProperty("token", "");
            return "退出成功";
        });

        // A new password from the phone's find-password code.
        server.on("user/resetpswd", request -> {
            String phone = request.param("phone");
            JsonObject user = store.find("users", "phone", phone);
            if (user == null) {
                throw new ApiServer.ApiException("104", "该手机号未注册");
            }
            checkSmsCode(store, phone, request.param("smscode"));
            user.addProperty("password", request.param("password"));
            return userBean(store, cipher, user);
        });

        // The old app's code check: the phone's last SMS code (107 if wrong); the reply is the
        // account of the phone, logged in.
        server.on("user/checkverify", request -> {
            String phone = request.param("phone");
            checkSmsCode(store, phone, request.param("smscode"));
            JsonObject user = store.find("users", "phone", phone);
            if (user == null) {
                throw new ApiServer.ApiException("104", "该手机号未注册");
            }
            return userBean(store, cipher, user);
        });

        // A new password for the logged-in user, who must know the old one.
        server.on("user/modifypassword", request -> {
            JsonObject user = request.requireUser();
            if (!user.get("password").getAsString().equals(request.param("old_password"))) {
                throw new ApiServer.ApiException("108", "原密码错误");
            }
            user.addProperty("password", request.param("password"));
            return userBean(store, cipher, user);
        });

        server.on("user/getuserinfobytoken", request -> userBean(store, cipher, request.requireUser()));

        // Changes the fields sent (name, gender); an uploaded picture becomes the avatar.
        server.on("user/edituserinfo", request -> {
            JsonObject user = request.requireUser();
            for (String key : new String[]{"name", "gender"}) {
                if (!request.param(key).isEmpty()) {
                    user.addProperty(key, request.param(key));
                }
            }
            if (!request.files().isEmpty()) {
                user.addProperty("logo", server.keep("avatar_" + user.get("user_id").getAsString(),
                        request.files().get(0).bytes));
            }
            return userBean(store, cipher, user);
        });
    }

    /** 107 unless the code is the last one sent to the phone. */
    private static void checkSmsCode(Store store, String phone, String code) throws ApiServer.ApiException {
        if (code.isEmpty() || !code.equals(store.smsCode(phone))) {
            throw new ApiServer.ApiException("107", "验证码错误");
        }
    }

    /** The user as the app sees it: no password, the phone encrypted, the usable coupons counted. */
    static JsonObject userBean(Store store, ParamCipher cipher, JsonObject user) {
        JsonObject bean = user.deepCopy();
        bean.remove("password");
        bean.addProperty("phone", cipher.encrypt(user.get("phone").getAsString()));
        int coupons = 0;
        for (JsonObject coupon : store.findAll("coupons", "user_id", user.get("user_id").getAsString())) {
            if ("0".equals(coupon.get("status").getAsString())) {
                coupons++;
            }
        }
        bean.addProperty("coupon_num", String.valueOf(coupons));
        return bean;
    }

    /** One more than the largest id of the rows. */
    static String nextId(List<JsonObject> rows, String key) {
        long max = 0;
        for (JsonObject row : rows) {
            max = Math.max(max, Long.parseLong(row.get(key).getAsString()));
        }
        return String.valueOf(max + 1);
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        return token.toString();
    }
}
