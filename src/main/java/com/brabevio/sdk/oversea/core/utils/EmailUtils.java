/*
 * Checks an address: non-empty and, once trimmed, matching name@domain with at least one dot after
 * @, so "a@b" fails.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class EmailUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }
}
