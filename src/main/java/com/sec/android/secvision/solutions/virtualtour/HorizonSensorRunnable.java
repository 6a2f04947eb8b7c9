package com.sec.android.secvision.solutions.virtualtour;

class HorizonSensorRunnable implements Runnable {
    VirtualTourModeler modeler;

    public void run() {
        // 1 -> landscape (orientation 1 or 3), 2 -> portrait (orientation 2 or 4)
        int varOrientationPrivate = 2;
        double angle[] = { 0.0, 0.0, 0.0 };
        while (modeler.mRunning) {
            try {
                float direction[] = { 0.0f, 0.0f, 0.0f };
                // Call the CVirtualTourNative class function to retrieve the
                // gravity vector
                if (CVirtualTourNative.SNGetAccelerationLpfVector(direction) == 1) {

                    switch (modeler.mOrientation) {
                    case 1:
                    case 3: {
                        varOrientationPrivate = 1;
                    }
                        break;
                    case 2:
                    case 4: {
                        varOrientationPrivate = 2;
                    }
                        break;
                    default:
                        break;
                    }

                    if (varOrientationPrivate == 2) {
                        // Roll Angle
                        angle[1] = -Math.atan2(direction[0], direction[2]) + Math.PI / 2.0;
                        // Updating the horizon in the UI layer
                        modeler.updateHorizon(angle[1]);
                    } else if (varOrientationPrivate == 1) {
                        // RollAngle
                        angle[0] = -Math.atan2(direction[1], direction[2]) + Math.PI / 2.0;
                        // Updating the horizon in the UI layer
                        modeler.updateHorizon(angle[0]);
                    }
                }

                // Polling the native call every 50 milli seconds
                Thread.sleep(50L);

            } catch (Exception e) {
                // Any exception, including an interrupt during sleep, ends the loop by clearing
                // the shared mRunning flag.
                modeler.mRunning = false;
            }
        }
    }
}
