/*
 * Looks up resource ids by name and type in the app's own package, so SDK code can refer to
 * layouts, ids, strings and other resources by name at run time. getIdentifier returns 0 when no
 * such resource exists. The id getters pass that 0 on, while getString and getColor then throw
 * Resources.NotFoundException.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.content.Context;

public class ResourcesUtils {

    private static int getIdentifier(String name, String type, Context context) {
        // The package is always the context's own, so every lookup goes through the host app's
        // resource table.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutID(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getID(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getDrawableID(String name, Context context) {
        return getIdentifier(name, "drawable", context);
    }

    public static int getStyleID(String name, Context context) {
        return getIdentifier(name, "style", context);
    }

    public static String getString(String name, Context context) {
        return context.getResources().getString(getIdentifier(name, "string", context));
    }

    public static int getColor(String name, Context context) {
        return context.getResources().getColor(getIdentifier(name, "color", context));
    }
}
