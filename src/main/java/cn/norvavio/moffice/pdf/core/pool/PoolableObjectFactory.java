/*
 * Supplies new objects, a reset step and a queue capacity (default 10) to ObjectPool.
 */
package cn.norvavio.moffice.pdf.core.pool;

public abstract class PoolableObjectFactory<T> {
    private final static int MAX_CAPACITY = 10;
    
    public abstract T newObject();
    public abstract void passivateObject(T object);
    
    public int maxPooled() { return MAX_CAPACITY; };
}
