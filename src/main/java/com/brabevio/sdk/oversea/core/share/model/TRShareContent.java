/*
 * Value object carrying a share's title, text and link; only the constructor sets the fields, and
 * it accepts nulls, so channels must handle missing parts.
 */
package com.brabevio.sdk.oversea.core.share.model;

public class TRShareContent {

    private String title;
    private String content;
    private String url;

    public TRShareContent(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
