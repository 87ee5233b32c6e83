/*
 * An empty class with no fields or methods, so only its type carries meaning.
 */
package com.brabevio.sdk.oversea.core.common.entity;

public class SDKChannelConfig {
}
