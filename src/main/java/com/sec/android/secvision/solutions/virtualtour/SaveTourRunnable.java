/*
 * Waits for capture to end, then saves the tour. While the modeler's capturing flag is set it
 * polls every 50 ms, and it reports -1 through postSEFEncode if the alignment thread has been
 * killed (state 5) and cleared. Once capturing stops, it stops alignment with state 6 and encodes
 * the collected transitions and translations. It then reports the encode result the same way.
 */
package com.sec.android.secvision.solutions.virtualtour;

import android.util.Log;

/**
 * < Description >
 *      
 *      Waits until capturing has ended and then encodes the tour in the SEF format.
 * 
 */

class SaveTourRunnable implements Runnable {
    VirtualTourModeler modeler;
    String temporaryStorageDirectory;
    String destinationDirectory;
    String fileName;
    long dateTaken;

    public SaveTourRunnable(VirtualTourModeler modeler, String temporaryStorageDirectory,
            String destinationDirectory, String fileName, long dateTaken) {
        this.modeler = modeler;
        this.temporaryStorageDirectory = temporaryStorageDirectory;
        this.destinationDirectory = destinationDirectory;
        this.fileName = fileName;
        this.dateTaken = dateTaken;

    }

    public void run() {
        Log.i("3DAlign", "saveTour Run");
        long SavingStartTime = System.currentTimeMillis();
        // mCapturing is volatile, so a clear made on another thread ends this loop.
        while (modeler.mCapturing) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                // An interrupt is only logged; polling continues.
                e.printStackTrace();
            }

            synchronized (modeler.mIAMutexObject_State) {
                // Abort once the alignment thread has been killed and joined
                if (modeler.mBackGroundThreadState == 5) {
                    if (modeler.mIABackGroundThread == null) {
                        Log.v("VirtualTourModeler",
                                "Breaking wait for mCapturing on Interrupt->Kill & Join of IA Thread");
                        modeler.postSEFEncode(-1, destinationDirectory, fileName, dateTaken);
                        return;
                    }
                }
            }
        }
        Log.e("3DAlign", "Total Photos:" + modeler.mCurrentPhotoCount);
        // These must be set before encoding, because encodeSEF reads them from the modeler's
        // fields.
        modeler.mTemporaryStorageDirectory = temporaryStorageDirectory;
        modeler.mDestinationDirectory = destinationDirectory;
        // State 6 lets the alignment thread finish the remaining picture pairs and be joined, so
        // the transition data is complete before encoding.
        modeler.stopImageAlignmentThread(6);
        Log.v("3DAlign", "encodeSEF count = " + modeler.mCurrentPhotoCount);

        modeler.mEncodeResult = modeler.mVirtualTourDataManager.encodeSEF(modeler.mDestinationDirectory,
                modeler.mTemporaryStorageDirectory, modeler.mCurrentPhotoCount, modeler.mTransitionsType,
                modeler.mTransitionsData, modeler.mIsTranslationValid, modeler.mTranslations);
        Log.v("3DAlign", "SEF Encoding done result = " + modeler.mEncodeResult);
        // Resets the count so the next tour starts from zero.
        modeler.mCurrentPhotoCount = 0;

        long SavingEndTime = System.currentTimeMillis();
        Log.i("3DAlign", "Saving Time = " + (SavingEndTime - SavingStartTime) + "ms");
        modeler.postSEFEncode(modeler.mEncodeResult, destinationDirectory, fileName, dateTaken);
    }
}
