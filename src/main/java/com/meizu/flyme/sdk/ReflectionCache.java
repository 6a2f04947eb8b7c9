package com.meizu.flyme.sdk;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Singleton utility class to convert class names to class objects using Java
 * reflection and to cache the results for later use.
 */
public class ReflectionCache {

    /**
     * Both maps are assigned only by the private constructor, so they stay null until
     * getInstance() has run once.
     */
    public static HashMap<String, ClassInfo> classInfoCache;
    public static HashMap<String, Method> methodCache;

    /**
     * Holder idiom: INSTANCE is built when getInstance() first touches this class, and JVM class
     * initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final ReflectionCache INSTANCE = new ReflectionCache();
    }

    /**
     * get the singleton instance of ReflectionCache
     */
    public static ReflectionCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ReflectionCache() {
        classInfoCache = new HashMap<String, ClassInfo>();
        methodCache = new HashMap<String, Method>();
        new HashMap<>();
    }

    /**
     * get the ClassInfo object from cache, which contains the corresponding
     * Class object
     *
     * @param className
     *            the name of the class
     */
    private ClassInfo getClassInfo(String className) {
        return classInfoCache.get(className);
    }

    /**
     * put the ClassInfo into the cache
     */
    private void putClassInfo(String className, ClassInfo clsInfo) {
        classInfoCache.put(className, clsInfo);
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException {
        return this.loadClassWithCache(className, true);
    }

    /**
     * load class and return the Class object
     *
     * @param className the class of the Java Class
     * @throws ClassNotFoundException
     */
    public synchronized Class<?> loadClassWithCache(String className, Boolean cache) throws ClassNotFoundException {
        // With cache false the class is loaded again each call and no ClassInfo is stored.
        if (cache) {
            // get the class info from cache
            ClassInfo clsInfo = getClassInfo(className);
            if (clsInfo != null) {
                // exist
                return clsInfo.targetClass;
            }
            // not exist
            Class<?> target = Class.forName(className);
            // From now on findMethod uses this ClassInfo's own method map for this class instead
            // of the shared methodCache.
            putClassInfo(className, new ClassInfo(target, className));

            return target;
        }

        return Class.forName(className);
    }

    /**
     * get a public method in a class or its ancestors or implemented interfaces with the method signature
     *
     * @param clazz the Java Class
     * @param name name of the method to load
     * @param parameterTypes the method signature(parameters types)
     * @throws NoSuchMethodException
     */
    public synchronized Method findMethod(Class<?> clazz, String name, Class... parameterTypes) throws NoSuchMethodException {
        ClassInfo clsinfo = getClassInfo(clazz.getName());
        Boolean hasClassCached = clsinfo != null;

        // Key is the name followed by each parameter type's toString(), e.g. "f" with (int.class,
        // String.class) gives "fintclass java.lang.String".
        String classMethodName = name;
        for (Class paraType : parameterTypes) {
            classMethodName = classMethodName + paraType.toString();
        }

        if (hasClassCached) {
            Method method1 = clsinfo.getCachedMethod(classMethodName);
            if (method1 != null) {
                return method1;
            }
            // getMethod throws NoSuchMethodException before anything is cached, so a failed lookup
            // is tried again on the next call.
            Method method = clazz.getMethod(name, parameterTypes);
            clsinfo.cacheMethod(classMethodName, method);
            return method;
        } else {
            // This map is keyed with the class name, so it keeps one Method per class, name and
            // signature across every class not loaded through the cache.
            String methodKey = clazz.getName() + "#" + classMethodName;
            Method method = methodCache.get(methodKey);
            if (method != null) {
                return method;
            }

            method = clazz.getMethod(name, parameterTypes);
            methodCache.put(methodKey, method);

            return method;
        }
    }

}
