package com.amazon.pim.test.mock;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Interfaces used to build objects using Java reflection in order to unit test Android
 * Framework system dependent components such as account manager, alarm manager and power manager.
 */
public class MockReflection {

    /**
     * Definition of a delegate interface called when any method is called on a mock service.
     */
    public interface OnMethodCallListener {

        /**
         * Processes event triggered as a method is called on a mock service.
         * 
         * @param method Name of the method called.
         * @param args Variable set of arguments as passed to calling method.
         * @return The value returned by the method, or null for void methods.
         */
        Object onMethodCall(String method, Object[] args);
    }

    /**
     * A construction listener for object construction by reflection.
     */
    public interface OnConstructionListener {

        /**
         * Provides the constructor to use amongst the available constructors list.
         * 
         * @param constructors Available constructors.
         * @return Chosen constructor.
         */
        Constructor onChooseConstructor(Constructor[] constructors);

        /**
         * Provides variables list of parameter for
         * {@link Constructor#newInstance(java.lang.Object[])}.
         * 
         * @return Constructor parameters as an array of objects.
         */
        Object[] onProvideArgs();
    }

    /*
     * Internal service invocation handler in charge of watching any method being
     * invoked by a caller and propagates this information to an outside delegate
     * using an OnMethodCallListener.
     */
    private static class ServiceInvocationHandler implements InvocationHandler {

        private final OnMethodCallListener mListener;

        /**
         * Creates a new instance of an invocation handler for a service.
         * 
         * @param outsider Optional outside delegate to propagate stimuli of invoking methods for
         *            this service.
         */
        public ServiceInvocationHandler(final OnMethodCallListener outsider) {
            mListener = outsider;
        }

        /*
         * {@inheritDoc}
         */
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args)
                throws Throwable {
            // With no listener every call returns null. Only the method name is passed on, so
            // overloads look the same to the listener. args is null for methods with no
            // parameters.
            return null != mListener ? mListener.onMethodCall(method.getName(), args) : null;
        }
    }

    /**
     * Provides services creation facilities based on java reflection in order to unit test Android
     * Framework services.
     */
    public static class Factory {

        /**
         * Creates a new mocked service for a distant interface used for custom RPC calls. Creates an
         * alternative instance of type identifies by its full class name. This method delegates all
         * the calls on a service to the {@link OnMethodCallListener} interface.
         * 
         * @param name Mocked service full class name.
         * @param outsider Optional outside delegate to propagate stimuli of invoking methods for
         *            this service.
         * @return Instance of a mocked service based on Java reflection proxy.
         */
        public static Object newService(final String name, final OnMethodCallListener outsider) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            // The proxy is built in the interface's own class loader. name must name an interface,
            // since Proxy only implements interfaces.
            return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz },
                    new ServiceInvocationHandler(outsider));
        }

        /**
         * Creates a new object of the specified type using the parameterized constructor. Delegates
         * the work to an {@link OnConstructionListener} to handle construction parameters for the
         * object.
         * 
         * @param name Class type name of the object to construct.
         * @param outsider Outside delegate to handle construction of the object.
         * @return The built object.
         */
        public static Object newObject(final String name, final OnConstructionListener outsider) {
            Object out = null;
            Class<?> clazz = null;
            try {
                clazz = Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            // Declared constructors include non-public ones. setAccessible below lets hidden
            // framework constructors be called.
            final Constructor[] constructors = clazz.getDeclaredConstructors();
            // The array is in no guaranteed order, so the listener's choice by index depends on
            // the runtime.
            final Constructor constructor = outsider.onChooseConstructor(constructors);
            constructor.setAccessible(true);
            final Class[] types = constructor.getParameterTypes();
            final Object[] params = new Object[types.length];
            final Object[] args = outsider.onProvideArgs();
            // Casting each argument fails early with ClassCastException when the listener supplies
            // a wrong type. args must have at least as many elements as the constructor has
            // parameters.
            for (int i = 0; i < types.length; i++) {
                params[i] = types[i].cast(args[i]);
            }
            try {
                // Construction failures are printed, and null is returned instead of throwing.
                out = constructor.newInstance(params);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return out;
        }
    }
}
