package drag;

import android.app.Activity;
import android.content.ClipData;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes what is dropped on a view: the dropped text and the dropped files' uris (read with the
 * activity's drag-and-drop permission) go to onDragDrop. A drag of this app's own mail (its local
 * state "drag_from_email", as the program's DefaultDropListener tells them) is taken only when
 * acceptOwnDrags is set.
 */
public abstract class FileDropListener implements View.OnDragListener {
    private final boolean acceptOwnDrags;
    private final Activity activity;

    public FileDropListener(boolean acceptOwnDrags, Activity activity) {
        this.acceptOwnDrags = acceptOwnDrags;
        this.activity = activity;
    }

    /** Handles a drop: the text dropped (empty for none) and the uris of the files dropped. */
    public abstract boolean onDragDrop(View view, DragEvent event, String data, List uriList);

    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (!acceptOwnDrags && "drag_from_email".equals(event.getLocalState())) {
            return false;
        }
        if (event.getAction() != DragEvent.ACTION_DROP) {
            // STARTED must answer true, or the view gets none of the drag's later events.
            return true;
        }
        ClipData clip = event.getClipData();
        if (clip == null) {
            return false;
        }
        if (activity != null) {
            activity.requestDragAndDropPermissions(event);
        }
        StringBuilder text = new StringBuilder();
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            if (item.getUri() != null) {
                uris.add(item.getUri());
            } else if (item.getText() != null) {
                text.append(item.getText());
            }
        }
        return onDragDrop(view, event, text.toString(), uris);
    }
}
