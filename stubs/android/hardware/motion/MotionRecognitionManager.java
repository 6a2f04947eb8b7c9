package android.hardware.motion;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Samsung's motion recognition service, a device service this host does not have: it
 * keeps the smart-scroll tilt angle each listener asked for; no motion is recognized here.
 */
public class MotionRecognitionManager {
    private final Map<MRListener, Integer> mSmartMotionAngles = new HashMap<MRListener, Integer>();

    public void setSmartMotionAngle(MRListener listener, int status) {
        mSmartMotionAngles.put(listener, status);
    }
}
