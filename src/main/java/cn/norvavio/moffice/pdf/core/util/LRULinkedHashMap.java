/*
 * Caps an access-ordered LinkedHashMap at a fixed size. After each insertion the map evicts its
 * least recently used entry once the size passes capacity. If a closer is set, it receives that
 * entry before removal.
 */
package cn.norvavio.moffice.pdf.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;
    private final int capacity;

    private ICloseEldest<K, V> closer;

    public LRULinkedHashMap(int capacity) {
        super(capacity, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // With capacity 2, a third distinct key makes the size 3, so the eldest entry is closed
        // and removed.
        boolean removeEldest = this.size() > this.capacity;
        if (removeEldest && closer != null) {
            closer.close(eldest);
        }
        return removeEldest;
    }

    public void setCloser(ICloseEldest<K, V> closer) {
        this.closer = closer;
    }

    public interface ICloseEldest<K, V> {
        void close(Map.Entry<K, V> eldest);
    }
}
