/*
 * Lists the five pay channel kinds; callers compare them by constant or by name.
 */
package com.brabevio.sdk.oversea.core.pay;

public enum TRPayType {
    Google, OneStore, Oppo, VIVO, Web
}
