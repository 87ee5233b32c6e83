/*
 * Immutable snapshot of an upload: the bytes written so far and the length the request body
 * reported.
 */
package com.brabevio.sdk.oversea.core.http.engine.progress;

public class Progress {

    private final long currentLength;
    private final long totalLength;

    public Progress(long currentLength, long totalLength) {
        this.currentLength = currentLength;
        this.totalLength = totalLength;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
