package itemtype;

import java.util.HashMap;
import java.util.Map;

/**
 * The list rows' types: each item class gets one number, the first time it is asked for, and keeps
 * it (the rows' state and equality read it). Written from its callers, the list's placeholder
 * items.
 */
public class ItemTypeRegistry {

    private static final Map<Class<?>, Integer> sTypes = new HashMap<>();

    public static synchronized int getType(Class<?> itemClass) {
        Integer type = sTypes.get(itemClass);
        if (type == null) {
            type = sTypes.size();
            sTypes.put(itemClass, type);
        }
        return type;
    }
}
