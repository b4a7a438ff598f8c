package com.gardano.yzw.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Read-only serializable record of an activity entry: the class has no setters and no constructor
 * arguments, so nothing in its own methods assigns the private fields. Getters return fields
 * unchanged except getTicket, which turns null or empty into "0".
 */
public class MyActivityBean implements Serializable {

    private String id;
    private String activity_id;
    private String title;
    private String price;
    private String price_name;
    private String status;
    private String is_free;
    private String addtime;
    private String starttime;
    private String locale;
    private String my_url;
    private String ticket;
    /**
     * Public int with no getter, read and written directly; it is 0 until assigned.
     */
    public int pay_type;

    public String getTicket() {
        return TextUtils.isEmpty(ticket) ? "0" : ticket;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getTitle() {
        return title;
    }

    public String getLocale() {
        return locale;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_name() {
        return price_name;
    }

    public String getStatus() {
        return status;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getMy_url() {
        return my_url;
    }

    public String getIs_free() {
        return is_free;
    }

    public String getId() {
        return id;
    }
}
