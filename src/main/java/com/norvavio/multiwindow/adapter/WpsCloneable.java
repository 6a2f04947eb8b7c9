/*
 * Makes a field-for-field copy through Object.clone, then hands that copy to onFiledClone so
 * subclasses can adjust its fields.
 */
package com.norvavio.multiwindow.adapter;

public abstract class WpsCloneable implements Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        Object target = super.clone();
        onFiledClone(target);
        return target;
    }

    public abstract void onFiledClone(Object target) throws CloneNotSupportedException;
}
