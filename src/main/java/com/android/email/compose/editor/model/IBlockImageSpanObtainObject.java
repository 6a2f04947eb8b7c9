/*
 * Contract for objects a BlockImageSpanVm wraps; each reports a type string.
 */
package com.android.email.compose.editor.model;

public interface IBlockImageSpanObtainObject {
    String getType();
}
