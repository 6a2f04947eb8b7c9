package com.velberia.query.Utils;

public class ClassNamedHelper {

    /**
     * @param packageName package of the generated class
     * @param callerName  name used to build the generated class name
     * @return (packageName, "Generated_" + callerName + "_Impl")
     */
    public static Pair2<String, String> getTargetClassInfo(String packageName, String callerName) {
        String className;
        // For example, callerName "Query" gives "Generated_Query_Impl". packageName is passed
        // through unchanged.
        className = "Generated_" + callerName + "_Impl";
        return Pair2.create(packageName, className);
    }
}
