/*
 * Wraps native keypoint code that is reached through opaque long handles: two feature extractors
 * and one matcher. Callers extract features from one image with id 0 and from another with any
 * other id, call matchKeypoints, and get the matches back as Keypoint_Match objects built from
 * float arrays. Each boolean flag records whether its handle holds a created native object. The
 * setters and extractFeaturePoints create missing extractors on demand, and finalize deletes every
 * flagged object.
 */
package com.sec.android.secvision.keypoint_matcher;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

public class KeyPointMatcher {
	/**
	 * Each flag is true once its handle comes from an Init call, and each is reset in finalize so
	 * that no object is deleted twice.
	 */
	public boolean imageMatcherExists = false;
	public boolean FeatureExtractor0Exists = false;
	public boolean FeatureExtractor1Exists = false;
	/**
	 * Each handle is zero until its Init call returns one.
	 */
	public long pImageMatcher;
	public long pFeatureExtractor0;
	public long pFeatureExtractor1;

	/**
	 * Creates only the matcher; the extractors are created on the first set_scale or
	 * set_nKeypoints call, or each on the first extractFeaturePoints call for its id.
	 */
	public KeyPointMatcher() {
		pImageMatcher = InitMatcher();
		imageMatcherExists = true;
	}

	/**
	 * Creates both extractors and the feature matcher up front, then passes the keypoint limit and
	 * scale to both extractors.
	 */
	public KeyPointMatcher(int max_keypoints, double scale) {
		pFeatureExtractor0 = InitFeatureExtractor();
		pFeatureExtractor1 = InitFeatureExtractor();

		pImageMatcher = InitFeatureMatcher();
		// The flags must be true before the setters run; otherwise ensureFeatureExtractors would
		// create a second pair of extractors and overwrite these handles.
		FeatureExtractor0Exists = true;
		FeatureExtractor1Exists = true;
		imageMatcherExists = true;

		set_nKeypoints(max_keypoints);
		set_scale(scale);
	}

	/**
	 * Runs native extraction on the bitmap with the extractor picked by image_id and returns the
	 * native result.
	 */
	public int extractFeaturePoints(Bitmap image1, int image_id) {
		long tStart = System.currentTimeMillis(); 
		int fid;
		// image_id 0 uses the first extractor, any other id the second one
		if (image_id == 0) {
			if (!FeatureExtractor0Exists) {
				pFeatureExtractor0 = InitFeatureExtractor();
				// An extractor created here has not been given any set_scale or set_nKeypoints
				// values.
				Log.e("KeyPointMatcher", "Calling FeatureExtractor0 without initilizing module");
				FeatureExtractor0Exists = true;
			}
			fid = extractFeaturePoints(pFeatureExtractor0, image1);
		} else {
			if (!FeatureExtractor1Exists) {
				pFeatureExtractor1 = InitFeatureExtractor();
				Log.e("KeyPointMatcher", "Calling FeatureExtractor1 without initilizing module");
				FeatureExtractor1Exists = true;
			}
			fid = extractFeaturePoints(pFeatureExtractor1, image1);
		}

		long tEnd = System.currentTimeMillis(); 
		long tDelta = tEnd - tStart; 
		Log.i("JAVA 10.6", "Call extractFeaturePoints() NATIVE from java, featureid:" + fid);   
		return fid;
	}

	/**
	 * Matches the features now held by both extractors, so both should have run
	 * extractFeaturePoints before this call. The results are then read back through
	 * getLastMatchResults.
	 */
	public List<Keypoint_Match> matchKeypoints() {
		if (!imageMatcherExists) 
			Log.i("JAVA 10.6", "matchKeypoints: imageMatcher does not Exists");

		matchKeypoints(pImageMatcher, pFeatureExtractor0, pFeatureExtractor1);
		Log.i("JAVA 10.6", "matchKeypoints: after matchKeypoints");
		return getLastMatchResults();
	}


	/**
	 * Reads back the matcher's last results without matching again. The second getMatches argument
	 * is a side index, 0 or 1, not an extractor handle. The two match arrays and the distance
	 * array are passed to Keypoint_Match.create_list.
	 */
	public List<Keypoint_Match> getLastMatchResults() {
		long tStart = System.currentTimeMillis(); 

		float[] match1 = getMatches(pImageMatcher, 0);
		float[] match2 = getMatches(pImageMatcher, 1);
		float[] dist = getDistances(pImageMatcher);

		List<Keypoint_Match> result = Keypoint_Match.create_list(match1, match2, dist);

		long tEnd = System.currentTimeMillis(); 
		long tDelta = tEnd - tStart; 

		Log.d("KeyPointMatcher", "result conversion: " + Long.toString(tDelta) + " msec");

		return result;
	}

	/**
	 * Same id rule as extractFeaturePoints: 0 selects the first extractor and any other value the
	 * second.
	 */
	public void clean(int image_id) {
		if (image_id == 0) {
			clearMatcher(pFeatureExtractor0);
		} else {
			clearMatcher(pFeatureExtractor1);
		}
	}

	/**
	 * Applies the same scale to both extractors, creating any that are missing first.
	 */
	public void set_scale(double scale) {
		ensureFeatureExtractors();
		set_scale(pFeatureExtractor0, scale);
		set_scale(pFeatureExtractor1, scale);
	}

	/**
	 * Applies the same keypoint limit to both extractors, creating any that are missing first.
	 */
	public void set_nKeypoints(int n_kpt) {
		ensureFeatureExtractors();
		set_nKeypoints(pFeatureExtractor0, n_kpt);
		set_nKeypoints(pFeatureExtractor1, n_kpt);
	}

	private void ensureFeatureExtractors() {
		if (!FeatureExtractor0Exists) {
			pFeatureExtractor0 = InitFeatureExtractor();
			FeatureExtractor0Exists = true;
		}
		if (!FeatureExtractor1Exists) {
			pFeatureExtractor1 = InitFeatureExtractor();
			FeatureExtractor1Exists = true;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (imageMatcherExists) deleteMatcher(pImageMatcher);
			imageMatcherExists = false;
			if (FeatureExtractor0Exists) deleteMatcher(pFeatureExtractor0);
			FeatureExtractor0Exists = false;
			if (FeatureExtractor1Exists) deleteMatcher(pFeatureExtractor1);
			FeatureExtractor1Exists = false;
		} 
		finally {
			super.finalize();
		}
	}
	static {
		// Loads the three native libraries in this order when the class initializes; unlike
		// MVFDEngine, an UnsatisfiedLinkError is not caught here.
		System.loadLibrary("somp");
		System.loadLibrary("OpenCv");
		System.loadLibrary("keypoint_matcher");
	}

	/**
	 * The Init methods return the handles that every other native method takes.
	 */
	private native long InitFeatureExtractor();
	private native long InitMatcher();
	private native long InitFeatureMatcher();
	private native void deleteMatcher(long pImageMatcher);
	private native int extractFeaturePoints(long pFeatureExtractor, Bitmap image1);
	private native boolean matchKeypoints(long pImageMatcher, long pFeatureExtractor1, long pFeatureExtractor2);
	private native void clearMatcher(long pFeatureExtractor);
	private native void set_nKeypoints(long pFeatureExtractor1, int n_kpt);
	private native void set_scale(long pFeatureExtractor1, double scale);

	private native float[] getMatches(long pImageMatcher, long pFeatureExtractor);
	private native float[] getDistances(long pImageMatcher);
}
