package com.sec.android.secvision.keypoint_matcher;

import android.util.Log;

import com.sec.android.secvision.solutions.virtualtour.Matrix4;
import com.sec.android.secvision.solutions.virtualtour.Point;
import com.sec.android.secvision.solutions.virtualtour.Rectangle;
import com.sec.android.secvision.solutions.virtualtour.Vector3;

import java.util.ArrayList;

public class EpipolarGeometry {

	private static String TAG = "EpipolarGeometry";

	private static float DEFAULT_IMAGE_WIDTH = 1024;
	private static float DEFAULT_IMAGE_HEIGHT = 682;
	private static float DEFAULT_FOV_V = 50;

	private static float MIN_DISTANCE_TO_EPIPOLE = 100;

	//*****************
	// Camera parameteres
	//*****************
	private static float m_fFOV_v = 50; // Field of view in vertical
	private static float m_fpx = 512;
	private static float m_fpy = 341;
	/**
	 * Focal length in pixels for the default 682-pixel height and 50 degree FOV: 341 / tan(25°) ≈
	 * 731.3.
	 */
	private static float m_fF = 731.277f;

	private static float m_fAspect = (float) 1.5;
	private static float m_fScale = 1;
	private static Rectangle m_rcImageBound = new Rectangle(0, 0, 1024, 682);
	/**
	 * Central 40% of the default image: 0.4 × 1024 ≈ 410 wide, starting at (1024 − 410) / 2 = 307.
	 */
	private static Rectangle m_rcEpipoleBound = new Rectangle(307, 205, 410, 272); //1024 x 682. center region

	public static class Inlier {
		public Point m_pt1 = null;
		public Point m_pt2 = null;
		public float m_fd1 = 0;
		public float m_fd2 = 0;
		public float m_fs = 0;
		public Vector3 m_vT = null;

		public Inlier(Point pt1, Point pt2) {
			m_pt1 = pt1;
			m_pt2 = pt2;
		}
	}
	
	public static class TranslationResult {
		public Point m_ptEpipole = null;
		public Inlier m_oInlier = null;
		public ArrayList<Inlier> m_aInliers = null;
		public Vector3 m_vTranslation = null;
	}

	//*****************
	// Public API
	//*****************
	/**
	 * Set the camera calibration matrix parameters
	 * 
	 * @param fFOV_v
	 *            is the vertical FOV in degrees
	 * @param nWidth
	 *            is the width of the images
	 * @param nHeight
	 *            is the height of the images
	 */
	public static void setCameraCalibrationMatrixParameters(float fFOV_v,
			int nWidth, int nHeight) {
		// All state is static, so these values apply to every later computeTranslation call;
		// nHeight must be nonzero.
		m_fpx = nWidth / 2.0f;
		m_fpy = nHeight / 2.0f;
		m_fAspect = ((float) nWidth) / nHeight;

		// FOV is rederived from the default focal length at the default width and the new aspect;
		// for 4:3, nH = 768 and FOV = 2·atan(384 / 731.3) ≈ 55.4°.
		float fF = 0.5f * DEFAULT_IMAGE_HEIGHT
				/ (float) Math.tan(Math.toRadians(DEFAULT_FOV_V / 2));
		float nW = DEFAULT_IMAGE_WIDTH;
		float nH = Math.round(nW / m_fAspect);
		m_fFOV_v = (float) Math
				.toDegrees((float) Math.atan2(0.5f * nH, fF) * 2);

		m_fF = m_fpy / (float) Math.tan((m_fFOV_v) * Math.PI / 360.0);
		// Factor from actual pixels to the default reference size; a 2048-wide landscape image
		// gives 0.5.
		m_fScale = m_fAspect > 1 ? DEFAULT_IMAGE_WIDTH / nWidth : DEFAULT_IMAGE_HEIGHT / nHeight;
		m_rcImageBound.width = nWidth;
		m_rcImageBound.height = nHeight;
		
		m_rcEpipoleBound.width = nWidth * 0.4f;
		m_rcEpipoleBound.height = nHeight * 0.4f;
		m_rcEpipoleBound.x = (m_rcImageBound.width - m_rcEpipoleBound.width)/2.0f;
		m_rcEpipoleBound.y = (m_rcImageBound.height - m_rcEpipoleBound.height)/2.0f;
	}

