/*
 * Process-wide settings kept in public static fields that any code can read or write. Nothing here
 * assigns them, so each starts at 0, false or null until set. PayConfirmDialog reads
 * googlePermission to choose between Google and VIVO app pay.
 */
package com.brabevio.sdk.oversea.core.config;

public class GlobalConfig {
    public static int isFb;
    public static int isGoogle;
    public static int isFan;
    public static int isUser;
    public static int isSuspension;
    public static int isPackage;
    public static int isCustomer;
    public static int isRecharge;
    public static String fanUrl;
    public static String gameName;
    public static int versionType;
    public static String versionUrl;
    public static String versionTimes;
    public static String versionContent;
    public static String oneStoreKey;
    public static int limitLevel;
    public static boolean isDebug;
    public static int noticeType;
    public static String backgroundImageUrl;

    public static boolean webPermission;
    public static boolean googlePermission;
    public static boolean oneStorePermission;
    public static boolean oppoPermission;
    public static boolean vivoPermission;
}
