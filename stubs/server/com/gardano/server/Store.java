package com.gardano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's data, in memory: "config" and one table (a list of JSON rows, keys as the
 * app sees them) per entity, seeded from the data file (seed.json); plus the SMS codes sent per
 * phone and the third-party payments, which stay unpaid until markPaid (called by tests only); and
 * the files served at <server>/upload/<name>: the seed's pictures (upload/ beside the data file, named
 * "upload/<name>" in the seed rows) and what the app uploads.
 */
public class Store {

    private final JsonObject config;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Runnable> onPaid = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Store(JsonObject seed) {
        config = seed.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(entry.getKey(), rows);
            }
        }
    }

    /** Loads the seed file, then adds the rows of each seed-*.json beside it (one file a module). */
    public static Store load(File seed) throws IOException {
        Store store = new Store(read(seed));
        File[] parts = seed.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.matches("seed-.*\\.json"));
        Arrays.sort(parts);
        for (File part : parts) {
            for (Map.Entry<String, JsonElement> entry : read(part).entrySet()) {
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    store.table(entry.getKey()).add(row.getAsJsonObject());
                }
            }
        }
        File[] pictures = new File(seed.getAbsoluteFile().getParentFile(), "upload").listFiles();
        for (File picture : pictures == null ? new File[0] : pictures) {
            store.files.put(picture.getName(), Files.readAllBytes(picture.toPath()));
        }
        return store;
    }

    /** Puts the server's address before each seed picture's "upload/<name>" in the rows. */
    synchronized void addressPictures(String baseUrl) {
        for (List<JsonObject> rows : tables.values()) {
            for (JsonObject row : rows) {
                address(row, baseUrl);
            }
        }
    }

    private static JsonElement address(JsonElement value, String baseUrl) {
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                entry.setValue(address(entry.getValue(), baseUrl));
            }
        } else if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, address(array.get(i), baseUrl));
            }
        } else if (value.isJsonPrimitive() && value.getAsString().startsWith("upload/")) {
            return new JsonPrimitive(baseUrl + value.getAsString());
        }
        return value;
    }

    private static JsonObject read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public JsonObject config() {
        return config;
    }

    /** The rows of a table, the live list (empty when the table is new). */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The rows whose key holds the value (compared as text). */
    public synchronized List<JsonObject> findAll(String table, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose key holds the value, or null. */
    public synchronized JsonObject find(String table, String key, String value) {
        List<JsonObject> found = findAll(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Keeps an uploaded file as prefix_<number>.jpg and returns that name. */
    public synchronized String keepFile(String prefix, byte[] bytes) {
        String name = prefix + "_" + files.size() + ".jpg";
        files.put(name, bytes);
        return name;
    }

    /** The kept file of that name, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** Makes, keeps and returns a new 6-digit SMS code for the phone (the last one counts). */
    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * Records a third-party (Alipay/WeChat) payment as a row of "payments" with status "0"; when
     * a test calls markPaid, the row gets status "1" and paidWork runs (what the payment buys).
     */
    public synchronized void addPayment(JsonObject payment, Runnable paidWork) {
        payment.addProperty("status", "0");
        table("payments").add(payment);
        onPaid.put(payment.get("payment_id").getAsString(), paidWork);
    }

    /** The stand-in for the payment provider's notice that a payment went through: tests only. */
    public synchronized void markPaid(String paymentId) {
        JsonObject payment = find("payments", "payment_id", paymentId);
        if (payment != null && "0".equals(payment.get("status").getAsString())) {
            payment.addProperty("status", "1");
            onPaid.remove(paymentId).run();
        }
    }
}
