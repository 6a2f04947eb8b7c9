/*
 * Keeps one bounded queue of spare objects per exact runtime class, shared process-wide through a
 * static map. tryReuse creates a queue of capacity 16 the first time an object of a class is
 * returned, then offers the object to it. allocateOrNew pops from that queue, or builds a new
 * instance by reflection if none is available. Returned objects are not reset.
 */
package cn.norvavio.moffice.pdf.core.pool;

import java.util.HashMap;
import java.util.Map;

public class PdfAnyObjPool {
    
    private static int sDefCapacity = 16;
    private static Map<Class<?>, ConcurrentArrayQueue<?>> sPoolMap = new HashMap<Class<?>, ConcurrentArrayQueue<?>>();
    
    
    /**
     * Needs an accessible no-argument constructor; checked reflection failures are rethrown as an
     * unchecked RuntimeException.
     */
    static <T> T tryAllocate(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("InstantiationException", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException", e);
        }
    }
    
    public static <T> T allocateOrNew(Class<T> cls) {
        ConcurrentArrayQueue<?> pool = null;
        
        // the map is shared by all classes, so guard it with a single lock
        synchronized (sPoolMap) {
            pool = sPoolMap.get(cls);
        }
        
        Object obj = null;
        if (pool != null) {
            // The queue itself is used outside the map lock.
            obj = pool.tryPop();
        }
        
        return cls.cast(obj != null ? obj : tryAllocate(cls));
    }
    
    @SuppressWarnings("unchecked")
    public static <T> boolean tryReuse(T object) {
        if (object == null) {
            return false;
        }
        
        // Keyed by getClass(), so a subclass instance is pooled separately from its parent class.
        Class<?> classKey = object.getClass();
        ConcurrentArrayQueue<T> pool = null;
        
        synchronized (sPoolMap) {
            pool = (ConcurrentArrayQueue<T>) sPoolMap.get(classKey);
            if (pool == null) {
                pool = new ConcurrentArrayQueue<T>(sDefCapacity);
                sPoolMap.put(classKey, pool);
            }
        }
        
        return pool.tryPush(object);
    }
    
    public static void clear() {
        synchronized (sPoolMap) {
            sPoolMap.clear();
        }
    }
}
