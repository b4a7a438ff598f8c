package com.gardano.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** One decoded request of the server stand-in: its parameters, its uploaded files and its caller. */
public class ApiRequest {

    /** A file part of a multipart request. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final Map<String, String> params;
    private final List<Upload> files;
    private final Store store;

    ApiRequest(Map<String, String> params, List<Upload> files, Store store) {
        this.params = params;
        this.files = files;
        this.store = store;
    }

    /** The parameter's value, "" when it wasn't sent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public List<Upload> files() {
        return files;
    }

    /** The user whose token the request carries, or null ("0" or an unknown token). */
    public JsonObject user() {
        String token = param("token");
        return token.isEmpty() || "0".equals(token) ? null : store.find("users", "token", token);
    }

    /** The caller, for endpoints that need a login: code 115 without a valid token. */
    public JsonObject requireUser() throws ApiServer.ApiException {
        JsonObject user = user();
        if (user == null) {
            throw new ApiServer.ApiException("115", "请先登录");
        }
        return user;
    }
}
