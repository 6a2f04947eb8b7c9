package com.amazon.pim.test.mock;

/**
 * This classes is a wrapper delegate to handle the {@link MockReflection.OnMethodCallListener}
 * interface that responds to method call on a power manager service. Every call returns null.
 */
public class MockPowerManagerDelegate implements MockReflection.OnMethodCallListener {

    @Override
    public Object onMethodCall(final String method, final Object[] args) {
        // Every call returns null, so only service methods returning void or an object can be
        // exercised through it.
        Object result = null;
        return result;
    }
}
