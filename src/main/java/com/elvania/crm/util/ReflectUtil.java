/*
 * Looks up a declared method on a class, makes it accessible and invokes it. Any failure is logged
 * and returns null instead of throwing. invokeMethod accepts the null that getMethod returns, so
 * the two can be chained.
 */
package com.elvania.crm.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Method;

/**
 * 反射调用系统的隐藏方法；找不到或调用失败时返回null
 */
public class ReflectUtil {

    private static final Logger logger = LoggerFactory.getLogger(ReflectUtil.class);

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            // getDeclaredMethod sees only methods declared on this exact class, not inherited
            // ones.
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    public static Object invokeMethod(Method method, Object target, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }
}
