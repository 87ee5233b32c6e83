package com.brabevio.sdk.oversea.core.http.engine.callback;

import com.brabevio.sdk.oversea.core.http.parser.ResponseParser;

/**
 * Pairs a ResponseParser with result handlers: PostRequest parses with getParser on a worker
 * thread, then calls onSuccess or onFailure on the main thread.
 */
public abstract class ResultCallback<T> {

    private final ResponseParser<T> parser;

    public ResultCallback(ResponseParser<T> parser) {
        this.parser = parser;
    }

    public ResponseParser<T> getParser() {
        return parser;
    }

    public abstract void onSuccess(int code, T response);

    public abstract void onFailure(Throwable e);
}
