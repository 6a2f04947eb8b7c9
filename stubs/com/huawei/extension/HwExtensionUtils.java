// Stand-in for the Huawei framework's HwExtensionUtils (device framework, served by no registry): the factory of the
// app's extension hooks. It makes the app's own "<Class>Impl" of the class it is asked for when the app holds one,
// else answers null, and the callers fall back to their plain base class.
package com.huawei.extension;

import java.lang.reflect.Constructor;

public class HwExtensionUtils {
    public static Object createObj(Class<?> clazz) {
        try {
            Constructor<?> c = Class.forName(clazz.getName() + "Impl", true, clazz.getClassLoader())
                    .getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
