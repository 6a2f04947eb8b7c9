/*
 * Finds a generated OnReleaseAble class for an owner object by a naming convention, creates it
 * with its public no-argument constructor and asks it to reset the owner. Instances are cached by
 * the owner's class name, so each owner class is looked up by reflection only once. A failed
 * lookup is not cached and is tried again on the next call.
 */
package com.velberia;

import com.velberia.Utils.ClassNamedWithReleasedHelper;
import com.velberia.Utils.OnReleaseAble;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ReleaseObjectUtil {
    private static Map<String, OnReleaseAble> onReleaseAbleMap = new HashMap<>();

    public static <T> void onDestroyView(T owner,boolean debug) {
        onDestroyView(owner,debug,null);
    }

    public static <T> void onDestroyView(T owner,boolean debug, OnReleaseObjCallback callback) {
        // Nothing happens when no generated class can be built for the owner.
        OnReleaseAble instance = getOrCreate(owner);
        if (instance != null)
            instance.reset(owner, callback,debug);
    }

    private static<T> OnReleaseAble getOrCreate(T owner){
        // owner must not be null, because its class name is read right away.
        String className = owner.getClass().getName();
        OnReleaseAble instance = onReleaseAbleMap.get(className);
        if (instance == null) {
            instance = getDao(owner);
            if (instance != null){
                onReleaseAbleMap.put(className, instance);
            }

        }
        return instance;
    }

    /**
     * For an owner of class com.example.MainFragment, the class loaded is
     * com.example.Generated_Release_MainFragment_Impl. Any failure, such as a missing class or
     * constructor, is printed and gives null.
     */
    public static <T> OnReleaseAble getDao(T t) {
        Class clazz = t.getClass();
        ClassNamedWithReleasedHelper.Pair2<String, String> impl = ClassNamedWithReleasedHelper.getTargetClassInfo(clazz.getPackage().getName(), clazz.getSimpleName());
        String binding = impl.first + "." + impl.second;
        try {
            Class<?> implClazz = Class.forName(binding);
            Constructor<?> constructor = implClazz.getConstructor();
            return (OnReleaseAble) constructor.newInstance();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return null;
    }
}
