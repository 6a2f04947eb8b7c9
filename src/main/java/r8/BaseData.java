package r8;

/**
 * The WPS app's base of a data holder that a view is bound with (its package name is truncated in
 * the tree): the holder is told the data it is bound to. Written from its one subclass,
 * com.velberia.email.data.AccountInfo.
 */
public abstract class BaseData {
    public abstract void onBind(Object data);
}
