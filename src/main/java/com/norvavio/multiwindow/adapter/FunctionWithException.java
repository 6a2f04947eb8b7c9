/*
 * Generic interface over type parameters T and R that declares no methods.
 */
package com.norvavio.multiwindow.adapter;

public interface FunctionWithException<T,R>{
}
