package com.sec.android.secvision.solutions.virtualtour;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.quramsoft.qrbsecv.QuramBitmapFactory;
import com.sec.android.secvision.keypoint_matcher.EpipolarGeometry;
import com.sec.android.secvision.keypoint_matcher.KeyPointMatcher;
import com.sec.android.secvision.keypoint_matcher.Keypoint_Match;
import com.sec.android.secvision.keypoint_matcher.TurnGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * < Description >
 *
 *     The VirtualTourModeler encapsulates the functionalities involved in implementing the 
 *     Virtual Tour Solution. It converts the gravity sensor angle into a horizon indicator 
 *     update, aligns successive pictures in a separate background thread and 
 *     provides the data for saving the Tour in the SEF format.
 *     
 *
 */

public class VirtualTourModeler implements CVirtualTourNative.OnVirtualTourEventListener {

    /**
     * Shared by every instance. While it is null, horizon updates and SEF results are dropped
     * without notice.
     */
    private static VirtualTourModelerEventListener mVirtualTourModelerEventListener = null;
    // shared instance of this class
    private static final VirtualTourModeler modelerInterface = new VirtualTourModeler();
    static int[] mps32Transition = { 0 };
    static float[] mpf32TransitionData = { 0.0f };

    /**
     * Keypoint matcher image slots. Picture i always uses slot i % 2, so consecutive pictures
     * alternate between slots 0 and 1.
     */
    private static final int mIAImgID[] = { 0, 1 };

    /**
     * < Description >
     *
     *      This provides an interface framework for all Modeler Event Listeners for this class.
     *      
     *
     */

    public interface VirtualTourModelerEventListener {

        /**
         * < Description >
         *
         *      This method provides an interface to the Modeler Event Listeners to listen
         *      to changes in the 'x' and 'y' pixel shift in the horizon.
         * @param x - Pixel shift along the X-axis
         * @param y - Pixel shift along the Y-axis
         */

        void horizonIndicatorUpdate(float x, float y);
        /**
         * < Description >
         *
         *      SEF encoding is done in a separate thread.
         *      This method serves as the callback method that will be called when the SEF encoding ends.
         *       
         * @param result - Result of the SEF encoding, -1 if saving was aborted
         * @param strFilePath - Directory where the SEF file is saved
         * @param fileName - Name of the SEF file
         * @param dateTaken - The date of the SEF creation
         */
        void postSEFEncode(int result, String strFilePath, String fileName, long dateTaken);

    }

    protected CDirectionEstimator mDirectionEstimator = null;

    protected VirtualTourDataManager mVirtualTourDataManager = null;

    private KeyPointMatcher mKeyPointMatcher;
    private Object mIAMutexObject = null;
    Object mIAMutexObject_State = null;
    private Object mPhotoCountMutexObject = null;

    // Camera Position & Sensor Data Handlers
    private Thread mHorizonCalibrationThread = null;
    private Thread mImageSavingThread = null;
    Thread mIABackGroundThread = null;
    volatile boolean mCapturing = false;
    boolean mRunning = true;

    // Vector Construction
    volatile int mCurrentPhotoCount = 0;
    private volatile boolean mBackGroundThreadRunning = false;

    /**
     * Worker states are 2 (align), 5 (exit now) and 6 (align what is left, then exit). The start
     * value 3 is none of these, so the worker only waits and never aligns in that state.
     */
    volatile Integer mBackGroundThreadState = 3;

    // Vector for each successive picture pairs
    int[] mTransitionsType = null;
    /**
     * Index i describes the transition from picture i to picture i + 1. Each array has 29 slots,
     * which matches the 30-entry limit in imageAlignment.
     */
    int[] mIsTranslationValid = null;
    float[] mTransitionsData = null;
    Vector3[] mTranslations = null;

    private Point[] mEpiPole = null;

    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    private float mHorizontalAoV = 0.0f;
    private float mVerticalAoV = 0.0f;
    // Device orientation (1..4) used for the horizon and the picture rotation
    private int mOrientationForPicture = 2;
    int mOrientation = 2;
    private int miIAThrdCnt = 0;

