/*
 * Instantiates whichever class ClassNamedHelper maps the given type's package and simple name to,
 * joining the pair's two parts with a dot and calling that class's public no-argument constructor.
 */
package com.velberia.mail.querylib;

import com.velberia.query.Utils.ClassNamedHelper;
import com.velberia.query.Utils.Pair2;

public class WpsQueryHelper {

    public static <T> T getQueryDao(Class<T> daoClass) {
        String packageName = daoClass.getPackage().getName();
        String simpleName = daoClass.getSimpleName();

        Pair2<String, String> targetInfo = ClassNamedHelper.getTargetClassInfo(packageName, simpleName);

        simpleName = targetInfo.first + "." + targetInfo.second;
        try {
            Class<?> realClass = Class.forName(simpleName);
            return (T) realClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
