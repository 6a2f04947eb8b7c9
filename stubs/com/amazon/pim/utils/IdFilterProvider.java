// Stand-in for the Amazon PIM utilities' id filter (served by no registry): a set of row ids to hide, with listeners
// told of each batch of newly hidden ids.
package com.amazon.pim.utils;

import java.util.Set;

public interface IdFilterProvider {

    interface IdFilterListener {
        void onFilter(Set<Long> ids);
    }

    void addListener(IdFilterListener listener);

    void removeListener(IdFilterListener listener);

    boolean isExcluded(long id);
}