    int mEncodeResult = -1;
    private Runnable mImageAlignmentRunnable = null;
    private Vector<CustomFeatureClass> mImageAlignmentVector = null;
    String mTemporaryStorageDirectory = null;
    String mDestinationDirectory = null;
    /**
     * Guarded by mPhotoCountMutexObject. When it equals index + 1, the pair at that index is
     * abandoned and it is reset to 0.
     */
    private int mUndoPtr = 0;
    /**
     * First picture of the next pair to align. It only advances while a second picture (base + 1)
     * exists, and it returns to 0 when the worker exits.
     */
    private int mIABasePointer = 0;

    // Indexed by image index modulo 2
    private int[] mIAFeatureID = new int[2];
    /**
     * Slot (i + 1) % 2 is overwritten by each new picture, so pictures i and i + 1 always occupy
     * slots 0 and 1, in either order.
     */
    private Bitmap[] mIABmpArray = new Bitmap[2];

    /**
     * m_s32State is the transition type read by imageAlignment. Consecutive entries with the same
     * m_FileIndex are taken as a retake, see checkUndoforIA.
     */
    private class CustomFeatureClass {
        private int m_s32State;
        private int m_FileIndex;
        private String m_FileName;
    }

    public VirtualTourModeler() {
        CVirtualTourNative.getInstance().setStackStateListener(this);

        mDirectionEstimator = new CDirectionEstimator();
        mVirtualTourDataManager = new VirtualTourDataManager();

        // Sized for 29 transitions, that is at most 30 pictures.
        mTranslations = new Vector3[29];
        mIsTranslationValid = new int[29];
        mTransitionsData = new float[29];
        mTransitionsType = new int[29];
        mEpiPole = new Point[29];

        // Stays null unless the alignment module flag is set.
        if (Constant.MODELLER_IMAGE_ALIGNMENT_MODULE) {
            mKeyPointMatcher = new KeyPointMatcher(1000, 1.0);
        }

        mIAMutexObject = new Object();
        mIAMutexObject_State = new Object();
        mPhotoCountMutexObject = new Object();

        // ///////////////////////////////////////////////////////////////
        // Process the pictures and find the vector
        // States: 2 -> run, 5 -> kill, 6 -> stop (finish remaining pictures)
        // //////////////////////////////////////////////////////////////
        mImageAlignmentRunnable = new Runnable() {
            public void run() {
                int ret;
                // Each pass re-reads the volatile state, so a change made by
                // stopImageAlignmentThread takes effect at the next check.
                while (mBackGroundThreadRunning) {
                    if (mBackGroundThreadState == 5) {
                        Log.i("3DAlign", "Killing mBackGroundThreadState: " + mBackGroundThreadState);
                        mBackGroundThreadRunning = false;
                        break;
                    } else if (mBackGroundThreadState != 6) {
                        // Only state 2 aligns. Any other state besides 5 and 6 just waits below.
                        if (mBackGroundThreadState == 2) {
                            // Remove pictures that were undone
                            checkUndoforIA();
                            // A pair needs two entries, so the base must stay below size - 1.
                            if (mIABasePointer < (mImageAlignmentVector.size() - 1)) {
                                Log.i("3DAlign", "RUN: " + mIABasePointer + "Size:" + mImageAlignmentVector.size());
                                ret = imageAlignment(mIABasePointer);
                                Log.i("3DAlign", "IA ret = " + ret);
                                mIABasePointer++;
                            }
                        }

                        // wait() requires owning the runnable's monitor. The 200 ms timeout makes
                        // sure state changes are noticed even when no notify arrives.
                        synchronized (mImageAlignmentRunnable) {
                            try {
                                // Re-checked after an alignment step, so a kill requested
                                // meanwhile exits before waiting.
                                if (mBackGroundThreadState == 5) {
                                    mBackGroundThreadRunning = false;
                                    break;// break out from while loop
                                }
                                if (mBackGroundThreadState != 6) {
                                    if (mIABasePointer >= mImageAlignmentVector.size() - 1) {
                                        mImageAlignmentRunnable.wait(200L); // Wait
                                                                            // till
                                                                            // next
                                    } // time a photo is taken
                                } else {
                                    // State became 6 while this branch ran. Loop back so the
                                    // finish branch drains the remaining pairs.
                                    continue;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i("3DAlign", "FINISH: " + mIABasePointer + " Size:" + mImageAlignmentVector.size());
                        // Aligns every pair still queued. It stops early if the state moves away
                        // from 6, for example to 5.
                        while ((mIABasePointer < (mImageAlignmentVector.size() - 1))
                                && mBackGroundThreadState == 6) {
                            checkUndoforIA();
                            Log.i("3DAlign", "m_nIAProgressCount " + mIABasePointer);
                            ret = imageAlignment(mIABasePointer);
                            mIABasePointer++;
                        }

                        mBackGroundThreadRunning = false;
                        break;
                    }
                }
                Log.i("3DAlign", "Working thread exited. Loop broken");
                // Lets the next run start again from the first pair.
                mIABasePointer = 0;
            }
        };
    }

    /**
     * < Description >
     *
     *      This method uses the angle input from the Gravity Sensor and notifies the listener
     *      of the resulting pixel shift of the horizon indicator.
     *      
     *
     * @param varAngleInRadians the roll angle of the device in radians
     */

    final void updateHorizon(double varAngleInRadians) {
        float x = 0.0f;
        float y = 0.0f;
        // mOrientation is 1..4. Orientations 1 and 3 shift x, 2 and 4 shift y, with opposite
        // signs; any other value reports (0, 0). Example: orientation 2, screen height 1920, angle
        // 0.1 rad gives y = -960 * sin(0.1) ≈ -95.8.
        switch (mOrientation) {
        case 1:
            x = 0.0f - (mScreenWidth / 2.0f) * ((float) Math.sin(varAngleInRadians));
            break;
        case 2:
            y = 0.0f - (mScreenHeight / 2.0f) * ((float) Math.sin(varAngleInRadians));
            break;
        case 3:
            x = (mScreenWidth / 2.0f) * ((float) Math.sin(varAngleInRadians));
            break;
        case 4:
            y = (mScreenHeight / 2.0f) * ((float) Math.sin(varAngleInRadians));
            break;
        default:
            break;
        }
        horizonIndicatorUpdate(x, y);
    }

    /**
     * < Description>
     *
     *      This method would stop the background Image Alignment Thread.
     *      
     *
     */

    final void stopImageAlignmentThread(int State) {
        // Used for logging only. Frame 3 is taken as the caller of this method.
        String CallerClassName = Thread.currentThread().getStackTrace()[3].getMethodName();
        int line = Thread.currentThread().getStackTrace()[3].getLineNumber();
        Log.e("3DAlign", "stopImageAlignmentThread->Called From: " + CallerClassName + "  Line: " + line);

        // Only 5 and 6 are accepted. Any other value is logged and leaves the state unchanged, but
        // the join below still runs.
        synchronized (mIAMutexObject_State) {
            if (State == 5) {
                mBackGroundThreadState = State;
            } else if (State == 6) {
                mBackGroundThreadState = State;
            } else {
                Log.e("3DAlign", "stopImageAlignmentThread called with wrong state:" + State);
            }
        }

        Log.i("3DAlign", "stopImageAlignmentThread with state: " + mBackGroundThreadState);

        synchronized (mIAMutexObject) {
            if (mIABackGroundThread != null) {
                if (mIABackGroundThread.isAlive()) {
                    try {
                        Log.i("3DAlign", "BackGround Thread Join 0");
                        // Blocks until the worker exits. With state 6 that happens only after all
                        // queued pairs are aligned, so the transition arrays are complete when
                        // this returns.
                        mIABackGroundThread.join(); // Wait till the Image
                                                    // Processing is completed
                        Log.i("3DAlign", "BackGround Thread Join 1");
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // SaveTourRunnable treats state 5 with no thread as the signal to abort
                    // saving.
                    mIABackGroundThread = null;
                }

                if (mImageAlignmentVector == null) {
                    Log.e("3DAlign", "Return because of null pointer");
                    return;
                }

                // Runs only when a thread existed. The queue is emptied and the state is forced to
                // 5 whatever state was requested.
                mImageAlignmentVector.removeAllElements();

                mBackGroundThreadRunning = false;
                mBackGroundThreadState = 5;
            }
        }
    }

    /**
     * Two consecutive entries with the same m_FileIndex mean the earlier one was replaced by a
     * retake, so the earlier entry is dropped.
     */
    private void checkUndoforIA() {
        // The base picture itself was retaken and its retake is the last entry. Stepping back lets
        // the caller's increment land on the same position, which now holds the retake.
        if (mIABasePointer + 1 == mImageAlignmentVector.size() - 1) {
            if (mImageAlignmentVector.get(mIABasePointer).m_FileIndex == mImageAlignmentVector.get(mIABasePointer + 1).m_FileIndex) {
                mImageAlignmentVector.removeElementAt(mIABasePointer);
                mIABasePointer--;
                synchronized (mPhotoCountMutexObject) {
                    mUndoPtr = 0;
                }
            }
        } else if (mIABasePointer + 2 <= mImageAlignmentVector.size() - 1) {
            if (mImageAlignmentVector.get(mIABasePointer + 1).m_FileIndex == mImageAlignmentVector.get(
                    mIABasePointer + 2).m_FileIndex) {
                mImageAlignmentVector.removeElementAt(mIABasePointer + 1);
            }
        }
    }

    private Bitmap decodeBitmap(CustomFeatureClass ProcessingObject, int nIAIndex) {
        Bitmap BmTmp = null;
        Matrix matrix = new Matrix();
        long start = System.currentTimeMillis();
        QuramBitmapFactory.Options Quramoptions = new QuramBitmapFactory.Options();
        Quramoptions.inSampleSize = 1;
        Quramoptions.inPreferredConfig = 7;

        // Undo check: when picture nIAIndex + 1 was undone, decoding is skipped and null is
        // returned.
        synchronized (mPhotoCountMutexObject) {
            if (mUndoPtr == nIAIndex + 1) {
                mUndoPtr = 0;
                Log.e("3DAlign", "Undo done before decoding");
                return BmTmp;
            }
        }
        BmTmp = QuramBitmapFactory.decodeFile(ProcessingObject.m_FileName, Quramoptions);

        Log.i("3DAlign", "QRAM Decoding time = " + (System.currentTimeMillis() - start) + " msec");
        if (BmTmp == null) {
            Log.e("3DAlign", "BmTmp is Null : " + ProcessingObject.m_FileName);
            BmTmp = null;
        } else {
            // Rotation by orientation: 2 needs none, 4 uses 180, 3 uses 270 and 1 uses 90 degrees.
            // Any other value yields null.
            if (mOrientationForPicture == 2) {
                // No rotation needed in this orientation
                Log.i("3DAlign", "Decoded Filename : " + ProcessingObject.m_FileName);

            } else if (mOrientationForPicture == 4) {
                // Rotate the picture to the orientation it was taken in
                matrix.setRotate(180);
                BmTmp = Bitmap.createBitmap(BmTmp, 0, 0, BmTmp.getWidth(), BmTmp.getHeight(), matrix, false);

            } else if (mOrientationForPicture == 3) {
                matrix.setRotate(270);
                BmTmp = Bitmap.createBitmap(BmTmp, 0, 0, BmTmp.getWidth(), BmTmp.getHeight(), matrix, false);

            } else if (mOrientationForPicture == 1) {
                matrix.setRotate(90);
                BmTmp = Bitmap.createBitmap(BmTmp, 0, 0, BmTmp.getWidth(), BmTmp.getHeight(), matrix, false);

            } else {
                Log.e("VirtualTourModeler", "Wrong Orientation");
                BmTmp = null;
            }
        }

        return BmTmp;
    }

    /**
     * < Description >
     *
     *     ImageAlignment() estimates the transition vector between the Input Images
     *     
     *
     * @param nIAIndex Image Index
     * @return result of the walk or turn estimation, 0 if nothing was estimated, -1-> Failure
     */

    private int imageAlignment(int nIAIndex) {
        int nIAStatus = -1;
        CustomFeatureClass TempObject = null;
        CustomFeatureClass CurrentProcessingObject = null;
        int ret = 0;
        if (mImageAlignmentVector == null || nIAIndex < 0) {
            Log.e("3DAlign", "ImageAlignment : Improper params");
            return nIAStatus;
        }

        // Pair (i, i + 1) requires entry i + 1 to exist.
        if (nIAIndex >= mImageAlignmentVector.size() - 1) {
            Log.e("3DAlign", "ImageAlignment : Improper params-> Vecsize: " + mImageAlignmentVector.size() + "Index: "
                    + nIAIndex);
            return nIAStatus;
        }

        // More than 30 entries would overflow the 29 transition slots.
        if ((mImageAlignmentVector.size() > 30) || (mImageAlignmentVector.size() <= 0)) {
            Log.e("3DAlign", "The vector has exceeded the limit. current size= " + mImageAlignmentVector.size());
            return nIAStatus;
        }

        CurrentProcessingObject = mImageAlignmentVector.get(nIAIndex + 1);
        if (CurrentProcessingObject == null) {
            Log.e("3DAlign", "ImageAlignment : Unable to fetch from vector");
            return nIAStatus;
        }

        Log.v("3DAlign", "Index0:" + nIAIndex + " Index1: " + (nIAIndex + 1) + "Transition Type:"
                + CurrentProcessingObject.m_s32State);

        // The first pair decodes both pictures. Later pairs decode only picture i + 1, into slot
        // (i + 1) % 2, and reuse picture i from the previous pair. Example: index 3 decodes
        // picture 4 into slot 0 while picture 3 stays in slot 1.
        if (nIAIndex == 0) {
            TempObject = mImageAlignmentVector.get(nIAIndex);
            if ((mIABmpArray[nIAIndex] == null) && (TempObject != null)) {
                mIABmpArray[nIAIndex] = decodeBitmap(TempObject, nIAIndex);
            }

            mIABmpArray[nIAIndex + 1] = decodeBitmap(CurrentProcessingObject, nIAIndex);
        } else {
            mIABmpArray[(nIAIndex + 1) % 2] = decodeBitmap(CurrentProcessingObject, nIAIndex);
        }

        // If either decode failed, nothing is estimated and 0 is returned.
        if ((mIABmpArray[0] != null) && (mIABmpArray[1] != null)) {
            if ((mIABmpArray[0].getWidth() != mIABmpArray[1].getWidth())
                    && (mIABmpArray[0].getHeight() != mIABmpArray[1].getHeight())) {
                Log.e("3DAlign", "Bm0 (" + mIABmpArray[0].getWidth() + "x" + mIABmpArray[0].getHeight() + ") Bm1 ("
                        + mIABmpArray[1].getWidth() + "x" + mIABmpArray[1].getHeight() + ")");

            } else if ((CurrentProcessingObject.m_s32State == 9)
                    || (CurrentProcessingObject.m_s32State == 10)) {
                // Walk transitions
                Log.v("3DAlign", "WALK Bm (" + mIABmpArray[0].getWidth() + "x" + mIABmpArray[0].getHeight() + ")");
                ret = walkVectorEstimation(mIABmpArray[0].getWidth(), mIABmpArray[0].getHeight(), nIAIndex);

            } else if ((CurrentProcessingObject.m_s32State == 1)
                    || (CurrentProcessingObject.m_s32State == 2)) {
                // Turn transitions
                Log.v("3DAlign", "TURN Bm (" + mIABmpArray[0].getWidth() + "x" + mIABmpArray[0].getHeight() + ")");
                ret = turnVectorEstimation(mIABmpArray[0].getWidth(), mIABmpArray[0].getHeight(), nIAIndex);

            } else {
                Log.e("3DAlign", "NONE: Wrong Transition Type: " + CurrentProcessingObject.m_s32State);
            }
        }

        return ret;
    }

    /**
     *
     * < Description >
     *
     *      Computes turn vector between 2 images.
     *      
     *      
     *
     * @param img_width Image width
     * @param img_height Image height
     * @param nIndex Image index
     * @return int -1-> Failure, 0-> Picture undone, estimation skipped, 1->Sucess
     */

    private int turnVectorEstimation(int img_width, int img_height, int nIndex) {

        // TurnGeometry keeps static state. Camera parameters must be set before the search regions
        // are computed from this transition's recorded angle.
        TurnGeometry.computeCameraParameters(img_width, img_height);

        // Computes the Search region for image pair
        // In one image we search around the same region as the angle in
        // the other image.
        TurnGeometry.computeSearchRegions(mTransitionsData[nIndex]);
        Log.v("VirtualTourModeler", "Turn: angle " + Math.toDegrees(mTransitionsData[nIndex]));

        // A region with non-positive width means the angle leaves no overlap to match in.
        if (TurnGeometry.m_aSearchRects[0].width <= 0 || TurnGeometry.m_aSearchRects[1].width <= 0) {
            Log.e("3DAlign", "Turn: There is no Matching region provided by the input angle");
            return -1;
        }

        // List1 contains points from first Image
        // List2 contains point from the 2nd Image
        ArrayList<ArrayList<Point>> mPoints = new ArrayList<ArrayList<Point>>(2);
        mPoints.add(new ArrayList<Point>());
        mPoints.add(new ArrayList<Point>());
        ArrayList<Point> lst1 = mPoints.get(0);
        ArrayList<Point> lst2 = mPoints.get(1);
        lst1.clear();
        lst2.clear();

        // Skip the estimation if the picture has been undone meanwhile
        synchronized (mPhotoCountMutexObject) {
            if (mUndoPtr == nIndex + 1) {
                mUndoPtr = 0;
                // return 0(False) to indicate extraction has been clean up and
                // must be ignored.
                Log.e("3DAlign", "Turn: Undo done before extraction");
                return 0;
            }
        }
        long start_time = System.currentTimeMillis();

        // Replaces the features of picture nIndex - 1 with those of picture nIndex + 1. The
        // features of picture nIndex stay in the other slot from the previous pair; the first
        // pair also extracts picture 0.
        if (nIndex == 0) {
            mKeyPointMatcher.clean(mIAImgID[0]);
            mIAFeatureID[0] = mKeyPointMatcher.extractFeaturePoints(mIABmpArray[0], mIAImgID[0]);
        }
        mKeyPointMatcher.clean(mIAImgID[(nIndex + 1) % 2]);
        mIAFeatureID[(nIndex + 1) % 2] = mKeyPointMatcher.extractFeaturePoints(mIABmpArray[(nIndex + 1) % 2],
                mIAImgID[(nIndex + 1) % 2]);
        long module_time = (System.currentTimeMillis() - start_time);
        Log.v("3DAlign", "Turn KeyPoint Extraction Time = " + module_time + " msec");

        // Extraction returns -1 on failure, and a failure in either slot aborts the estimation.
        if ((mIAFeatureID[0] == -1) || (mIAFeatureID[1] == -1)) {
            return -1;
        }

        // Skip the estimation if the picture has been undone meanwhile
        synchronized (mPhotoCountMutexObject) {
            if (mUndoPtr == nIndex + 1) {
                mUndoPtr = 0;
                // return 0(False) to indicate extraction has been clean up and
                // must be ignored.
                Log.e("3DAlign", "Turn: Undo done before matching");
                return 0;
            }
        }

        start_time = System.currentTimeMillis();
        List<Keypoint_Match> matches = mKeyPointMatcher.matchKeypoints();
        module_time = System.currentTimeMillis() - start_time;
        Log.v("3DAlign", "Turn: KeyPoint Matcher Time = " + module_time + " msec");

        if (matches == null) {
            return -1;
        }

        for (Keypoint_Match match : matches) {
            // Rearrange return matches in 2 different lists depending on
            // their image
            Point p1 = new Point(match.x1, match.y1);
            Point p2 = new Point(match.x2, match.y2);

            // Only matches that lie inside both search regions are kept.
            if (!TurnGeometry.m_aSearchRects[0].containsPoint(p1)) {
                continue;
            }

            if (!TurnGeometry.m_aSearchRects[1].containsPoint(p2)) {
                continue;
            }

            // Discard similar points
            float fd = 10.0f;
            boolean bSimilar = false;
            for (int j = 0; j < lst1.size(); j++) {
                Point ptaux1 = lst1.get(j);
                Point ptaux2 = lst2.get(j);

                if ((p1.getDistance(ptaux1) < fd) && (p2.getDistance(ptaux2) < fd)) {
                    bSimilar = true;
                    break;
                }
            }

            if (bSimilar) {
                continue;
            }

            lst1.add(p1);
            lst2.add(p2);
        }

        synchronized (mPhotoCountMutexObject) {
            if (mUndoPtr == nIndex + 1) {
                mUndoPtr = 0;
                // return 0(False) to indicate extraction has been clean up and
                // must be ignored.
                Log.e("3DAlign", "Turn: Undo done before turn geometry");
                return 0;
            }
        }

        start_time = System.currentTimeMillis();
        // Computes turn per list of Matches
        TurnGeometry.TurnResult mResult = TurnGeometry.computeTurn(lst1, lst2);
        module_time = System.currentTimeMillis() - start_time;
        Log.v("3DAlign", "Turn: Estimation Time = " + module_time + " msec");

        // Only the anchor x and y are stored, with z set to 0. On failure the slot and its valid
        // flag are left unchanged.
        if (mResult != null) {
            mIsTranslationValid[nIndex] = 1;
            mTranslations[nIndex] = new Vector3(mResult.m_ptAnchor.x, mResult.m_ptAnchor.y, 0);
            Log.v("3DAlign", "Turn: Valid Vectorm_oResult.m_ptAnchor.x " + mResult.m_ptAnchor.x
                    + " m_oResult.m_ptAnchor.y " + mResult.m_ptAnchor.y);
            Log.v("3DAlign", "Turn Vector sucess");
            return 1;
        } else {
            Log.e("3DAlign", "Turn: Invalid Vector");
            return -1;
        }
    }

    /**
     *
     * < Description >
     *
     *      Computes the walk translation between 2 images using epipolar geometry.
     *      
     *      
     *
     * @param img_width Image width
     * @param img_height Image height
     * @param nIndex Image index
     * @return int 0-> Picture undone, estimation skipped, 1-> Done
     */

    private int walkVectorEstimation(int img_width, int img_height, int nIndex) {
        // Skip the estimation if the picture has been undone meanwhile
        synchronized (mPhotoCountMutexObject) {
            if (mUndoPtr == nIndex + 1) {
                mUndoPtr = 0;
                // return 0(False) to indicate extraction has been clean up and
                // must be ignored.
                Log.e("3DAlign", "Walk: Undo done before extraction");
                return 0;
            }
        }

        long start_time = System.currentTimeMillis();

        if (nIndex == 0) {
            mKeyPointMatcher.clean(mIAImgID[0]);
            mIAFeatureID[0] = mKeyPointMatcher.extractFeaturePoints(mIABmpArray[0], mIAImgID[0]);
        }
        mKeyPointMatcher.clean(mIAImgID[(nIndex + 1) % 2]);
        mIAFeatureID[(nIndex + 1) % 2] = mKeyPointMatcher.extractFeaturePoints(mIABmpArray[(nIndex + 1) % 2],
                mIAImgID[(nIndex + 1) % 2]);
        long module_time = (System.currentTimeMillis() - start_time);
        Log.v("3DAlign", "Walk: KeyPoint Extraction time " + module_time + " msec");
        if ((mIAFeatureID[0] == -1) || (mIAFeatureID[1] == -1)) {
            Log.v("3DAlign", "Walk Vector Estimation success");
            return (1);
        }

        // Skip the estimation if the picture has been undone meanwhile
        synchronized (mPhotoCountMutexObject) {
            if (mUndoPtr == nIndex + 1) {
                mUndoPtr = 0;
                // return 0(False) to indicate extraction has been clean up and
                // must be ignored.
                Log.e("3DAlign", "Walk: Undo done before matching");
                return 0;
            }
        }

        start_time = System.currentTimeMillis();
        List<Keypoint_Match> matches = mKeyPointMatcher.matchKeypoints();
        module_time = System.currentTimeMillis() - start_time;
        Log.v("3DAlign", "Walk: KeyPoint Matching time " + module_time + " msec");

        // When matching yields null, no translation is stored and 1 is still returned.
        if (matches != null) {
            ArrayList<Point> lst1 = new ArrayList<Point>();
            ArrayList<Point> lst2 = new ArrayList<Point>();

            for (Keypoint_Match match : matches) {
                // Rearrange return matches in 2 different lists depending on
                // their image
                lst1.add(new Point(match.x1, match.y1));
                lst2.add(new Point(match.x2, match.y2));
            }

            Log.v("3DAlign", "Walk: Lst1.size() = " + lst1.size());
            synchronized (mPhotoCountMutexObject) {
                if (mUndoPtr == nIndex + 1) {
                    mUndoPtr = 0;
                    // return 0(False) to indicate extraction has been clean up
                    // and
                    // must be ignored.
                    Log.e("3DAlign", "Walk: Undo done before epipolar geometry");
                    return 0;
                }
            }

            start_time = System.currentTimeMillis();
            // Calibration is reset from this pair's image size before every translation.
            EpipolarGeometry.setCameraCalibrationMatrixParameters(50.0f, img_width, img_height);
            EpipolarGeometry.TranslationResult cTranslationResult = EpipolarGeometry.computeTranslation(
                    lst1, lst2);
            module_time = System.currentTimeMillis() - start_time;
            Log.v("3DAlign", "Walk: Epipolar Geometry Timing:(" + img_width + " * " + img_height + ") " + module_time
                    + " msec");

            // The valid flag is set only here. An invalid result leaves the slot as it was.
            if ((cTranslationResult != null) && (cTranslationResult.m_vTranslation != null)) {
                Log.v("3DAlign", "Walk: VALID VECTOR");
                mIsTranslationValid[nIndex] = 1;
                mTranslations[nIndex] = cTranslationResult.m_vTranslation;
            } else {
                Log.e("3DAlign", "Walk: NOT VALID VECTOR");
            }
        }
        Log.v("3DAlign", "Walk Vector Estimation success");
        return (1);
    }

    /**
     * < Description >
     *
     *      Notify the UI layer that the horizon indicator needs an update.
     *      
     *      
     * @param x - Pixel shift along the X-axis
     * @param y - Pixel shift along the Y-axis
     */

    private void horizonIndicatorUpdate(float x, float y) {
        if (mVirtualTourModelerEventListener == null) {
            return;
        }

        mVirtualTourModelerEventListener.horizonIndicatorUpdate(x, y);
    }

    /**
     * < Description >
     * 
     *      Notifies the listener that saving the SEF has ended,
     *      whether it has been successful or not.
     *      
     *      
     * <Parameters>
     * @param result - Result of the SEF encoding, -1 if saving was aborted
     * @param strFilePath - Directory where the SEF file is saved
     * @param fileName - Name of the SEF file
     * @param dateTaken - The date of the SEF creation
     */

    final void postSEFEncode(int result, String strFilePath, String fileName, long dateTaken) {
        if (mVirtualTourModelerEventListener == null) {
            return;
        }

        mVirtualTourModelerEventListener.postSEFEncode(result, strFilePath, fileName, dateTaken);
    }

}
