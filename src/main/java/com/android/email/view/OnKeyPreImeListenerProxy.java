/*
 * Uses reflection and a dynamic proxy to install this object as an EditText's pre-IME key
 * listener. Calls to the proxy are routed to this class's own onKeyPreIme.
 */
package com.android.email.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.meizu.commonwidget.RecipientEdit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.joor.Reflect;

public class OnKeyPreImeListenerProxy implements InvocationHandler {


    public void hookKeyPreIme(Object editText) {
        // Only EditText and RecipientEdit objects are hooked; any other object is ignored.
        if (editText instanceof EditText || editText instanceof RecipientEdit) {
            try {
                // The listener interface is looked up by name; if that type or its setter cannot
                // be found, the exception is only printed and nothing is hooked.
                Class keyPreImeClz = Reflect.on("android.widget.EditText$OnKeyPreImeListener").type();
                Reflect.on(editText)
                        .type().getMethod("setOnKeyPreImeListener", keyPreImeClz)
                        .invoke(editText, Proxy.newProxyInstance(keyPreImeClz.getClassLoader(), new Class[]{keyPreImeClz},
                                OnKeyPreImeListenerProxy.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Any method other than onKeyPreIme gets null, and an exception inside onKeyPreIme also
        // yields null rather than being rethrown.
        Object result = null;
        try {
            if ("onKeyPreIme".equals(method.getName())) {
                result = onKeyPreIme((View) args[0], (Integer) args[1], (KeyEvent) args[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false so the key event goes on to normal handling; subclasses can override this to
     * consume keys.
     */
    public boolean onKeyPreIme(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
