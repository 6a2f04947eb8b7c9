/*
 * Creates framework AccountManager, AlarmManager and PowerManager objects whose internal service
 * is a reflection proxy, so every call a manager makes on its service reaches the supplied
 * listener. Each factory first builds the proxy for the service interface by class name. It then
 * has MockReflection construct the manager through a declared constructor picked by index, with
 * the arguments given in that constructor's parameter order.
 */
package com.amazon.pim.test.mock;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import java.lang.reflect.Constructor;

/**
 * Utility classes used to mock Android system manager.
 */
public class MockManager {

    public static class Factory {

        /**
         * Creates a new instance of {@link AccountManager} used as a mock to simulate the behavior
         * of the framework account manager.
         * 
         * @param context Context to use as a base.
         * @param outsider On method call outsider.
         * @return An instance of {@link AccountManager}.
         */
        public static AccountManager newAccountManager(final Context context,
                final MockReflection.OnMethodCallListener outsider) {
            final Object service = MockReflection.Factory.newService("android.accounts.IAccountManager", outsider);
            final Object accountManager = MockReflection.Factory.newObject("android.accounts.AccountManager",
                    new MockReflection.OnConstructionListener() {

                        @Override
                        public Object[] onProvideArgs() {
                            // Argument order must match the chosen constructor's parameters.
                            // newObject casts each argument to the parameter type at the same
                            // position, so a mismatch throws ClassCastException.
                            return new Object[] { context, service };
                        }

                        @Override
                        public Constructor onChooseConstructor(final Constructor[] constructors) {
                            // Picks by position in getDeclaredConstructors, whose ordering the
                            // reflection API does not specify, so the constructor used depends on
                            // the platform's class.
                            return constructors[0];
                        }
                    });
            // newObject prints and swallows construction failures and then returns null, so this
            // factory can return null.
            return (AccountManager) accountManager;
        }

        public static AlarmManager newAlarmManager(final Context context,
                final MockReflection.OnMethodCallListener outsider) {
            final Object service = MockReflection.Factory.newService("android.app.IAlarmManager", outsider);
            final Object alarmManager = MockReflection.Factory.newObject("android.app.AlarmManager",
                    new MockReflection.OnConstructionListener() {

                        @Override
                        public Object[] onProvideArgs() {
                            // The service comes before the context here, the reverse of the
                            // account manager's argument order.
                            return new Object[] { service, context };
                        }

                        @Override
                        public Constructor onChooseConstructor(final Constructor[] constructors) {
                            return constructors[0];
                        }
                    });
            return (AlarmManager) alarmManager;
        }

        public static PowerManager newPowerManager(final Context context,
                final MockReflection.OnMethodCallListener outsider) {
            final Object service = MockReflection.Factory.newService("android.os.IPowerManager", outsider);
            final Object powerManager = MockReflection.Factory.newObject("android.os.PowerManager",
                    new MockReflection.OnConstructionListener() {

                        @Override
                        public Object[] onProvideArgs() {
                            // The no-argument Handler binds to the calling thread's Looper and
                            // throws if that thread has none, so this factory must run on a thread
                            // with a Looper.
                            return new Object[] { context, service, new Handler() };
                        }

                        @Override
                        public Constructor onChooseConstructor(final Constructor[] constructors) {
                            // The second declared constructor is used; it is expected to accept
                            // the three arguments supplied above.
                            return constructors[1];
                        }
                    });
            return (PowerManager) powerManager;
        }
    }
}
