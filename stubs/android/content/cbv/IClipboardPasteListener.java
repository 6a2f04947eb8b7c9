// Stand-in for Samsung's clipboard paste listener (android.content.cbv, the device framework's clipboard service
// interface, which no registry serves): the binder interface that hears a clip pasted into a text field.
package android.content.cbv;

import android.content.ClipData;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IClipboardPasteListener extends IInterface {

    void onPasteClipData(ClipData clipData) throws RemoteException;

    /** The listener's local side. */
    abstract class Stub extends Binder implements IClipboardPasteListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
