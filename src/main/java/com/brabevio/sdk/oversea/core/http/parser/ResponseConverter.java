/*
 * Parser that returns the whole response body as one string; string() consumes the body, so it can
 * be read only once.
 */
package com.brabevio.sdk.oversea.core.http.parser;

import java.io.IOException;

import okhttp3.Response;

public class ResponseConverter extends ResponseParser<String> {

    @Override
    protected String parseResponse(Response resp) throws IOException {
        return resp.body().string();
    }
}
