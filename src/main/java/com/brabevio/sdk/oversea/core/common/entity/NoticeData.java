/*
 * Read-only from Java: title and content have getters but no setters, so they only get values when
 * the object is filled.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * One platform notice (filled by Gson); title and content come URL-encoded.
 */
public class NoticeData {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
