/*
 * Holds a mutable 3-D float vector, used here for the per-transition translations that encodeSEF
 * writes. normalize scales it in place using getNorm, and toString formats each component with
 * DecimalFormat in the default locale.
 */
package com.sec.android.secvision.solutions.virtualtour;

import java.text.DecimalFormat;

public class Vector3
{
    public float x, y, z;

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor / initialization functions
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public Vector3()
    {
        // Default constructor
        this.x = this.y = this.z = 0;
    }

    public Vector3(float x, float y, float z)
    {
        // Constructor with 3D coordinates
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 3D vector math functions
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Create a copy of this Vector3 object */
    public Vector3 clone()
    {
        return new Vector3(this.x, this.y, this.z);
    }
    
    public float getNorm()
    {
    	// Squares are summed in float, so very large components can overflow to infinity before
    	// the square root.
    	return (float)Math.sqrt(x*x + y*y + z*z);
    }
    
    /** Normalize this Vector3 */
    public float normalize()
    {
    	// The norm measured before scaling is what gets returned; (0, 3, 4) becomes (0, 0.6, 0.8)
    	// and the call returns 5.
    	float norm = getNorm();
    	// Skip normalization when the norm is zero or already one
    	if (norm != 0f && norm != 1f)
    	{
    		// Because zero is excluded above, a zero vector stays (0, 0, 0) rather than turning
    		// into NaN.
    		x /= norm;
    		y /= norm;
    		z /= norm;
    	}
    	return norm;
    }
    
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Utility functions
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String toString()
    {
        return toString(2);
    }

    public String toString(int decPlaces)
    {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(decPlaces);
        // decPlaces caps the fraction digits, so toString() prints a component of 1/3 as 0.33.
        String str = "(" + df.format(x) + ", " + df.format(y) + ", " + df.format(z) + ")";
        return str;
    }

}
