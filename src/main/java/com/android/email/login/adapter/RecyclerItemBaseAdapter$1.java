/*
 * Orders items by ascending getType by subtracting the types. For example, types 2 and 5 compare
 * as -3, so type 2 sorts first.
 */
package com.android.email.login.adapter;

import java.util.Comparator;

class RecyclerItemBaseAdapter$1 implements Comparator<IRecyclerType> {

    @Override
    public int compare(IRecyclerType o1, IRecyclerType o2) {
        return o1.getType() - o2.getType();
    }
}
