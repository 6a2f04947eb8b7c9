package android.hardware.motion;

/** Stand-in for Samsung's motion recognition framework: one recognized motion, by its code. */
public class MREvent {
    private final int mMotion;

    public MREvent(int motion) {
        mMotion = motion;
    }

    public int getMotion() {
        return mMotion;
    }
}