	/**
	 * Returns a inliers points and 3-degree of freedom translation estimation
	 * 
	 * @param inLst1
	 *            is the list of the keypoints from the image at time t-1
	 * @param inLst2
	 *            is the list of the keypoints from the image at time t
	 * @return the epipolar inliners points and associated translation vector
	 */
	public static TranslationResult computeTranslation(ArrayList<Point> inLst1,
			ArrayList<Point> inLst2) {

		// *************
		// 1. Filter points
		// *************
		ArrayList<Point> lst1 = new ArrayList<Point>();
		ArrayList<Point> lst2 = new ArrayList<Point>();

		// Five reference pixels expressed in actual pixels; at 2048 width this is 10.
		float fd = 5.0f / m_fScale;
		// inLst2 must hold at least as many points as inLst1, as both are read at the same index.
		for (int i = 0; i < inLst1.size(); i++) {
			Point pt1 = inLst1.get(i);
			Point pt2 = inLst2.get(i);

			// Pairs moving no more than fd are dropped, and so are pairs lying within fd of an
			// already kept pair in both images.
			if (pt1.getDistance(pt2) > fd) {
				boolean bSimilar = false;
				for (int j = 0; j < lst1.size(); ++j) {
					Point ptaux1 = lst1.get(j);
					Point ptaux2 = lst2.get(j);
					if (pt1.getDistance(ptaux1) < fd && pt2.getDistance(ptaux2) < fd) {
						bSimilar = true;
						break;
					}
				}
				if (!bSimilar) {
					lst1.add(pt1);
					lst2.add(pt2);
				}
			}
		}
		Log.i(TAG, "Filtered Points: " + lst1.size());

		TranslationResult translationResult = new TranslationResult();
		translationResult.m_aInliers = new ArrayList<Inlier>();

		// *************
		// 2. Estimate Epipole and epipolar inliners
		// *************
		EpipoleResult epipoleResult = computeEpipole(lst1, lst2);

		// If no epipole we return the default translation
		if (epipoleResult.m_ptEpipole == null) {
			translationResult.m_ptEpipole = null;
			// (300, 0, 0) is the fallback translation whenever no usable estimate exists.
			translationResult.m_vTranslation = new Vector3(300, 0, 0);
		// If epipole, we return the inliners and the translation
		} else {
			
			translationResult.m_ptEpipole = epipoleResult.m_ptEpipole;
			
			// *************
			// 3. Compute Fundamental Matrix
			// *************
			Matrix4 K = new Matrix4(m_fF, 0, m_fpx, 0,
									0, m_fF, m_fpy, 0,
									0, 0, 1, 0,
									0, 0, 0, 1);
			
			// Cross-product matrix of the epipole in homogeneous form (x, y, 1).
			Matrix4 F = new Matrix4(0					, -1,							translationResult.m_ptEpipole.y, 0,
									1					,  0,							-translationResult.m_ptEpipole.x, 0,
									-translationResult.m_ptEpipole.y, translationResult.m_ptEpipole.x, 0, 0,
									0					,  0,							0					 , 1);
			
			Matrix4 E = K.clone();
			E.transpose();
			E.multiply(F);
			E.multiply(K);

			// *************
			// 4. Compute Translation matrix from E
			// *************
			Vector3 T = new Vector3(E.e6, E.e8, E.e1);
			// Unit length, so the magnitude comes only from the per-inlier scale m_fs.
			T.normalize();

			// *************
			// 5. Compute scale for all the inliners
			// *************
			// Set Translation of the prominent point
			// Best point to set the scale is the inside by two criterias:
			// -The radious from the point to the center is minimum
			// -The point inside the rectangle is the epipolar bounded area
			// -We discard inners belonging to the epipole area for the scale
			float radious_max = (m_rcEpipoleBound.width / 2); //Limit left/right vertical
			int indexInside = -1, indexOutside = -1;
			float distanceInside = Float.MAX_VALUE, distanceOutside = Float.MAX_VALUE;
			Point center = new Point(m_fpx, m_fpy);
			for (int i = 0; i < epipoleResult.m_aInliers.size(); ++i) {
				int index = epipoleResult.m_aInliers.get(i);
				Point p1 = lst1.get(index);
				Point p2 = lst2.get(index);

				//Inliers inside epipolar area
				Inlier oInlier = new Inlier(p1, p2);
				oInlier.m_fd1 = epipoleResult.m_ptEpipole.getDistance(p1);
				oInlier.m_fd2 = epipoleResult.m_ptEpipole.getDistance(p2);

				// Compute scale
				float fdx = Math.abs(m_fpx - p2.x);
				float fdy = Math.abs(m_fpy - p2.y);

				// Solves the scale along the axis where p2 is farther from the principal point,
				// using y when x did not change.
				if (fdx > fdy && p1.x != p2.x)
					oInlier.m_fs = (m_fF * (p1.x - p2.x))
							/ ((m_fpx - p2.x) * T.z + m_fF * T.x);
				else
					oInlier.m_fs = (m_fF * (p1.y - p2.y))
							/ ((m_fpy - p2.y) * T.z + m_fF * T.y);

				oInlier.m_fs *= m_fScale;

				// Set scale
				oInlier.m_vT = new Vector3(oInlier.m_fs * T.z,
						-oInlier.m_fs * T.y, oInlier.m_fs * T.x);

				translationResult.m_aInliers.add(oInlier);
				
				// Search the epipolar inlier closer to the epipolar center
				float distance = Math.abs(p2.getDistance(center) - radious_max);
				// Candidates are split by whether p2 lies horizontally within the epipole bound,
				// and both points must be over 100 pixels from the epipole.
				if( (p2.x>m_rcEpipoleBound.getLeft() && p2.x<m_rcEpipoleBound.getRight()) ){
					if(distance<distanceInside && oInlier.m_fd1>MIN_DISTANCE_TO_EPIPOLE && oInlier.m_fd2>MIN_DISTANCE_TO_EPIPOLE) {
						distanceInside = distance;
						indexInside = i;
					}
				} else {
					if(distance<distanceOutside && oInlier.m_fd1>MIN_DISTANCE_TO_EPIPOLE && oInlier.m_fd2>MIN_DISTANCE_TO_EPIPOLE) {
						distanceOutside = distance;
						indexOutside = i;
					}
				}
			}
			
			// Ties pick the outside candidate; index is -1 only when neither group found one.
			int index = (distanceInside<distanceOutside) ? indexInside : indexOutside;
			//Look if it is a valid translation
			if (index==-1) {
				translationResult.m_vTranslation = new Vector3(300, 0, 0);
			} else {
				//Set the winner inlier
				translationResult.m_oInlier = translationResult.m_aInliers.get(index);
				//check scale value to filter
				Vector3 vT = translationResult.m_oInlier.m_vT;
				// Plausibility limits on the winning translation; anything beyond them falls back
				// to the default.
				if( vT.x > 400 || Math.abs(vT.y) > 100 || Math.abs(vT.z) > 175 ){
					translationResult.m_vTranslation = new Vector3(300, 0, 0);
				} else {
					translationResult.m_vTranslation = vT;
				}
				
			}
		}

		return translationResult;
	}

