// Stand-in for Samsung's extended clipboard paste callback (android.sec.clipboard.IClipboardDataPasteEvent, device
// framework, served by no registry): the clip the user picks in the clipboard panel is handed to it. This host has no
// extended clipboard, so nothing calls it.
package android.sec.clipboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.sec.clipboard.data.ClipboardData;

public interface IClipboardDataPasteEvent extends IInterface {

    void onClipboardDataPaste(ClipboardData data) throws RemoteException;

    /** The callback's local binder. */
    abstract class Stub extends Binder implements IClipboardDataPasteEvent {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
