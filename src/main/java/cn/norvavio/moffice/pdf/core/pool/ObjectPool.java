/*
 * Reuses objects of one type: borrowObject takes a pooled instance or creates one through the
 * factory, and returnObject resets the object with passivateObject before offering it back to a
 * queue sized by maxPooled.
 */
package cn.norvavio.moffice.pdf.core.pool;

public class ObjectPool<T> {
    private final ConcurrentArrayQueue<T> mPool;
    private final PoolableObjectFactory<T> mFactory;
    
    public ObjectPool(final PoolableObjectFactory<T> factory) {
        mFactory = factory;
        mPool = new ConcurrentArrayQueue<T>(factory.maxPooled());
    }
    
    public T borrowObject() {
        T object = mPool.tryPop();
        if (object == null) object = mFactory.newObject();
        return object;
    }
    
    public T returnObject(T object) {
        if (object == null) return null;
        
        mFactory.passivateObject(object);
        mPool.tryPush(object);
        return null;
    }
    
    public void clear() {
        mPool.clear();
    }
}