	/**
	 * Result of the epipole estimation: the epipolar point, the indices of its
	 * inliers and the accumulative distance to the projected epipolar lines
	 */
	private static class EpipoleResult {
		public Point m_ptEpipole = null;
		public ArrayList<Integer> m_aInliers = null;
		public float m_fAccumError = Float.MAX_VALUE;
	}
	
	/**
	 * Estimates the epipole of the point correspondences with RANSAC
	 * 
	 * @return bestSolution of the estimation
	 */
	public static EpipoleResult computeEpipole(ArrayList<Point> lst1,
			ArrayList<Point> lst2) {
		EpipoleResult bestSolution = new EpipoleResult();
		bestSolution.m_aInliers = new ArrayList<Integer>();

		// No points to estimate the epipole
		int nElements = lst1.size();
		// Two distinct samples are needed; this also keeps the redraw loop below from spinning
		// forever.
		if (nElements < 2)
			return bestSolution;

		ArrayList<Integer> curInliers = new ArrayList<Integer>();

		// RANSAC count for 99% confidence with two-point samples; for 10 pairs, log(0.01) /
		// log(0.96) ≈ 112.8, so 113. With 2 pairs it is 0.
		int nIterations = (int) Math.ceil(Math.log((float) 0.01)
				/ Math.log(1 - Math.pow(2.0f / nElements, 2)));

		// Loop RANSAC
		for (int it = 0; it < nIterations; it++) {
			
			// Choose 2 random points not repeated
			int nIndex1 = (int) Math.floor(nElements * Math.random());
			int nIndex2 = (int) Math.floor(nElements * Math.random());
			while (nIndex2 == nIndex1) {
				nIndex2 = (int) Math.floor(nElements * Math.random());
			}

			Point	a1 = lst1.get(nIndex1),
					a2 = lst2.get(nIndex1),
					b1 = lst1.get(nIndex2),
					b2 = lst2.get(nIndex2);

			// Get possible solution from images 1 and 2
			Point curEpipole = epipole(a1, a2, b1, b2);

			if (curEpipole != null) {
				curInliers.clear();

				curInliers.add(nIndex1);
				curInliers.add(nIndex2);

				float curDistance = 0;
				for (int i = 0; i < lst1.size(); ++i) {
					if (i != nIndex1 && i != nIndex2) {
						Point pt1 = lst1.get(i);
						Point pt2 = lst2.get(i);

						if (isInlier(curEpipole, pt1, pt2)) {
							curInliers.add(i);
							curDistance += distance(curEpipole, pt1, pt2);
						}
					}
				}

				// Check best solution
				if (curInliers.size() > 2
						&& (curInliers.size() > bestSolution.m_aInliers.size() || (curInliers
								.size() == bestSolution.m_aInliers.size() && curDistance < bestSolution.m_fAccumError))) {
					// Copied because curInliers is cleared and reused on the next iteration.
					bestSolution.m_aInliers = (ArrayList<Integer>) curInliers
							.clone();
					bestSolution.m_fAccumError = curDistance;
					bestSolution.m_ptEpipole = curEpipole;
				}

				// Update the number of iterations
				nIterations = (int) Math.ceil(Math.log((float) 0.01)
						/ Math.log(1 - Math.pow(Math.max(2,bestSolution.m_aInliers.size()) / (float)nElements, 2)));
			}
		}

		return bestSolution;
	}

