package com.gardano.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's side of the app's request signing (com.gardano.yzw.util.SignUtil): "param" is a
 * JSON object {"key":"value",...} encrypted with AES/CBC/PKCS5Padding, zero IV, Base64; "sign" is
 * the lower-case hex MD5 of "k1=v1&k2=v2&...&key=<param key>" over the parameters sorted by key.
 * The key is the config's "param_key", the same default as the app's setting "param_key".
 */
public class ParamCipher {

    private final String key;

    public ParamCipher(String key) {
        this.key = key;
    }

    /**
     * The parameters of a request: 97 when param or sign is missing, 98 when param doesn't
     * decrypt to a JSON object, 99 when the sign doesn't match.
     */
    public Map<String, String> decode(String param, String sign) throws ApiServer.ApiException {
        if (param == null || sign == null) {
            throw new ApiServer.ApiException("97", "缺少参数");
        }
        Map<String, String> params = new HashMap<>();
        try {
            JsonObject json = JsonParser.parseString(new String(cipher(Cipher.DECRYPT_MODE)
                    .doFinal(Base64.getMimeDecoder().decode(param)), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (Exception e) {
            throw new ApiServer.ApiException("98", "参数错误");
        }
        if (!sign(params).equals(sign)) {
            throw new ApiServer.ApiException("99", "签名错误");
        }
        return params;
    }

    /** A value the app decrypts with SignUtil.decrypt (the user's phone): AES as for param, Base64. */
    public String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }
}
