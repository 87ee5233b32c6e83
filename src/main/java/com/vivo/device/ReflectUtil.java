/*
 * Reads a public static field by class name and field name through reflection. Lookup failures
 * reach the caller as checked exceptions.
 */
package com.vivo.device;

import java.lang.reflect.Field;

public class ReflectUtil {

    public static Object getStaticField(String className, String fieldName) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class clazz = Class.forName(className);
        Field field = clazz.getField(fieldName);
        return field.get(clazz);
    }
}
