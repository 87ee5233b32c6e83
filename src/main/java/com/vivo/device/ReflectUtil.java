package com.vivo.device;

import java.lang.reflect.Field;

public class ReflectUtil {

    public static Object getStaticField(String classStr, String fieldStr) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class clazz = Class.forName(classStr);
        // getField finds public fields only; for a static field the argument to get is ignored.
        Field field = clazz.getField(fieldStr);
        return field.get(clazz);
    }
}