	/**
	 * @return the intersection of the two lines constructed by a1, a2 and b1, b2
	 */
	private static Point epipole(Point a1, Point a2, Point b1, Point b2) {
		// get vectors
		float denominator = (b1.x - b2.x)*(a2.y - a1.y)-(a1.x - a2.x)*(b2.y - b1.y);
		Point ad = Point.sub(a1, a2);
	    ad.normalize();

		// If denominator=0, parallel line segments, consider epipole at infinity
		if (denominator == 0) {
			// Parallel motion puts the epipole at infinity, approximated by 1e8 times the unit
			// vector of a1 − a2.
			ad.x *= 1e8;
			ad.y *= 1e8;
		// If denominator!=0 get the intersection of both lines
		} else {
		    Point bd = Point.sub(b1, b2);
			bd.normalize();
			
			// Get direction vectors
			// Sol vectors
			float u = (a1.y * bd.x + bd.y * b1.x - b1.y * bd.x - bd.y * a1.x )/(ad.x * bd.y - ad.y * bd.x);
			float v;
			if(bd.x!=0)
				v = (a1.x + ad.x * u - b1.x) / bd.x;
			else
				v = (a1.y + ad.y * u - b1.y) / bd.y;

			// The intersection must lie on the extensions beyond a1 and b1, away from a2 and b2,
			// so points move away from the epipole.
			if (!(u > 0 && v > 0)) {
				ad = null;
			} else {
				// Intersection point
				Point e = new Point(a1.x + ad.x * u, a1.y + ad.y * u);
				
				// If near to the points, discard
				if (e.getDistance(a1) < MIN_DISTANCE_TO_EPIPOLE
						|| e.getDistance(b1) < MIN_DISTANCE_TO_EPIPOLE)
					e = null;
					
				ad = e;
			}
		}

		return ad;
	}

	/**
	 * @return distance from q to the line constructed by p0 and p1
	 */
	private static float distance(Point q, Point p0, Point p1) {
		// From computeTranslation each pair moved more than fd, so v.dot(v) is nonzero.
		Point v = Point.sub(p1, p0);
		Point w = Point.sub(q, p0);

		// Get q1 of the diff line q,q1 intersecting with p0,p1 segment being
		// perpendicular to p0,p1
		float b = w.dot(v) / v.dot(v);
		Point q1 = Point.add(p0, Point.scale(v, b));

		return q.getDistance(q1);
	}

	/**
	 * @return true if the epipole e is legible for the p1 and p2 epipolar
	 *         inliners
	 */
	private static boolean isInlier(Point e, Point p0, Point p1) {
		Point v = Point.sub(p1, p0);
		Point w = Point.sub(e, p0);

		// Get q1 of the diff line q,q1 intersecting with p0,p1 segment being
		// perpendicular to p0,p1
		float b = w.dot(v) / v.dot(v);
		Point q1 = Point.add(p0, Point.scale(v, b));

		// Check criteria
		if (e.getDistance(q1) > 10 || Point.sub(p0, q1).dot(Point.sub(p1, q1)) < 0
				|| Point.sub(p0, q1).length() > Point.sub(p1, q1).length()) {
			return false;
		}

		return true;
	}

}
