package android.hardware.motion;

/** Stand-in for Samsung's motion recognition framework: a listener of recognized motions. */
public interface MRListener {
    void onMotionListener(MREvent motionEvent);
}
