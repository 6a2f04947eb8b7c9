// Stand-in for the OPPO framework's IOppoExInputCallBack (device framework, served by no registry): the binder
// callback that hears input events before the app on older systems; the host sends none.
package android.os;

public interface IOppoExInputCallBack extends IInterface {
    abstract class Stub extends Binder implements IOppoExInputCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
