/*
 * A mutable holder for the init settings. It has thirteen int fields whose names mostly read as
 * yes/no switches, plus version, notice, debug and level values. It also has eight strings such as
 * the game name, version text and URL, a key and a permission string. Reads and writes are plain
 * field access with no checks or conversion.
 */
package com.brabevio.sdk.oversea.core.common.entity;

public class InitData {

    /**
     * The int fields read 0 until set, so an absent value cannot be told apart from an explicit 0.
     */
    private int is_fan;
    private int is_user;
    private int is_suspension;
    private int is_recharge;
    private int is_package;
    private int is_customer;
    private int is_fb;
    private int is_google;
    private int is_screenshot;
    private int v_type;
    private int notice_show_type;
    private int is_debug;
    private int limit_level;
    /**
     * The String fields read null until set; callers must check before use.
     */
    private String is_fanurl;
    private String game_name;
    private String v_times;
    private String v_url;
    private String v_content;
    private String onestorekey;
    private String in_permission;
    private String back_img;

    public int getIs_fan() {
        return is_fan;
    }

    public void setIs_fan(int is_fan) {
        this.is_fan = is_fan;
    }

    public int getIs_user() {
        return is_user;
    }

    public void setIs_user(int is_user) {
        this.is_user = is_user;
    }

    public int getIs_suspension() {
        return is_suspension;
    }

    public void setIs_suspension(int is_suspension) {
        this.is_suspension = is_suspension;
    }

    public int getIs_recharge() {
        return is_recharge;
    }

    public void setIs_recharge(int is_recharge) {
        this.is_recharge = is_recharge;
    }

    public int getIs_package() {
        return is_package;
    }

    public void setIs_package(int is_package) {
        this.is_package = is_package;
    }

    public int getIs_customer() {
        return is_customer;
    }

    public void setIs_customer(int is_customer) {
        this.is_customer = is_customer;
    }

    public int getIs_fb() {
        return is_fb;
    }

    public void setIs_fb(int is_fb) {
        this.is_fb = is_fb;
    }

    public int getIs_google() {
        return is_google;
    }

    public void setIs_google(int is_google) {
        this.is_google = is_google;
    }

    /**
     * Not every field has a getter: is_screenshot and back_img are only written through their
     * setters.
     */
    public void setIs_screenshot(int is_screenshot) {
        this.is_screenshot = is_screenshot;
    }

    public int getV_type() {
        return v_type;
    }

    public void setV_type(int v_type) {
        this.v_type = v_type;
    }

    public int getNotice_show_type() {
        return notice_show_type;
    }

    public void setNotice_show_type(int notice_show_type) {
        this.notice_show_type = notice_show_type;
    }

    public int getIs_debug() {
        return is_debug;
    }

    public void setIs_debug(int is_debug) {
        this.is_debug = is_debug;
    }

    public int getLimit_level() {
        return limit_level;
    }

    public void setLimit_level(int limit_level) {
        this.limit_level = limit_level;
    }

    public String getIs_fanurl() {
        return is_fanurl;
    }

    public void setIs_fanurl(String is_fanurl) {
        this.is_fanurl = is_fanurl;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getV_times() {
        return v_times;
    }

    public void setV_times(String v_times) {
        this.v_times = v_times;
    }

    public String getV_url() {
        return v_url;
    }

    public void setV_url(String v_url) {
        this.v_url = v_url;
    }

    public String getV_content() {
        return v_content;
    }

    public void setV_content(String v_content) {
        this.v_content = v_content;
    }

    public String getOnestorekey() {
        return onestorekey;
    }

    public void setOnestorekey(String onestorekey) {
        this.onestorekey = onestorekey;
    }

    public String getIn_permission() {
        return in_permission;
    }

    public void setIn_permission(String in_permission) {
        this.in_permission = in_permission;
    }

    public void setBack_img(String back_img) {
        this.back_img = back_img;
    }
}
