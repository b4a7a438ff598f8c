/*
 * Serializable holder for a ticket balance, an expiry, a recharge link and a list of Account log
 * entries. Two getters reshape their field for display instead of returning it raw, so a value
 * read out and written back through the matching setter does not round-trip unchanged.
 */
package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class KeCiQuanBean implements Serializable{
    private String nouse_count;
    private String ticket_expire;
    private String recharge_url;
    private List<Account> log_list;

    public String getTicket_expire() {
        // Returns "" when no expiry is set, otherwise prepends a fixed label to the stored value;
        // passing the result back to the setter would add the label a second time.
        return TextUtils.isEmpty(ticket_expire) ? "" : "有效期至: " + ticket_expire ;
    }

    public void setTicket_expire(String ticket_expire) {
        this.ticket_expire = ticket_expire;
    }

    public String getNouse_count() {
        // Null or empty count reads as "0".
        return TextUtils.isEmpty(nouse_count) ? "0" : nouse_count;
    }

    public void setNouse_count(String nouse_count) {
        this.nouse_count = nouse_count;
    }

    public String getRecharge_url() {
        return recharge_url;
    }

    public void setRecharge_url(String recharge_url) {
        this.recharge_url = recharge_url;
    }

    public List<Account> getLog_list() {
        return log_list;
    }

    public void setLog_list(List<Account> log_list) {
        this.log_list = log_list;
    }
}
