/*
 * Supplies the view type an item reports to the adapter. Default always reports 0.
 */
package com.android.email.login.adapter;

public interface IRecyclerType {

    public static class Default implements IRecyclerType {
        @Override
        public int getType() {
            return 0;
        }
    }

    int getType();
}
