/*
 * Holds SDK_LANGUAGE, a public static field that any code may reassign at runtime.
 */
package com.brabevio.sdk.oversea.core.common;

public class SDKConstants {
    public static String SDK_LANGUAGE = "";
}
