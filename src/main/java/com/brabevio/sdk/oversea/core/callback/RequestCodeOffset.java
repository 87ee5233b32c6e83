/*
 * Gives each SDK feature an activity request code: a fixed base plus the constant's own offset.
 */
package com.brabevio.sdk.oversea.core.callback;

public enum RequestCodeOffset {
    UpLoadImg(0);

    // kept within the lower 16 bits that FragmentActivity allows for request codes
    private static final int BASE = 0xC100;

    private final int offset;

    RequestCodeOffset(int offset) {
        this.offset = offset;
    }

    public int toRequestCode() {
        // For example, UpLoadImg gives 0xC100 + 0 = 49408, which stays under 0xFFFF.
        return BASE + offset;
    }
}
