/*
 * Holds a general protocol version plus per-kind protocol versions and texts, with field names
 * that match the keys in the class comment. Each per-kind version getter falls back to the general
 * version when its own field is null or empty. The general version in turn falls back to "1".
 * Every version getter therefore returns a non-empty string.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ProtocolVersionBean implements Serializable {
    /**
     * "protocol_version": "7",
     * "qj_protocol_version": "1",   	//全景协议
     * "mcrb_protocol_version": "2",  //明晨日报协议
     * "cz_protocol_version": "3",    //场租协议
     * "mk_protocol_version": "4",    //慢课协议
     * "tjxy_protocol_version": "5"   //提交续费协议
     */

    public String protocol_version;
    public String qj_protocol_version;
    public String mcrb_protocol_version;
    public String cz_protocol_version;
    public String mk_protocol_version;
    public String tjxy_protocol_version;

    //全景协议
    public String qj_protocol;
    public String mcrb_protocol;
    public String cz_protocol;
    public String mk_protocol;
    public String tjxy_protocol;


    /**
     * Null and empty both map to "1", so a payload without "protocol_version" reads as version
     * "1".
     */
    public String getProtocol_version() {
        return TextUtils.isEmpty(protocol_version) ? "1" : protocol_version;
    }


    /**
     * This is a two-level fallback. If qj_protocol_version is empty and protocol_version is "7",
     * the result is "7". If both are empty, the result is "1". The four getters below follow the
     * same rule.
     */
    public String getQj_protocol_version() {
        return TextUtils.isEmpty(qj_protocol_version) ? getProtocol_version() : qj_protocol_version;
    }

    public String getMcrb_protocol_version() {
        return TextUtils.isEmpty(mcrb_protocol_version) ? getProtocol_version() : mcrb_protocol_version;
    }

    public String getCz_protocol_version() {
        return TextUtils.isEmpty(cz_protocol_version) ? getProtocol_version() : cz_protocol_version;
    }

    public String getMk_protocol_version() {
        return TextUtils.isEmpty(mk_protocol_version) ? getProtocol_version() : mk_protocol_version;
    }

    public String getTjxy_protocol_version() {
        return TextUtils.isEmpty(tjxy_protocol_version) ? getProtocol_version() : tjxy_protocol_version;
    }

    /**
     * Prints the general version and the five protocol texts. The per-kind version fields are left
     * out.
     */
    @Override
    public String toString() {
        return "ProtocolVersionBean{" +
                "protocol_version='" + protocol_version + '\'' +
                ", qj_protocol='" + qj_protocol + '\'' +
                ", mcrb_protocol='" + mcrb_protocol + '\'' +
                ", cz_protocol='" + cz_protocol + '\'' +
                ", mk_protocol='" + mk_protocol + '\'' +
                ", tjxy_protocol='" + tjxy_protocol + '\'' +
                '}';
    }
}
