/*
 * Builds the package and simple name of a generated class: package a.b with class Foo gives a.b
 * and Generated_Release_Foo_Impl.
 */
package com.velberia.Utils;

public class ClassNamedWithReleasedHelper {

    public static Pair2<String,String> getTargetClassInfo(String packageName, String className) {
        String target = "Generated_Release_"+className + "_Impl";
        return new Pair2<>(packageName,target);
    }

    public static class Pair2<F, S> {
        public final F first;
        public final S second;

        public Pair2(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }
}
