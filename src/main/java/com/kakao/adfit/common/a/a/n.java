/*
 * Uses reflection to call every public static no-argument method of a class, inherited ones
 * included, whose name starts with get or is. Each call has no receiver, and the results are
 * joined as lines.
 */
package com.kakao.adfit.common.a.a;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** The values of a class's static getters, one "name=value" a line. */
public class n {

    public static String a(Class<?> cls) {
        StringBuilder sb = new StringBuilder();
        for (Method method : cls.getMethods()) {
            String name = method.getName();
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0
                    && (name.startsWith("get") || name.startsWith("is"))) {
                sb.append(name).append('=');
                try {
                    sb.append(method.invoke(null));
                } catch (Exception ex) {
                    // invoke wraps a thrown exception in InvocationTargetException, so its cause
                    // is what the getter threw. Failures without a cause are printed as
                    // themselves.
                    sb.append(ex.getCause() == null ? ex : ex.getCause());
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
