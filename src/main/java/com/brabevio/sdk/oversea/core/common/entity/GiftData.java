/*
 * Holds one gift's fields exactly as the list sent them. Every value stays a string, including
 * counts and begin and close times, and nothing parses or checks them.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * One gift of the platform's gift list (filled by Gson from the list's JSON).
 */
public class GiftData {
    /**
     * Gson matches fields to JSON keys by name by default, so renaming a field stops it being
     * filled.
     */
    private String id;
    private String pack_name;
    private String pack_contact;
    private String pack_use;
    private String pack_method;
    private String begin_times;
    private String close_times;
    private String s_count;
    /** "0" not yet received by this user, "1" received. */
    private String re_status;

    public String getId() {
        return id;
    }

    public String getPack_name() {
        return pack_name;
    }

    public String getPack_contact() {
        return pack_contact;
    }

    public String getPack_use() {
        return pack_use;
    }

    public String getPack_method() {
        return pack_method;
    }

    public String getBegin_times() {
        return begin_times;
    }

    public String getClose_times() {
        return close_times;
    }

    public String getS_count() {
        return s_count;
    }

    public String getRe_status() {
        return re_status;
    }

    /**
     * The only setter, so re_status is the one field callers can change after parsing. For
     * example, setting "1" marks a gift as received.
     */
    public void setRe_status(String re_status) {
        this.re_status = re_status;
    }
}
